/*
 * Supplies the hub-level tabbed pager shown as the root screen of HomeFragment: the pager asks it
 * for a page count, titles and page fragments, and it logs a screen analytics event with hub scope
 * when the page changes.
 */
package app.home.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evrinex.a360.ui.activities.main.MainPageActivity;
import com.evrinex.bim360team.R;

import app.download.analytics.Analytics;
import app.client.main.ui.fragments.activity.UserActivityFragment;
import app.ui.viewpager.TabbedPagerFragment;
import app.ui.recent.RecentFilesFragment;
import app.storage.content.OfflineStorageFragment;
import app.storage.content.StorageFragment;
import app.storage.content.UploadsStorageFragment;
import app.res.SessionManager;

import java.util.Map;

public class HubHomeFragment extends
        TabbedPagerFragment {

    /**
     * Its length sets getPageCount, so the pager shows two tabs, the home data page and the
     * activity page, and positions index these titles.
     */
    public final int tabTitleIds[] = {MainPageActivity.Pages.Home.getConfig().titleResId, R.string.component_tabswitcher_tab_item_activity};

    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 0:
                // Root storage shown on the data page
                return StorageFragment.newInstance(StorageFragment.StorageFragmentType.ViewPagerStorageFragment, "A360_Android_root_storage_ID", null, null, null, null);
            case 1:
                // The activity tab is scoped to the signed-in user's id taken from the session.
                String userId = SessionManager.getInstance().getAccountInfo().userInfo.id;
                Fragment fragment = new UserActivityFragment();
                Bundle args = new Bundle();
                args.putString("ARGS_USER_ID", userId);
                fragment.setArguments(args);
                return fragment;
            case 2:
                return OfflineStorageFragment.newInstance();
            case 3:
                return new RecentFilesFragment();
            case 4:
                return new UploadsStorageFragment();
        }
        // Positions outside the listed cases yield null.
        return null;
    }

    @Override
    public void onPageChanged(int position) {
        // Both events carry the same hub scope entry; positions other than 0 and 1 log nothing.
        Map<String, String> scope = new android.support.v4.util.ArrayMap<>();
        scope.put(getString(R.string.analytics_key_scope), getString(R.string.analytics_value_scope_hub));
        switch (position) {
            case 0:
                Analytics.dispatchEvent(getActivity(), Analytics.Severity.DEBUG, getString(R.string.analytics_event_name_screen_data), false, scope);
                break;
            case 1:
                Analytics.dispatchEvent(getActivity(), Analytics.Severity.DEBUG, getString(R.string.analytics_event_name_screen_activity), false, scope);
                break;
        }
    }

    @Override
    public String getPageTitle(int position) {
        // Null while detached, since the string lookup goes through the activity.
        if (getActivity() != null) {
            return getActivity().getString(tabTitleIds[position]);
        }
        return null;
    }

    @Override
    public void onTabSelected(int position, boolean selected) {
        // NO_OP
    }

    @Override
    public int getPageCount() {
        return tabTitleIds.length;
    }

    @Override
    public int getTitleResId() {
        return R.string.component_tabswitcher_tab_item_home;
    }
}
