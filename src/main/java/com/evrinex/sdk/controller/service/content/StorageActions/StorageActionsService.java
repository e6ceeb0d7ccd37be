/*
 * Builds intents for two storage actions, deleting a stored entity and reporting that a file was
 * viewed, and carries them out in loadData when the service receives them. A delete first marks
 * the local row with delete sync status and then runs the entity's remote delete action with auth
 * headers. If that succeeds, or the caller asked for local removal anyway, the row is removed from
 * the entity's table and from the storage search table; otherwise its status goes back to none.
 * onCreate sets repository from the session manager, so it must run before loadData.
 */
package com.evrinex.sdk.controller.service.content.StorageActions;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.evrinex.sdk.model.entities.StorageSearchEntity;

import app.service.BaseService;
import app.service.RefreshService;
import app.service.RefreshService.RefreshInfo;
import app.service.ServiceResult;
import app.res.ResourceIds2;
import app.res.SessionManager;
import a360.network.A360NetworkClient;

/**
 * {@link StorageActionsService} is used to operate file actions such deleteFile etc.
 */
public class StorageActionsService extends RefreshService {
    /**
     * Extra keys shared by the intent builders and loadData; a value must be read back under the
     * same key it was put with.
     */
    private static final String INTENT_STORAGE_ENTITY = "StorageActionsService.INTENT_STORAGE_ENTITY";
    private static final String INTENT_STORAGE_DELETE_REMOVE_LOCAL_ANYWAY = "StorageActionsService.INTENT_STORAGE_DELETE_REMOVE_LOCAL_ANYWAY";

    private static final String INTENT_FILE_ID = "StorageActionsService.INTENT_FILE_ID";
    /**
     * Injected components for the specific service context
     */
    public static SessionManager app;
    /**
     * Network client copied from the session in onCreate; it stays null until onCreate has run.
     */
    public A360NetworkClient repository;

    public StorageActionsService() {
        super("StorageActionsService");
    }

    /***
     * Creating intent for deleting an file [StorageEntity], when removeLocalAnyway is true it will remove file form local db
     * also when the remote delete failed.
     */
    public static Intent createDeleteIntent(Context context, StorageEntity storageEntity, boolean removeLocalAnyway) {
        // The action string is resolved from a resource id, and loadData picks its branch by
        // matching this same id with actionEqual.
        String action = BaseService.getAction(context, ResourceIds2.Action_StorageActionsService_deleteFile, StorageActionsService.class);
        Intent intent = new Intent(action);
        // loadData reads this extra with getSerializable and casts it to StorageEntity.
        intent.putExtra(INTENT_STORAGE_ENTITY, storageEntity);
        intent.putExtra(INTENT_STORAGE_DELETE_REMOVE_LOCAL_ANYWAY, removeLocalAnyway);
        return intent;
    }

    public static Intent createReportFileViewIntent(Context context, String fileId) {
        String action = BaseService.getAction(context, ResourceIds2.Action_StorageActionsService_reportFileView, StorageActionsService.class);
        Intent intent = new Intent(action);
        intent.putExtra(INTENT_FILE_ID, fileId);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Application app = (Application) getApplicationContext();
        this.app = SessionManager.getInstance();
        this.repository = this.app.apiClient;
    }

    @Override
    public RefreshInfo getRefreshInfo(String action) {
        // Returns null for every action, so no refresh rate or content URI is supplied for this
        // service's actions.
        return null;
    }

    @Override
    public ServiceResult loadData(String action, Bundle args) {
        BaseResponse response = null;
        if (actionEqual(ResourceIds2.Action_StorageActionsService_deleteFile, action)) {
            /**
             * Get mendatory INTENT_STORAGE_ENTITY to operate on.
             */
            StorageEntity storageEntity = (StorageEntity) args.getSerializable(INTENT_STORAGE_ENTITY);

            /**
             * Setting delete status in local db
             */
            boolean removeLocalEvenIfNetworkOperationFailed = args.getBoolean(INTENT_STORAGE_DELETE_REMOVE_LOCAL_ANYWAY, false);
            // The row is marked as pending delete before the network call, so local data shows the
            // deletion while the request runs.
            ContentValues values = storageEntity.setSyncStatus(StorageEntity.SyncType.delete);
            ContentResolver contentResolver = getContentResolver();
            contentResolver.update(storageEntity.contentUri(), values, "_id =? ", new String[]{storageEntity.id});

            /**
             * Deleting remote file from storage
             */
            Bundle  headers=repository.createAuthHeaders();
            // A null response is handled the same way as a failed one in the check below.
            BaseResponse baseResponse = repository.executeOAuthAction(storageEntity.getDeleteAction(), BaseResponse.class, headers);

            /**
             * Set status back to none in case delete on storage failed or remove from local or anyway
             */
            if (removeLocalEvenIfNetworkOperationFailed || (baseResponse != null && baseResponse.isSuccess())){
                // Example: with removeLocalAnyway false and a failed response, the else branch
                // runs; with it true, both rows are deleted whatever the response. The search
                // table row is matched by the same id.
                contentResolver.delete(storageEntity.contentUri(), "_id = ?", new String[]{storageEntity.id});
                contentResolver.delete(StorageSearchEntity.CONTENT_URI, "_id = ?", new String[]{storageEntity.id});
            }
            else{
                storageEntity.setSyncStatus(StorageEntity.SyncType.none);
                // The entity's full content values are written back, so the row again carries sync
                // type none.
                contentResolver.update(storageEntity.contentUri(), storageEntity.toContentValues(), "_id =? ", new String[]{storageEntity.id});
            }

            response = baseResponse;
        }
        else if (actionEqual(ResourceIds2.Action_StorageActionsService_reportFileView, action))
        {
            String fileId = args.getString(INTENT_FILE_ID);
            // The file is loaded from the local database by id, and its reportFileView action is
            // what gets sent.
            FileEntity storageEntity = BaseEntity.queryEntityById(FileEntity.class, FileEntity.CONTENT_URI, getContentResolver(), fileId);
            Bundle  headers=repository.createAuthHeaders();
            BaseResponse baseResponse = repository.executeOAuthAction(storageEntity.reportFileView(), BaseResponse.class, headers);
            if (baseResponse == null || !baseResponse.isSuccess()) {
                // A null response yields an empty string; getErrorToDebug is read only when a
                // response exists.
                String result = baseResponse != null ? baseResponse.getErrorToDebug() : "";
                String message = "Error addViewFileActivity: " + result;
            }
            response = baseResponse;
        }
        // The response is null when the action matched neither branch.
        return new ServiceResult(response);
    }
}
