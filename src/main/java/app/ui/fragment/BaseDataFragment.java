/*
 * Base fragment that shows database rows through a CursorLoader and keeps them current with a
 * background content-service fetch. onResume sends a forced fetch with this fragment as its
 * ResultCallback. Success or failure then notifies the content URI, so the loader re-queries and
 * onLoadFinished switches between content and the empty label. serviceRunning and lastRefreshTime
 * survive recreation through the saved instance state.
 */
package app.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import android.support.v4.app.LoaderManager;

import app.account.AppHelper;
import app.prefs.ViewIds;
import app.service.ContentService;
import app.service.ResultCallback;

import com.evrinex.helpers.model.entities.BaseEntity;

//A loader fragment that should be extended for easy data handling
//Adds the ability to load and display data from the DB with a cursor loader
//works with a 'view loading' animation view
public abstract  class BaseDataFragment<T extends BaseEntity> extends BaseDataLayoutFragment implements LoaderManager.LoaderCallbacks<Cursor>, ResultCallback {

    /**
     * True from refresh until onSuccess or onFailure; while it is true, an empty cursor keeps the
     * loader showing instead of the empty label.
     */
    public boolean serviceRunning;
    /**
     * Milliseconds of the last non-forced refresh; it is reset to 0 on failure and sent with every
     * fetch intent.
     */
    public long lastRefreshTime = 0;

    // if there is a need to override the loader id
    public int getLoaderId() {
        return ViewIds.loader_main;
    }

    public void notifyDataChanged() {
        // The change notification makes the CursorLoader on this URI reload, which calls
        // onLoadFinished again.
        if (getActivity() != null && getContentUri() != null) {
            getActivity().getContentResolver().notifyChange(getContentUri(), null);
        }
    }

    // for subclasses to override if needed
    public void onLoadStarted() {};
    public void onRefreshStarted() {};

    /**
     * The fetch state is ignored here; BaseListFragment adds it as an extra.
     */
    public Intent createIntentWithState(boolean forced, ContentService.FetchState state) {
        return createIntent(forced);
    }

    // LoaderManager.LoaderCallbacks<Cursor> methods:
    //

    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        android.support.v4.content.Loader<Cursor> loader = null;
        // Other loader ids get null, so only getLoaderId() is served by this fragment.
        if (i == getLoaderId()) {
            loader = new android.support.v4.content.CursorLoader(getActivity(), getContentUri(), getProjection(), getSelection(), getSelectionArgs(), getSortOrder());
        }
        return loader;
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == getLoaderId()) {
            // getView() must be non-null here, which holds because the loader is started in
            // onActivityCreated.
            getView().setVisibility(View.VISIBLE);
            BaseEntity entity = null;
            if (cursor != null && cursor.moveToFirst()) {
                // The cursor is already on its first row; the entity is built only when
                // getEntityClass() is non-null, and is null otherwise.
                onEntityLoaded(cursor, (T) (getEntityClass() != null ? (BaseEntity) BaseEntity.createFromCursor(getEntityClass(), cursor) : entity));
                showContent();
            }
            else {
                // Example: an empty table during the first fetch keeps the loader visible; once
                // the fetch ends, the notification re-queries and the empty label shows.
                if (!serviceRunning) {
                    showNothing();
                }
                onEntityLoaded((Cursor) null, null);
            }
        }
    }

    @Override
    public void onFailure(int errorCode, String errorMessage){
        // A zero time means the next fetch intent reports no earlier successful refresh time.
        lastRefreshTime = 0;
        serviceRunning = false;
        notifyDataChanged();
        onLoadStarted();
    };

    // Methods to override by subclasses:
    //

    public String[] getSelectionArgs() {
        return null;
    }

    public abstract Class getEntityClass();

    // entity is null when getEntityClass() returns null
    public abstract void onEntityLoaded(Cursor cursor, T entity);

    @Override
    public void onSuccess(Bundle bundle) {

        // Unlike onFailure, lastRefreshTime is kept.
        serviceRunning = false;
        notifyDataChanged();
        onLoadStarted();
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {

    }

    public abstract Intent createIntent(boolean forced);
    public abstract Uri getContentUri();
    public String[] getProjection() {
        return null;
    }

    public String getSelection() {
        return null;
    };

    public String getSortOrder() {
        return null;
    };

    // internal method for subclasses to use:
    //

    public void refresh(boolean forced) {
        // A null intent means there is nothing to fetch, so the running flag is cleared instead.
        Intent intent = createIntentWithState(forced, ContentService.FetchState.CREATED);
        if (intent != null) {
            serviceRunning = true;
            // Forced refreshes keep the earlier time. For example, the refresh(true) from the
            // first onResume sends 0.
            if (!forced) {
                lastRefreshTime = System.currentTimeMillis();
            }
            intent.putExtra("com.evrinex.sdk.controller.service.BaseContentService.INTENT_FETCH_START_TIME", lastRefreshTime);
            // The outcome comes back through onSuccess or onFailure, since this fragment is passed
            // as the callback.
            AppHelper.sendWithCallback(getActivity(), intent, this);
            onRefreshStarted();
        }
        else {
            serviceRunning = false;
        }
    }

    public void onCreateHook() {}

    @Override
    public int getLayoutId() {
        return 0;
    }

    // Lifecycle methods:
    //

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The loader starts only after the view exists, because onLoadFinished uses getView().
        getLoaderManager().initLoader(getLoaderId(), null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateHook();

        if(savedInstanceState == null) {
            new StringBuilder().append( "Refresh on create - " ).append( getClass().getName() ).toString();
        }
        else {
            new StringBuilder().append( "ReCreated - not refreshed - " ).append( getClass().getName() ).toString();
            // get loading state if any
            if (savedInstanceState.containsKey("BaseDataFragment.IS_SERVICE_RUNNING")) {
		        serviceRunning = savedInstanceState.getBoolean("BaseDataFragment.IS_SERVICE_RUNNING");
	        }
	        if (savedInstanceState.containsKey("BaseDataFragment.LAST_REFRESH_TIME")) {
		        lastRefreshTime = savedInstanceState.getLong("BaseDataFragment.LAST_REFRESH_TIME");
	        }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Run:
        refresh(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("BaseDataFragment.IS_SERVICE_RUNNING", serviceRunning);
	    outState.putLong("BaseDataFragment.LAST_REFRESH_TIME", lastRefreshTime);
        super.onSaveInstanceState(outState);
    }
}
