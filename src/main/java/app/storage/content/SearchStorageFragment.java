/*
 * Runs a search for one query in one data source and shows the matching rows in the storage grid.
 * query and sourceType are public fields that the loader selection and the service intent both
 * read. onActivityCreated calls startSearch, which restarts the cursor loader over
 * StorageSearchEntity rows and sends a search intent to SearchStorageService with this fragment as
 * callback. onSuccess and onFailure then end the loading state. Both fields go into the
 * saved-instance bundle, so a recreated fragment repeats the same search.
 */
package app.storage.content;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import android.support.v4.widget.SwipeRefreshLayout;

import com.evrinex.bim360team.R;
import com.evrinex.sdk.controller.service.content.SearchStorageService;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.evrinex.sdk.model.entities.StorageSearchEntity;

import app.account.AppHelper;
import app.download.AppUtils;
import app.storage.grid.StorageGridFragment;

public class SearchStorageFragment extends StorageGridFragment<StorageEntity> {

    /**
     * Search text. While it is null, getSelection returns a condition that matches no rows.
     */
    public String query;
    /**
     * Data source that the search runs against. Its getCode() value is the second selection
     * argument.
     */
    public StorageEntity.EntitySource sourceType;

    @Override
    public EmptyStateConfig buildEmptyState() {
        EmptyStateConfig emptyStatesFactory = super.buildEmptyState();

        //only over write if is null
        if(emptyStatesFactory == null) {
            emptyStatesFactory = new EmptyStateConfig(R.drawable.no_data, R.string.nodata_mydata_no_search_results, 0, false);
            return emptyStatesFactory;
        }

        return emptyStatesFactory;
    }

    @Override
    public boolean isEmptyViewEnabled() {
        return false;
    }

    @Override
    public void onFailure(int resultCode, String action) {
        // Stops the refresh spinner and clears serviceRunning before delegating, so the grid does
        // not stay in a loading state after a failed search.
        SwipeRefreshLayout swipeRefresh = this.swipeRefresh;
        if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
        serviceRunning = false;
        super.onFailure(resultCode, action);

        // show toast saying error occurred while searching the data
        if (getActivity() != null) {
            // The toast and the keyboard hide both need an activity, so they are skipped when the
            // fragment is detached.
            Toast.makeText(getActivity(), getString(R.string.search_data_server_error_message), Toast.LENGTH_LONG).show();
            AppUtils.hideKeyboard(getActivity());
        }
    }

    @Override
    public void onSuccess(Bundle data) {
        // Same cleanup as onFailure: the spinner stops and serviceRunning is cleared before the
        // base class handles the result bundle.
        SwipeRefreshLayout swipeRefresh = this.swipeRefresh;
        if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
        serviceRunning = false;
        super.onSuccess(data);
    }

    @Override
    public String[] getSelectionArgs() {
        // These arguments line up with getSelection's placeholders. With a query, [query, source
        // code] fills the two ?s; without one, ["1"] fills the single ? of " 0=? ".
        if (query != null) {
            return new String[]{query, String.valueOf(sourceType.getCode())};
        } else {
            return new String[]{"1"};
        }
    }

    @Override
    public String getSelection() {
        if (query == null || sourceType == null) {
            // Comparing 0 with the argument "1" is false for every row, so the loader yields an
            // empty cursor until a query and source are set.
            return " 0=? ";
        } else {
            return "search_term =? and data_source_type =? ";
        }
    }

    @Override
    public String getSortOrder() {
        return null;
    }

    @Override
    public boolean canLoadMore() {
        return true;
    }

    @Override
    public boolean supportsRefresh() {
        // Refresh is not offered; a new search goes through startSearch instead.
        return false;
    }

    public final void startSearch() {
        // Returns when the fragment is not attached, because getLoaderManager and getActivity need
        // a host.
        if (!isAdded()) return;

        serviceRunning = true;
        showLoader();
        SwipeRefreshLayout swipeRefresh = this.swipeRefresh;
        if (swipeRefresh != null) swipeRefresh.setRefreshing(true);

        // Restarting the loader, rather than initialising it, makes it run its query again with
        // the current query and sourceType instead of handing back an earlier cursor.
        getLoaderManager().restartLoader(com.evrinex.bim360team.R.id.loader_main, null, this);

        // stop the search service
        AppHelper.stopExplicitService(getActivity(), SearchStorageService.createSearchActionIntent(getActivity()));

        // start search operation
        AppHelper.sendWithCallback(getActivity(), SearchStorageService.createSearchIntent(getActivity(), query, session.getHub().id, sourceType, false), this);
    }

    @Override
    public Uri getContentUri() {
        return StorageSearchEntity.CONTENT_URI;
    }

    @Override
    public Intent createIntent(boolean rebuild) {
        // Returns null when any search key is missing, so there is nothing to send. rebuild is
        // passed through to the service intent.
        if ((query == null || sourceType == null || session.getHub().id == null)) {
            return null;
        }

        return SearchStorageService.createSearchIntent(getActivity(), query, session.getHub().id, sourceType, rebuild);
    }

    @Override
    public int getTitleResId() {
        return R.string.component_tabswitcher_tab_item_search;
    }

    @Override
    public int getMenuResId() {
        return R.menu.menu_fragment_no_folders_storage;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Pull-to-refresh is turned off to match supportsRefresh returning false, so the spinner
        // is driven only by startSearch and the result callbacks.
        swipeRefresh.setEnabled(false);

        startSearch();
    }

    private static final String SAVED_INSTANCE_QUERY = "SearchStorageFragment.SAVED_INSTANCE_QUERY";
    private static final String SAVED_INSTANCE_SOURCE_TYPE = "SearchStorageFragment.SAVED_INSTANCE_SOURCE_TYPE";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the search terms saved in onSaveInstanceState. On first creation the fields
        // keep the values that were set from outside.
        if (savedInstanceState != null) {
            query = savedInstanceState.getString(SAVED_INSTANCE_QUERY);
            sourceType = (StorageEntity.EntitySource) savedInstanceState.getSerializable(SAVED_INSTANCE_SOURCE_TYPE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(SAVED_INSTANCE_QUERY, query);
        outState.putSerializable(SAVED_INSTANCE_SOURCE_TYPE, sourceType);
    }
}
