/*
 * Reuses the storage grid to list recently opened files and no folders, queried from the file
 * content URI. Rows with LAST_ACCESSED above 0 are shown, newest first. Pull-to-refresh is
 * disabled, the header is hidden, and an empty list shows a recents-specific icon and guidance
 * text.
 */
package app.ui.recent;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.base.EmptyStateFragment;
import app.download.analytics.Analytics;
import app.storage.grid.StorageGridFragment;

import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.FileEntity;

public class RecentFilesFragment extends StorageGridFragment {

    @Override
    public String[] getSelectionArgs() {
        // Fills the single placeholder in getSelection. Example: "LAST_ACCESSED > ?" with "0"
        // keeps every file with a positive access time.
        return new String[]{String.valueOf(0)};
    }


    @Override
    public Intent createIntent(boolean force) {
        // Returns no intent whatever the force flag, so the grid gets no request to issue from
        // this screen.
        return null;
    }

    @Override
    public EmptyStateFragment.EmptyStateConfig buildEmptyState() {
        return new EmptyStateFragment.EmptyStateConfig(R.drawable.no_recent, R.string.nodata_recent_grid_empty, R.string.nodata_recent_grid_empty_guidance, false);
    }

    public boolean showFolders() {
        return false;
    }

    public boolean showHeader() {
        return false;
    }

    @Override
    public String getSortOrder() {
        // Descending order puts the most recently accessed file first.
        return "LAST_ACCESSED DESC";
    }

    @Override
    public int getTitleResId() {
        return R.string.component_tabswitcher_tab_item_recents;
    }

    @Override
    public String getSelection() {
        return "LAST_ACCESSED > ?";
    }

    @Override
    public int getEmptyStateIconRes() {
        return R.drawable.no_recent;
    }

    @Override
    public int getMenuResId() {
        return R.menu.menu_fragment_no_folders_storage;
    }

    @Override
    public Uri getContentUri() {
        return FileEntity.CONTENT_URI;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The swipe view must exist before this runs, so the call follows super.onActivityCreated.
        this.swipeRefresh.setEnabled(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen event is logged only on first creation, not when the fragment is restored
        // from saved state.
        if (savedInstanceState == null)
            Analytics.logEventNamed(getActivity(), Analytics.Severity.DEBUG, getString(R.string.analytics_event_name_screen_recent_data));
    }

}
