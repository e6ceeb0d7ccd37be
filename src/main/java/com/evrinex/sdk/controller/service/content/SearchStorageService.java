/*
 * Runs a storage search for one hub and source, loads the result pages from the server and caches
 * them locally. createSearchIntent packs the query, hub id, source and refresh flag as extras;
 * queryPage reads them back, picks the search action from the local drive folder or hub row, and
 * pages through results with PaginationLoader. getLastUpdate hands off to persistResults, which
 * saves each folder and file and writes one search row per hit, all with the same timestamp, and
 * setLastUpdate then deletes older rows for that term, hub and source. The fields searchQuery,
 * hubId, sourceType and response carry state between these calls, so queryPage or prepareFetch
 * must fill them before the persistence methods run.
 */
package com.evrinex.sdk.controller.service.content;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.HubEntity;
import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.evrinex.sdk.model.entities.StorageSearchEntity;
import com.evrinex.sdk.model.responses.StorageResponse;

import app.res.ResourceIds;
import app.res.SessionManager;
import app.prefs.util.config.NetworkClient;
import app.pagination.PaginationLoader;
import app.service.ContentService;
import app.common.sdk.ServiceActions;
import app.service.response.pagination.PaginatedResponse;
import app.service.response.pagination.PaginationAware;
import app.service.RefreshService.RefreshInfo;

public class SearchStorageService extends ContentService {

    /**
     * API client taken from the session in onCreate; the page fetcher in queryPage calls
     * searchStorage on it.
     */
    public NetworkClient storageManager;
    public String searchQuery;
    /**
     * Last page loaded by queryPage; persistResults reads this field, not its data argument.
     */
    public StorageResponse response;
    public String hubId;
    public StorageEntity.EntitySource sourceType;
    public SessionManager session;

    /**
     * Extra keys written by createSearchIntent and read by queryPage and prepareFetch; writer and
     * readers must use the same strings.
     */
    private static final String INTENT_PREFIX = "SearchStorageService.INTENT_";
    private static final String INTENT_SEARCH_STORAGE_QUERY = INTENT_PREFIX
            + "SEARCH_STORAGE_QUERY";
    private static final String INTENT_HUB_ID = INTENT_PREFIX + "HUB_ID";
    private static final String INTENT_SEARCH_SOURCE_TYPE = INTENT_PREFIX + "SEARCH_SOURCE_TYPE";

    public SearchStorageService() {
        super("SearchStorageService");
    }

    /**
     * The fetchServer flag goes under a literal key outside INTENT_PREFIX, so that string must
     * match whatever reads WANTED_REFRESH_RATE.
     */
    public static Intent createSearchIntent(Context context, String searchQuery, String hubId, StorageEntity.EntitySource source, boolean fetchServer) {
        String action = ServiceActions.getAction(context, ResourceIds.Action_SearchStorageService_search, SearchStorageService.class);
        Intent intent = new Intent(action);
        intent.putExtra(INTENT_HUB_ID, hubId);
        intent.putExtra(INTENT_SEARCH_SOURCE_TYPE, source);
        intent.putExtra(INTENT_SEARCH_STORAGE_QUERY, searchQuery);
        intent.putExtra("com.evrinex.sdk.controller.service.BaseService.WANTED_REFRESH_RATE", fetchServer);
        return intent;
    }

    /**
     * Carries no extras, so queryPage reads a null query and hub id (hub falls back to the session
     * hub) and a null source, which leaves the search action null.
     */
    public static Intent createSearchActionIntent(Context context) {
        String action = ServiceActions.getAction(context, ResourceIds.Action_SearchStorageService_search, SearchStorageService.class);
        return new Intent(action);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        session = SessionManager.getInstance();
        // Set after super.onCreate so the client exists before any queryPage fetch uses it.
        storageManager = session.apiClient;

    }


    @Override
    public PaginatedResponse<StorageEntity> queryPage(String action, boolean loadAll, Bundle data) {

        if (actionEqual(ResourceIds.Action_SearchStorageService_search, action)) {

            searchQuery = data.getString(INTENT_SEARCH_STORAGE_QUERY);
            sourceType = (StorageEntity.EntitySource) data.getSerializable(INTENT_SEARCH_SOURCE_TYPE);
            hubId = data.getString(INTENT_HUB_ID);

            // An absent or empty hub extra falls back to the session's current hub.
            if (TextUtils.isEmpty(hubId)) {
                hubId = SessionManager.getInstance().getHub().id;
            }

            // Stays null when the drive folder row is missing; it is passed to loadNextPage as is.
            NovaActions.NovaSingleAction nextPageAction = null;
            // Nitrogen searches use the filesystemSearch action stored on the local drive folder
            // row.
            if (StorageEntity.EntitySource.Nitrogen.equals(sourceType)) {
                StorageEntity entity = FolderEntity.getDriveFolder(getContentResolver());
                if (entity != null) {
                    nextPageAction = entity.getAction(NovaActions.NovaActionsEnum.filesystemSearch);
                }
            } else if (StorageEntity.EntitySource.Qontext.equals(sourceType)) {
                // Qontext searches look up the hub row by hubId and take its filesystemSearch
                // action.
                HubEntity hub = BaseEntity.queryEntityById(HubEntity.class, HubEntity.CONTENT_URI, getContentResolver(), hubId);
                nextPageAction = hub.getAction(NovaActions.NovaActionsEnum.filesystemSearch);
            } else {
                new StringBuilder("Search is not implemented for source ").append(sourceType).toString();
            }

            // loadNextPage drives the paging and calls the fetcher with each page's action, which
            // searches with the current searchQuery; the result is cast to StorageResponse.
            response = (StorageResponse) PaginationLoader.loadNextPage(getContentResolver(), loadAll, nextPageAction, new PaginationLoader.PageFetcher() {
                @Override
                public PaginationAware fetch(NovaActions.NovaSingleAction nextPageAction) {
                    return storageManager.searchStorage(nextPageAction, searchQuery);
                }
            });
        }

        // For any other action this returns whatever an earlier call left in the field, null at
        // first.
        return response;
    }


