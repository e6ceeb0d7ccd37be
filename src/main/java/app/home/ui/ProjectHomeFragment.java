/*
 * Shows one project as a two-tab pager, a storage page for the project folder and an activity page
 * for its id, and adds an invite action to the menu. The folder arrives as an argument set by
 * HomeFragment, is saved across recreation, and gates everything else: without it the pager is not
 * built, pages are null and a loading view is shown instead. The fragment is registered on HomeBus
 * while started and logs analytics with project scope on page changes.
 */
package app.home.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.FolderEntity;

import app.download.analytics.Analytics;
import app.fileactions.AppActions;
import app.client.main.ui.fragments.activity.ActivityFragment;
import app.files.info.InviteToProjectDialog;
import app.ui.viewpager.TabbedPagerFragment;
import app.storage.content.ScreenMarker;
import app.storage.content.StorageFragment;

import java.util.Map;

public class ProjectHomeFragment extends
        TabbedPagerFragment implements ScreenMarker {

    /**
     * Set in onCreate from saved state or arguments; stays null if neither holds one.
     */
    public FolderEntity folder = null;

    public final int tabTitleIds[] = {R.string.component_tabswitcher_tab_item_data, R.string.component_tabswitcher_tab_item_activity};

    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 0:
                // A null folder falls through to case 1, whose check also fails, so both positions
                // then return null.
                if (folder != null) {
                    return StorageFragment.newInstance(StorageFragment.StorageFragmentType.ViewPagerStorageFragment, folder);
                }
            case 1:
                if (folder != null) {
                    Fragment fragment = new ActivityFragment();
                    Bundle args = new Bundle();
                    // The activity page is scoped by the project folder's own id.
                    args.putString("ARGS_PROJECT_ID", folder.id);
                    fragment.setArguments(args);
                    return fragment;
                }
        }
        return null;
    }

    @Override
    public void onPageChanged(int position) {
        Map<String, String> scope = new android.support.v4.util.ArrayMap<>();
        scope.put(getString(R.string.analytics_key_scope), getString(R.string.analytics_value_scope_project));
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

    @Override
    public int getMenuResId() {
        return R.menu.menu_fragment_project_view_pager;
    }

    /**
     * Package-private key that HomeFragment uses to pass the folder in.
     */
    static final String ARG_FOLDER_ENTITY =
            "com.evrinex.a360.ui.fragments.home.ProjectHomeFragment.ARG_FOLDER_ENTITY";

    private static final String SAVED_INSTANCE_STATE_FOLDER_ENTITY =
            "com.evrinex.a360.ui.fragments.home.ProjectHomeFragment.SAVED_INSTANCE_STATE_FOLDER_ENTITY";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args;
        // Saved state wins over arguments, so a recreated fragment keeps the folder written by
        // onSaveInstanceState.
        if(savedInstanceState != null){
            args = savedInstanceState;
            folder = (FolderEntity) args.getSerializable(SAVED_INSTANCE_STATE_FOLDER_ENTITY);
        } else {
            args = getArguments();
            folder = (FolderEntity) args.getSerializable(ARG_FOLDER_ENTITY);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem invite = menu.findItem(R.id.menu_action_invite);
        // Disabled without a folder; shown only when the folder allows inviting and is not a
        // folder-level project.
        invite.setEnabled(folder != null);

        if (folder != null && folder.canInviteToProject() && !folder.isFolderLevelProject()) {
            invite.setVisible(true);
        } else {
            invite.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_action_invite:
                // Opens the invite dialog for this project's id, marked as coming from quick
                // actions.
                AppActions.showInviteToProjectDialog(getActivity(),
                        folder.id, InviteToProjectDialog.Source.QuickActions, false, false);
                return false;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public void setupViewPager() {
        int viewPagerVisibility;
        // The pager is built only once a folder is known; the loading view takes the opposite
        // visibility, so it shows exactly when the pager is gone.
        if (folder != null) {
            viewPagerVisibility = View.VISIBLE;
            super.setupViewPager();
        } else {
            viewPagerVisibility = View.GONE;
        }

        // Show or hide loading view
        if (loadingView != null) {
            loadingView.setVisibility(viewPagerVisibility == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registering in onStart pairs with unregistering in onStop, keeping the fragment on the
        // shared bus only while started.
        HomeBus.bus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        HomeBus.bus.unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the folder under the key onCreate checks first on recreation.
        outState.putSerializable(SAVED_INSTANCE_STATE_FOLDER_ENTITY, folder);
    }
}
