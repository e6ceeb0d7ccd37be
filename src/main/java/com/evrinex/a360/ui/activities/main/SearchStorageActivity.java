package com.evrinex.a360.ui.activities.main;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.Toast;

import com.evrinex.a360.A360Application;
import com.evrinex.bim360team.R;
import com.evrinex.helpers.model.interfaces.ConnectionStatusInterface;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.evrinex.sdk.model.entities.StorageSearchEntity;
import com.squareup.otto.Subscribe;

import app.analytics.AnalyticsTracker;
import app.base.BaseA360Activity;
import app.main.listeners.FolderListener;
import app.main.listeners.RestoreQueryOnSearchClickListener;
import app.main.listeners.SearchCollapseListener;
import app.main.listeners.SearchFocusListener;
import app.home.ui.HomeBus;
import app.files.info.InfoPanelFragment;
import app.storage.content.SearchStorageFragment;

/**
 * Search screen for one storage source. Typed text is searched after a delay, submitted text at
 * once, and results appear in a SearchStorageFragment. The info panel opens in the end-side
 * drawer.
 */
public class SearchStorageActivity extends BaseA360Activity implements SearchView.OnQueryTextListener,
        ConnectionStatusInterface, FolderListener, LoaderManager.LoaderCallbacks,
        SearchView.OnSuggestionListener {

    /**
     * Fragment tag used both when adding the results fragment and when finding it again after
     * recreation, so the two uses must stay equal.
     */
    private static final String SEARCH_FRAGMENT_RESULTS = "SearchStorageActivity.SEARCH_FRAGMENT_RESULTS";

    private static final String ARGS_STORAGE_PARENT_FOLDER_ID = "SearchStorageActivity.ARGS_STORAGE_PARENT_FOLDER_ID";

    private static final String ARGS_SOURCE_TYPE = "SearchStorageActivity.ARGS_SOURCE_TYPE";

    /**
     * Bundle key for searchQuery. It is written in onSaveInstanceState and read back in both
     * onCreate and onRestoreInstanceState.
     */
    private static final String SAVE_INSTANCE_QUERY = "SearchStorageActivity.SAVE_INSTANCE_QUERY";

    // Delay before a changed query is searched. A search still pending when
    // the query changes again within this time is dropped.
    private static final int DELAY_BETWEEN_SEARCHES = 750;

    public SearchStorageFragment searchResultsFragment;

    public SearchView searchView;

    public InfoPanelFragment infoPanelFragment;

    public MenuItem gridStyleMenuItem;
    public MenuItem listStyleMenuItem;

    public DrawerLayout drawerLayout;

    /**
     * Last query text seen. Null or empty means no query, which hides the grid and list icons.
     */
    public String searchQuery;

    /**
     * Only search runnables are posted here, so clearing all its callbacks drops only pending
     * searches.
     */
    public final Handler handler = new Handler();
    /**
     * Time in milliseconds when the last delayed search was posted; 0 until the first one.
     */
    public long lastQueryTime = 0;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_search_storage;
    }

    @Override
    public int getMenuResId() {
        return R.menu.menu_search_storage_activity;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerConnectionReceiver(this);

        // On recreation the existing results fragment is reused, so a second copy is not added.
        if (savedInstanceState != null) {
            if (getSupportFragmentManager().findFragmentByTag(SEARCH_FRAGMENT_RESULTS) != null) {
                searchResultsFragment = (SearchStorageFragment) getSupportFragmentManager().findFragmentByTag(SEARCH_FRAGMENT_RESULTS);
            }
            searchQuery = savedInstanceState.getString(SAVE_INSTANCE_QUERY);
        }
        
        drawerLayout = (DrawerLayout) findViewById(R.id.activity_main_container);

        // Setup the drawer toggle
        final ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, R.string.open_drawer, R.string.close_drawer) {

            @Override
            public void onDrawerOpened(final View view) {
                super.onDrawerOpened(view);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
            }

            @Override
            public void onDrawerClosed(final View drawerView) {
                super.onDrawerClosed(drawerView);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
            }
        };

        // Set the drawer toggle as the DrawerListener
        drawerLayout.addDrawerListener(mDrawerToggle);

        // Keep the drawer locked closed unless it is already open
        if (!drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {

        case R.id.menu_action_switch_style_to_grid:
            HomeBus.showGridView(application);
            return true;

        case R.id.menu_action_switch_style_to_list:
            HomeBus.showListView(application);
            return true;

        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putString(SAVE_INSTANCE_QUERY, searchQuery);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        searchQuery = savedInstanceState.getString(SAVE_INSTANCE_QUERY);
    }

    @Override
    public void onNoConnection() {
        final InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputMgr != null) {
            inputMgr.hideSoftInputFromWindow(
                    findViewById(R.id.activity_search_fragment).getWindowToken(), 0);
        }

        Toast.makeText(this, R.string.network_no_internet_connection, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConnectionOK() {
        // Nothing to do here
    }

    @Override
    public void onSlowConnection() {
    }

    @Override
    public void onStart() {
        super.onStart();

        // Register Activity to listen for Bus Events
        HomeBus.bus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        HomeBus.bus.unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterConnectionReceiver();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final boolean result = super.onCreateOptionsMenu(menu);

        gridStyleMenuItem = menu.findItem(R.id.menu_action_switch_style_to_grid);
        listStyleMenuItem = menu.findItem(R.id.menu_action_switch_style_to_list);

        final MenuItem searchMenuItem = menu.findItem(R.id.menu_action_search);
        // Expand the search input field by default.
        searchMenuItem.expandActionView();

        // Must be read before searchView is reassigned below, or it would always be false.
        final boolean isNewSearchView = searchView == null;

        searchView = (SearchView) searchMenuItem.getActionView();
        // Lets the expanded search field take the full action bar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // Prevent setting props to searchView when it is null.
        if (searchView == null) {
            return result;
        }

        // Only a search view that existed before loses its focus here
        if (!isNewSearchView) {
            searchView.clearFocus();
        }

        // Restore the query text without submitting it
        searchView.setQuery(searchQuery, false);
        // If the restored text reaches onQueryTextChange, it equals searchQuery and returns early,
        // so no search is queued.
        searchView.setOnQueryTextListener(this);

        searchView.setOnQueryTextFocusChangeListener(new SearchFocusListener(this));

        searchMenuItem.setOnActionExpandListener(new SearchCollapseListener(this));

        // Tell the search view to use the link to the search results activity
        final SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }

        searchView.setOnSearchClickListener(new RestoreQueryOnSearchClickListener(this));

        // The search hint depends on the storage source
        if (StorageEntity.EntitySource.Nitrogen == getIntent()
                .getSerializableExtra(ARGS_SOURCE_TYPE)) {
            searchView.setQueryHint(this.getString(R.string.search_data_drive_hint));
        } else {
            searchView.setQueryHint(this.getString(R.string.search_data_hint));
        }

        return result;
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int loaderId, final Bundle args) {
        // Prefix match on earlier search terms: the query "ab" becomes "ab%", which matches "abc".
        final String selection = "search_term LIKE ? ";
        final String[] selectionArgs = new String[] { searchQuery + "%" };

        // Returns distinct terms with the newest first. The constant null "_id" column is there
        // because cursor adapters require a column of that name.
        return new CursorLoader(this
                , StorageSearchEntity.CONTENT_URI,
                new String[] { " DISTINCT search_term", " null as _id" },
                selection,
                selectionArgs,
                "last_update DESC ");
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Nothing to do here
    }

    @Override
    public void onLoadFinished(final Loader loader, final Object data) {
        final Cursor cursor = (Cursor) data;
        refreshResults();
    }

    public void refreshResults() {
        // no-op
    }

    @Override
    public void onFolderLoaded(final FolderEntity folder) {
        // The new page gets the same source type this search was started with.
        final Intent intent = MainPageActivity.createIntent(this, folder.id,
                (StorageEntity.EntitySource) getIntent().getSerializableExtra(ARGS_SOURCE_TYPE));
        startActivity(intent);
    }

    /*
     * Show or hide View Style (list/grid) menu icons based on whether there
     * is a search query or not
     */
    public void updateViewStyleMenu() {
        // Both items are null until onCreateOptionsMenu runs, and any call before that does
        // nothing.
        if (gridStyleMenuItem != null && listStyleMenuItem != null) {
            if (TextUtils.isEmpty(searchQuery)) {
                gridStyleMenuItem.setVisible(false);
                listStyleMenuItem.setVisible(false);
            } else {
                // Shows the icon of the other style: in grid style only the list icon is visible.
                final boolean isInGridStyle = ((A360Application) getApplicationContext())
                        .isGridViewStyle();
                gridStyleMenuItem.setVisible(!isInGridStyle);
                listStyleMenuItem.setVisible(isInGridStyle);
            }
        }
    }

    @Override
    public void setBusy(final boolean b) {
        // no - op
    }

    /**
     * Returns false and does nothing for null or empty text. With immediate set, any pending
     * delayed search is cancelled and this one runs now. Otherwise this is a debounce: "a" at 0 ms
     * then "ab" at 300 ms drops the first, and "ab" runs at 1050 ms.
     */
    public final boolean queueSearch(final String query, final boolean immediate) {
        if (TextUtils.isEmpty(query)) {
            return false;
        }

        if (immediate) {
            // A null token removes every callback and message on this handler.
            handler.removeCallbacksAndMessages(null);
            runSearch(query);
        } else {
            // Drop the pending search if the query changed within the delay
            if (System.currentTimeMillis() - lastQueryTime < DELAY_BETWEEN_SEARCHES) {
                handler.removeCallbacksAndMessages(null);
            }

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    executeSearch(SearchStorageActivity.this, query);
                }
            }, DELAY_BETWEEN_SEARCHES);

            lastQueryTime = System.currentTimeMillis();
        }

        return true;
    }

    public static void executeSearch(final SearchStorageActivity activity, final String query) {
        activity.runSearch(query);
    }

    public final void runSearch(final String query) {
        if (query == null || query.length() == 0) {
            return;
        }

        // Created lazily the first time, unless one was found again in onCreate.
        if (searchResultsFragment == null) {
            searchResultsFragment = new SearchStorageFragment();
        }

        // The fragment searches again only when the query or the source changed
        final SearchStorageFragment fragment = searchResultsFragment;
        // Surrounding spaces are ignored, so "ab " after "ab" does not search again.
        final String trimmedQuery = query.trim();
        final StorageEntity.EntitySource entitySource = (StorageEntity.EntitySource) getIntent()
                .getSerializableExtra(ARGS_SOURCE_TYPE);
        final boolean changed = !(trimmedQuery.equals(fragment.query)
                && entitySource.equals(fragment.sourceType));
        // Both fields are set before refreshSearch, so the refresh uses the new values.
        fragment.query = trimmedQuery;
        fragment.sourceType = entitySource;
        if (changed) {
            fragment.startSearch();
        }

        // Analytics are tracked only when the fragment is first added, not for every search.
        if (!searchResultsFragment.isAdded()) {

            // Track search
            AnalyticsTracker.trackSearch(this, (StorageEntity.EntitySource) getIntent()
                    .getSerializableExtra(ARGS_SOURCE_TYPE),
                    getIntent().getStringExtra(ARGS_STORAGE_PARENT_FOLDER_ID));

            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.activity_search_fragment,
                    searchResultsFragment, SEARCH_FRAGMENT_RESULTS);
            ft.commit();
        }
    }

    public static Intent createIntent(final Context context,
            final StorageEntity.EntitySource entitySource, final String parentFolderId) {
        final Intent intent = new Intent(context, SearchStorageActivity.class);
        intent.putExtra(ARGS_SOURCE_TYPE, entitySource);
        intent.putExtra(ARGS_STORAGE_PARENT_FOLDER_ID, parentFolderId);
        // finish() also cancels its transition, so the screen neither enters nor leaves with an
        // animation.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }

    /*
     * BUS EVENTS
     */

    /**
     * Bus Event
     */
    @Subscribe
    public void onViewStyleChanged(final HomeBus.BusEvent.ViewModeEvent event) {
        // Other view mode events are ignored.
        switch (event.type) {
        case ChangeToGridView:
        case ChangeToListView:
            updateViewStyleMenu();
            break;
        }        
    }

    @Subscribe
    public void showInfoPanel(final HomeBus.BusEvent.InfoPanelEvent event) {

        switch (event.type) {

        // A toggle is treated like a show: a new panel fragment is created and the drawer is
        // opened every time.
        case OpenFolderInfo:
        case OpenFileInfo:
            infoPanelFragment = InfoPanelFragment.newInstance(event.entity,
                    MainPageActivity.MainMenuEntry.navigationTab);
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_info_panel, infoPanelFragment, null);
            ft.commit();

            drawerLayout.openDrawer(Gravity.END);
            break;

        case CloseInfoPanel:
            drawerLayout.closeDrawer(Gravity.END);
            break;
        }
    }

    /*
     * VIEW EVENTS
     */
    @Override
    public void onBackPressed() {
        // Back closes an open info panel first and leaves the screen only when the panel is
        // closed.
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Must come after super.finish() to remove the exit animation.
        overridePendingTransition(0,0);
    }

    /**
     * Called when the user submits the query. This could be due to a key press
     * on the keyboard or due to pressing a submit button. The listener can
     * override the standard behavior by returning true to indicate that it has
     * handled the submit request. Otherwise return false to let the SearchView
     * handle the submission by launching any associated intent.
     * <p/>
     * The suggestions adapter is removed from the search view here.
     * 
     * @param query
     *            the query text that is to be submitted
     * @return true if the query has been handled by the listener, false to let
     *         the SearchView perform the default action.
     */
    @Override
    public boolean onQueryTextSubmit(final String query) {
        // Hide virtual keyboard
        final InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMgr != null) {
            inputMgr.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        }

        searchView.setSuggestionsAdapter(null);

        // Non-empty text is handled here, and true keeps the SearchView from launching its own
        // intent. Empty text returns false and falls back to the default handling.
        return queueSearch(query, true);
    }

    /**
     * Queues a delayed search for the changed query text.
     *
     * @param newText
     *            the new query text
     * @return true if the change was handled, false if the query is empty and
     *         nothing was searched
     */
    @Override
    public boolean onQueryTextChange(final String newText) {
        // Empty text is normalized to null so that "" and null count as the same query.
        final String modifyQuery = TextUtils.isEmpty(newText) ? null : newText;

        if (searchQuery == null && modifyQuery == null) {
            return true;
        }

        if (searchQuery != null && searchQuery.equals(modifyQuery)) {
            return true;
        }

        // Clearing the field stores "" and hides the style icons. queueSearch then returns false
        // without searching.
        searchQuery = newText;
        updateViewStyleMenu();
        if (modifyQuery == null) {
            handler.removeCallbacksAndMessages(null);
        }
        return queueSearch(newText, false);
    }

    /**
     * Called when the a suggestion is selected
     * 
     * @param position
     *            the absolute position in the list of suggestions of the
     *            selected item
     * @return true if the listener handles the event and wants to override the
     *         default behavior of possibly rewriting the query based on the
     *         selected item, false otherwise
     */
    @Override
    public boolean onSuggestionSelect(final int position) {
        // Returning true stops the SearchView from rewriting the query when a suggestion is only
        // highlighted.
        return true;
    }

    /**
     * onSuggestionClick use his method to search by selected suggestion from
     * search box.
     * 
     * @param position
     *            of suggestion
     * @return true always
     */
    @Override
    public boolean onSuggestionClick(final int position) {
        final Adapter suggestionsAdapter = searchView
                .getSuggestionsAdapter();
        final Cursor selected = (Cursor) suggestionsAdapter.getItem(position);

        if (selected != null && !selected.isClosed()) {
            // Column name produced by the projection in onCreateLoader.
            final int index = selected.getColumnIndex("search_term");
            final String query = selected.getString(index);
            // Searches before setQuery. The setQuery call then reaches onQueryTextChange and
            // queues a delayed search for the same text, and that later run does not refresh
            // because the query and source are unchanged.
            queueSearch(query, true);
            searchView.setQuery(query, false);
        }

        return true;
    }
}