    @Override
    public boolean shouldRefresh(String action, Bundle data) {
        actionEqual(ResourceIds.Action_SearchStorageService_search, action);
        return isRefreshNeeded(action, (String) null);
    }

    /**
     * Same extras as queryPage but without the hub fallback, so hubId may stay null or empty here.
     */
    @Override
    public void prepareFetch(String action, Bundle data) {
        hubId = data.getString(INTENT_HUB_ID);
        searchQuery = data.getString(INTENT_SEARCH_STORAGE_QUERY);
        sourceType = (StorageEntity.EntitySource) data.getSerializable(INTENT_SEARCH_SOURCE_TYPE);
    }

    @Override
    public long getLastUpdate(String action, PaginatedResponse response) {
        // Persisting happens here, and the returned time is the batch timestamp, or -1 when
        // nothing was stored.
        return persistResults(action, response);
    }

    public long persistResults(final String action, PaginatedResponse<StorageEntity> data) {
        long timeStamp = -1;
        // A failed or empty response stores nothing and keeps the timestamp at -1.
        if (response != null && response.isSuccess() && response.entries.size() > 0) {
            BaseApiEntitiesList<FileEntity> fileEntities = new BaseApiEntitiesList<FileEntity>();
            BaseApiEntitiesList<FolderEntity> folderEntities = new BaseApiEntitiesList<FolderEntity>();
            BaseApiEntitiesList<StorageSearchEntity> searchEntities = new BaseApiEntitiesList<StorageSearchEntity>();
            // the time stamp of the results
            timeStamp = System.currentTimeMillis();

            for (int i = 0; i < response.entries.size(); i++) {
                StorageEntity entity = response.entries.get(i);
                // type 0 is a folder, anything else a file
                if (entity.type.intValue() == StorageEntity.STORAGE_TYPE_FOLDER) {
                    // When the single save returns false, the folder is queued for the bulk insert
                    // below instead.
                    if (!StorageService.saveFolderEntity(getContentResolver(), (FolderEntity) entity)) {
                        folderEntities.add((FolderEntity) entity);
                    }
                } else {
                    // Same rule for files: a false return queues the file for the bulk insert.
                    if (!StorageService.saveFileEntity(getContentResolver(), (FileEntity) entity, true, hubId, false)) {
                        fileEntities.add((FileEntity) entity);
                    }
                }
                // Every hit, file or folder, gets a search row, and all rows in one batch share
                // timeStamp so setLastUpdate can prune only older batches.
                StorageSearchEntity searchEntity = new StorageSearchEntity();
                searchEntity.search_term = searchQuery;
                searchEntity.id = entity.id;
                searchEntity.hubId = hubId;
                searchEntity.sourceType = sourceType.getCode();
                searchEntity.last_update = timeStamp;
                searchEntities.add(searchEntity);
            }

            if (folderEntities.size() > 0) {
                ContentValues[] values = folderEntities.toContentValues();
                // The hub is passed as a query parameter, e.g. the content URI followed by
                // "?hub_id=h1" for hub h1.
                Uri uri = Uri.parse(FolderEntity.CONTENT_URI + "?" + "hub_id"
                        + "=" + hubId);
                getContentResolver().bulkInsert(uri, values);
            }

            if (fileEntities.size() > 0) {
                ContentValues[] values = fileEntities.toContentValues();
                Uri uri = Uri.parse(FileEntity.CONTENT_URI + "?" + "hub_id"
                        + "=" + hubId);
                getContentResolver().bulkInsert(uri, values);
            }
            if (searchEntities.size() > 0) {
                ContentValues[] values = searchEntities.toContentValues();
                Uri uri = StorageSearchEntity.CONTENT_URI;
                getContentResolver().bulkInsert(uri, values);
            }
        }

        return timeStamp;
    }

    @Override
    public void setLastUpdate(String action, long lastUpdate) {
        // Deletes rows for this term, hub and source whose last_update is strictly below
        // lastUpdate; with a batch at 1000, rows at 900 go and rows at 1000 stay. Numbers are
        // bound as strings.
        getContentResolver().delete(StorageSearchEntity.CONTENT_URI, "search_term" + " =? and " + "hub_id" + " =? " + "and " + "data_source_type" + " =? and " + "last_update" + " < ? "
                , new String[]{searchQuery, hubId, "" + sourceType.getCode()
                , "" + lastUpdate});

    }

    @Override
    public RefreshInfo getRefreshInfo(String action) {
        if (actionEqual(ResourceIds.Action_SearchStorageService_search, action)) {
            // Search results get a one-hour refresh interval tied to the search table URI; any
            // other action gets null.
            return new RefreshInfo(DateUtils.HOUR_IN_MILLIS, StorageSearchEntity.CONTENT_URI);
        }
        return null;
    }
}
