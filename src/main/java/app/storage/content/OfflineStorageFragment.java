/*
 * Lists locally stored files that are ready for offline use and are not samples, most recently
 * accessed first. It offers no refresh and returns no service intent. Its helper picks grid or
 * list cells from the layout setting each time it is built. A screen-view analytics event is
 * logged only on the first creation.
 */
package app.storage.content;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import app.download.analytics.Analytics;
import app.prefs.Config;
import app.storage.grid.StorageGridFragment;
import app.ui.list.adapter.BaseCursorAdapter;
import app.ui.list.adapter.SingleTypeCursorAdapter;
import app.storage.browser.FileGridCell;
import app.storage.browser.FileListCell;
import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.StorageEntity;

public class OfflineStorageFragment
        extends StorageGridFragment<StorageEntity> {

    public static Fragment newInstance() {
        Fragment fragment = new OfflineStorageFragment();
        return fragment;
    }

    @Override
    public int getMenuResId() {
        return R.menu.menu_fragment_no_folders_storage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is null only on the first creation, so a restore does not log the screen
        // view again.
        if (savedInstanceState == null) {
            logScreenView();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Matches supportsRefresh returning false.
        swipeRefresh.setEnabled(false);
    }

    @Override
    public boolean supportsRefresh() {
        return false;
    }

    @Override
    public String getSortOrder() {
        return "LAST_ACCESSED DESC";
    }

    @Override
    public Uri getContentUri() {
        return FileEntity.CONTENT_URI;
    }

    @Override
    public EmptyStateConfig buildEmptyState() {
        return new EmptyStateConfig(
                getEmptyStateIconRes(),
                R.string.nodata_offline_grid_empty,
                R.string.nodata_offline_grid_empty_guidance,
                false
        );
    }

    @Override
    public String getSelection() {
        // Both placeholders get "1", which keeps rows ready for offline and drops samples.
        return "IS_READY_FOR_OFFLINE =? AND sample_is_sample !=? ";
    }

    @Override
    public String[] getSelectionArgs() {
        return new String[]{"1", "1"};
    }

    public boolean isLoadInProgress(){
        return false;
    }


    @Override
    public BaseCursorAdapter createHelper() {
        // Spacing is applied only once the grid view exists.
        if (storageGridView != null) {
            applyGridSpacing();
        }

        // The layout setting is read each time the helper is built, so a rebuilt helper follows
        // the current choice.
        if (Config.isGridLayout()) {
            return new SingleTypeCursorAdapter(this.getActivity(), new FileGridCell(this, isOfflineEnabled(), true));
        } else {
            return new SingleTypeCursorAdapter(this.getActivity(), new FileListCell(this, isOfflineEnabled(), true));
        }
    }

    @Override
    public int getEmptyStateIconRes() {
        return R.drawable.no_offline;
    }

    public boolean isOfflineEnabled() {
        return true;
    }

    public void logScreenView() {
        Analytics.logEventNamed(
                getActivity(), Analytics.Severity.DEBUG, getString(R.string.analytics_event_name_screen_offline_data));
    }

    @Override
    public int getTitleResId() {
        return R.string.component_tabswitcher_tab_item_offline;
    }

    @Override
    public Intent createIntent(boolean inBackground) {
        // Returns no service intent for this fragment.
        return null;
    }

}
