/*
 * Uploads a local file to the server from a background service and tracks it through a placeholder
 * row in the file content provider. createUploadIntent inserts that placeholder, keyed by dummyId,
 * and builds the intent. createUploadIntentFromRequest and createUploadIntentNow are other ways to
 * build the same intent. loadData then checks that the placeholder exists, marks it syncing, shows
 * a progress notification and calls apiClient.uploadFile. Its local UploadFileRequest then either
 * replaces the placeholder with the saved server entity or marks it failed or already-existing.
 * The one dummyId value is used as the row id, the notification id and the PendingIntent request
 * code, and loadData and the local class share per-call state through the instance fields.
 */
package com.evrinex.sdk.controller.service.content;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.sdk.model.entities.BaseCommonEntity;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.evrinex.sdk.model.entities.UploadStatus;
import com.evrinex.sdk.model.entities.UserInfoEntity;
import com.evrinex.sdk.model.errors.ErrorEnum;
import com.evrinex.sdk.model.launch.FileLaunchData;
import com.evrinex.sdk.model.responses.FileInfoResponse;

import app.account.AppHelper;
import app.download.AppUtils;
import app.service.BaseService;
import app.service.RefreshService;
import app.service.ServiceResult;
import app.res.ResourceIds2;
import app.res.SessionManager;
import a360.network.A360NetworkClient;
import app.network.file.EntityRequest;
import app.network.file.FileLocation;
import app.network.file.task.FileOpenParams;

/**
 * Upload file service.
 */
public class UploadFileService extends RefreshService {

    /**
     * The intent extra keys below are this package name joined directly to a suffix. loadData must
     * read each extra with the same constant that the create methods used to write it.
     */
    public static final String PACKAGE_NAME = UploadFileService.class.getPackage().getName();
    public static final String intentParentFolderId = PACKAGE_NAME + "INTENT_PARENT_FOLDER_ID";
    public static final String intentUploadFileAction = PACKAGE_NAME + "INTENT_UPLOAD_FILE_ACTION";
    public static final String intentExternalSite = PACKAGE_NAME + "INTENT_EXTERNAL_SITE";
    public static final String intentHubId = PACKAGE_NAME + "INTENT_HUB_ID";
    public static final String intentFileName = PACKAGE_NAME + "INTENT_FILE_NAME";
    public static final String intentFilePath = PACKAGE_NAME + "INTENT_FILE_PATH";
    public static final String intentEntitySource = PACKAGE_NAME + "INTENT_ENTITY_SOURCE";
    public static final String intentSwitchToUploadsTab = PACKAGE_NAME + "INTENT_EXTRA_SWITCH_TO_UPLOADS_TAB";
    public static final String intentDummyId = PACKAGE_NAME + "INTENT_EXTRA_UPLOAD_FILE_DUMMY_ID ";
    public static final String intentUploadTime = PACKAGE_NAME + "INTENT_EXTRA_UPLOAD_FILE_TIME";
    public static final String intentUploadEntity = PACKAGE_NAME + "INTENT_EXTRA_UPLOAD_FILE_ENTITY";
    public static final String intentOpenFileDetails = PACKAGE_NAME + "INTENT_EXTRA_OPEN_FILE_DETAILS";
    public static final String intentTranslationMetaData = PACKAGE_NAME + "INTENT_EXTRA_TRANSLATION_META_DATA";
    /**
     * Set only inside save, and never reset by loadData. On a call that never reaches save, this
     * still holds the value from an earlier call, or zero if there was none.
     */
    public long lastUpdateTime;
    public FileEntity uploadedFile;
    /**
     * Reset to false at the start of each loadData call and switched to true just before the
     * request runs. From then on, getEntityId returns dummyIdText, so the delete and the status
     * update both target the placeholder row.
     */
    public boolean useDummyId = false;
    /**
     * Stays null unless onResponse sets it for a file-already-exists error. loadData builds a
     * default result only when it is still null.
     */
    public ServiceResult workResult = null;
    public String hubId;
    public long dummyId;
    public String dummyIdText;
    public SessionManager appSession;
    public A360NetworkClient apiClient;

    /**
     * Creates an intent of type {@link UploadFileService}, with the necessary params
     *
     * @param context       the current application context
     * @param actionToStore the NovaSingleAction representing the upload file action
     * @param hubId         the hub id to upload the file to
     * @param folderId      the folder id to upload the file to
     * @param filePath      the absolute path of the file to upload
     * @param fileName      the name of the file
     * @param entitySource  the source of the created file entity
     * @return the intent to start the upload service
     */
    public static Intent createUploadIntent(Context context, NovaActions.NovaSingleAction actionToStore, String hubId, String folderId,
                                            String filePath, String fileName,
                                            StorageEntity.EntitySource entitySource, String externalSite,
                                            FileOpenParams openFileDetails,
                                            long dummyId, boolean isModelExt,
                                            FileTranslationUpdatesService.RetryPolicy translationMeta) {
        // The intent carries only this action plus the extras. loadData matches the same resource
        // id through actionEqual to pick the upload branch.
        String action = BaseService.getAction(context, ResourceIds2.Action_UploadFileService_uploadFileRequest, UploadFileService.class);
        Intent intent = new Intent(action);

        intent.putExtra(intentUploadFileAction, actionToStore);
        intent.putExtra(intentExternalSite, externalSite);
        intent.putExtra(intentHubId, hubId);
        intent.putExtra(intentParentFolderId, folderId);
        intent.putExtra(intentFilePath, filePath);
        intent.putExtra(intentFileName, fileName);
        // This key is a bare literal with no package prefix, and loadData reads it with the same
        // literal. createUploadIntentFromRequest never sets it, so retries started from a stored
        // request read the default of false.
        intent.putExtra("INTENT_IS_MODEL_EXTENSION", isModelExt);
        intent.putExtra(intentEntitySource, entitySource);
        intent.putExtra(intentOpenFileDetails, openFileDetails);
        intent.putExtra(intentDummyId, dummyId);
        intent.putExtra(intentTranslationMetaData, translationMeta);

        // The action is stored as raw JSON so that createUploadIntentFromRequest can rebuild a
        // NovaActions from it later.
        String actionBeforeUpload = actionToStore.toRawJson();
        SessionManager sessionManager = SessionManager.getInstance();
        // The hub fallback applies only to the stored pre-upload request. The intent extra keeps
        // the hubId exactly as it was passed, which may be null.
        String newHubId = hubId != null ? hubId : sessionManager.getHub().id;
        // Add a placeholder entry to the database for the file being uploaded.
        FileEntity newFileToSubmit = FileEntity.newUploadFileInstance(String.valueOf(dummyId), filePath, fileName, externalSite);
        // The request keeps everything except isModelExt and translationMeta. That is why
        // createUploadIntentFromRequest takes translationMeta as a separate argument.
        FileEntity.PreUploadFileRequest preUploadFileRequest = new FileEntity.PreUploadFileRequest(actionBeforeUpload, newHubId,
                folderId, filePath, fileName, entitySource, externalSite, openFileDetails, dummyId);
        // Store the pre upload request as JSON
        newFileToSubmit.preUploadFileRequestJson = AppUtils.toJson(preUploadFileRequest);

        // This insert is a side effect of building the intent. loadData queries
        // FileEntity.CONTENT_URI for _id equal to dummyId and returns empty when it finds no such
        // row, so this insert must happen before the service runs.
        context.getContentResolver().insert(newFileToSubmit.contentUri(), newFileToSubmit.toContentValues());
        // The current account's user info row is written as well, on every call, including the
        // calls made to build retry intents.
        context.getContentResolver().insert(UserInfoEntity.CONTENT_URI, sessionManager.getAccountInfo().userInfo.toContentValues());

        return intent;
    }

    /**
     * Create a creation request from a pre upload file request (stored in the DB as a future potential request)
     * @param context the current application context
     * @param preUploadFileRequest privately stored pre file upload request
     * @return the intent to start the upload service
     */
    public static Intent createUploadIntentFromRequest(Context context,
                                                       FileEntity.PreUploadFileRequest preUploadFileRequest,
                                                       FileTranslationUpdatesService.RetryPolicy translationMeta) {
        String action = BaseService.getAction(context, ResourceIds2.Action_UploadFileService_uploadFileRequest, UploadFileService.class);
        Intent intent = new Intent(action);

        intent.putExtra(intentHubId, preUploadFileRequest.getHubId());
        // Rebuilds the action list from the stored JSON and keeps only the uploadFile action. That
        // action is what loadData passes to apiClient.uploadFile.
        NovaActions novaActions = new NovaActions(preUploadFileRequest.getActionsJson());
        NovaActions.NovaSingleAction requestUploadFileAction = novaActions.getActionByActionName(NovaActions.NovaActionsEnum.uploadFile);
        intent.putExtra(intentUploadFileAction, requestUploadFileAction);
        intent.putExtra(intentParentFolderId, preUploadFileRequest.getFolderId());
        intent.putExtra(intentFilePath, preUploadFileRequest.getFilePath());
        intent.putExtra(intentFileName, preUploadFileRequest.getFileName());
        intent.putExtra(intentEntitySource, preUploadFileRequest.getEntitySource());
        intent.putExtra(intentExternalSite, preUploadFileRequest.getExternalSite());
        intent.putExtra(intentOpenFileDetails, preUploadFileRequest.getOpenFileDetails());
        // No placeholder is inserted here. The upload only proceeds if the row with this dummyId
        // is still in the database from the original createUploadIntent call.
        intent.putExtra(intentDummyId, preUploadFileRequest.getDummyId());
        intent.putExtra(intentTranslationMetaData, translationMeta);

        return intent;
    }

    /**
     * Create an upload request intent, using the current time as the placeholder id.
     */
    public static Intent createUploadIntentNow(Context context, NovaActions.NovaSingleAction actionToStore,
                                               String hubId, String folderId,
                                               String filePath, String fileName,
                                               StorageEntity.EntitySource entitySource,
                                               String externalSite,
                                               FileOpenParams openFileDetails,
                                               boolean isModelExt,
                                               FileTranslationUpdatesService.RetryPolicy translationMeta) {
        // The current time in milliseconds becomes the dummyId, so it is also the placeholder row
        // id and the notification id for this upload.
        return createUploadIntent(context, actionToStore, hubId, folderId, filePath, fileName,
                entitySource, externalSite, openFileDetails,
                System.currentTimeMillis(), isModelExt,
                translationMeta);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // loadData and the local request class use these two fields for the hub fallback, the
        // notification and every network call.
        appSession = SessionManager.getInstance();
        this.apiClient = appSession.apiClient;
    }

    public UploadFileService() {
        super("UploadFileService");
    }

    @Override
    public RefreshService.RefreshInfo getRefreshInfo(String action) {
        // Returns no refresh info because uploads run once per intent and are not refreshed
        // periodically.
        return null;
    }

    @Override
    public ServiceResult loadData(String action, final Bundle params) {
        // The service instance is reused across requests, so the per-call fields that the local
        // class reads and writes are cleared here first.
        boolean success = false;
        workResult = null;
        uploadedFile = null;
        useDummyId = false;

        if (actionEqual(ResourceIds2.Action_UploadFileService_uploadFileRequest, action)) {
            // The placeholder row id is the dummyId read back as text. For example, a dummyId of
            // 42 becomes the query argument "42".
            dummyId = params.getLong(intentDummyId);
            dummyIdText = String.valueOf(dummyId);

            Cursor fileCursor = getContentResolver().query(FileEntity.CONTENT_URI, null,
                    "_id =? ", new String[]{dummyIdText}, null);
            // The cursor is used only to test that the row exists and is closed right away. Its
            // columns are never read.
            if (fileCursor != null && fileCursor.moveToFirst()) {
                fileCursor.close();
            } else {
                // Nothing to upload when the placeholder entry is missing.
                if (fileCursor != null) {
                    fileCursor.close();
                }
                // This early return skips the block at the end, so the result bundle gets no
                // upload time and no entity.
                return ServiceResult.empty();
            }

            /** Setting all required fields for file upload. */
            hubId = params.getString(intentHubId);
            // Despite its name, this is the upload action from the intent. It is sent to
            // uploadFile and reused when building the retry intent.
            NovaActions.NovaSingleAction onUploadCompleted = (NovaActions.NovaSingleAction) params.getSerializable(intentUploadFileAction);
            String externalSite = params.getString(intentExternalSite);
            String parentFolderId = params.getString(intentParentFolderId);
            final String filePath = params.getString(intentFilePath);
            String fileName = params.getString(intentFileName);
            boolean isModelExtension = params.getBoolean("INTENT_IS_MODEL_EXTENSION");
            StorageEntity.EntitySource entitySource = (StorageEntity.EntitySource) params.getSerializable(intentEntitySource);
            // The activity info that's used to open the uploaded file
            final FileOpenParams openFileDetails = (FileOpenParams)params.getSerializable(intentOpenFileDetails);
            // May be null. It is passed through unchanged to scheduleUpdates and to the retry
            // intent.
            FileTranslationUpdatesService.RetryPolicy translationRetry = (FileTranslationUpdatesService.RetryPolicy) params.getSerializable(intentTranslationMetaData);

            // This local class captures params, filePath, openFileDetails and the other locals
            // above. It also reads and writes the service fields hubId, uploadedFile, workResult,
            // lastUpdateTime and dummyId, so it is valid only within this loadData call.
            class UploadFileRequest extends EntityRequest {
                public FileInfoResponse fileInfoResponse; // The file info response of the upload
                public NotificationCompat.Builder notificationBuilder;
                public FileEntity fileEntity;

                /**
                 * useDummyId is reset to false at the start of each request. So on every request
                 * this instance handles, the empty-id check below always passes.
                 */
                @Override
                public String getEntityId() {
                    // Id of the placeholder entry, or empty when no placeholder is used
                    return useDummyId ? dummyIdText : "";
                }

                @Override
                public void onStart() {
                    // Marks the placeholder row so that the UI can show the upload in progress.
                    ContentValues values = new ContentValues();
                    // Update the status of UploadFile to syncing.
                    values.put("upload_status", Integer.valueOf(UploadStatus.SYNCING.getStatusCode()));

                    Uri contentUri = FileEntity.CONTENT_URI;
                    // Adds the hub as a query parameter, for example "?hub_id=h1" after the
                    // CONTENT_URI string. hubId has already been defaulted to the session hub by
                    // the time this runs.
                    contentUri = Uri.parse(contentUri.toString() + "?hub_id=" + hubId);
                    //Try to update the UploadFile request in the database.
                    getContentResolver().update(contentUri, values, "_id =? ", new String[]{dummyIdText});
                }

                @Override
                public FileLocation getLocation() {
                    // Describes where the placeholder status lives: the FileEntity table, matched
                    // on "_id", with "upload_status" as the status column. loadData uses it for
                    // the delete and for the failure update.
                    return new FileLocation(FileEntity.CONTENT_URI, "_id", "upload_status");
                }

                /**
                 * Saves the uploaded file entity.
                 */
                @Override
                public boolean save(BaseResponse response) {//NOSONAR
                    // Records the save time for the result bundle, whether or not the upload
                    // succeeded.
                    lastUpdateTime = System.currentTimeMillis();
                    if (response != null) {
                        BaseCommonEntity fileInfo = ((FileInfoResponse) response).file_info;
                        if (fileInfo != null) {
                            fileInfo.setThumbnail("file://" + filePath);
                        }
                    }

                    // If upload was successful, store the uploaded file entity.
                    if (response != null && response.isSuccess()) {
                        // This is the same object whose thumbnail was just set, so the saved
                        // entity keeps the local thumbnail.
                        FileEntity fileEntity = ((FileInfoResponse) response).file_info;
                        if (fileEntity != null) {
                            // Mark the file as uploaded, set the upload status and translation notification id
                            fileEntity.uploadStatus = UploadStatus.COMPLETED.getStatusCode();
                            // Reuses dummyId, the same id used for the progress notification, as
                            // the translation notification id.
                            fileEntity.translationNotificationId = dummyId;
                            fileEntity.last_update = System.currentTimeMillis();

                            // Reads the refresh flag from params under its full literal key and
                            // passes it to saveFileEntity. The flag defaults to false.
                            StorageService.saveFileEntity(getContentResolver(), fileEntity,
                                    params.getBoolean("com.evrinex.sdk.controller.service.BaseService.WANTED_REFRESH_RATE", false), hubId, true);
                            return true;
                        }
                    }
                    // Reached on a failed response or on a successful response without file_info.
                    // loadData then skips onSaved and reports a general error.
                    return false;
                }

                /**
                 * On upload completed.
                 */
                @Override
                public void onSaved(BaseResponse response) {
                    /** Setting all required fields. */
                    fileEntity = ((FileInfoResponse) response).file_info;
                    // These two calls compute the fields that the translatedStatus checks below
                    // depend on, so they must run first.
                    fileEntity.setModelFields();
                    fileEntity.setTranslationStatus();
                    String externalSite = ((FileInfoResponse) response).file_info.externalSite;
                    //Without a translation status, display a notification to open the file.
                    //Otherwise, schedule translation updates.
                    if (fileEntity.translatedStatus == null) {
                        // The entity is published only on this branch, so the result bundle
                        // carries it only when no translation status was set.
                        uploadedFile = fileEntity;
                        int titleId = ResourceIds2.upload_file_notification_translation_ready_title;
                        int bodyId = ResourceIds2.upload_file_notification_translation_ready_description;
                        PendingIntent openFileIntent = null;
                        try {
                            //Create a task stack builder to pass on to the notification.
                            Class activityToOpenFile;
                            // If openFileDetails is null or the class name cannot be found, the
                            // catch below leaves openFileIntent null. The notification is then
                            // shown without an action that opens the file.
                            activityToOpenFile = Class.forName(openFileDetails.activityToOpenFile);
                            FileLaunchData fileLaunchData = new FileLaunchData(fileEntity,
                                    hubId, FileLaunchData.FileLaunchSource.Intent,
                                    FileLaunchData.FileLaunchReason.FileUploaded);
                            //Create the intent to open the file.
                            Intent openFileIntnt = new Intent(UploadFileService.this, activityToOpenFile);
                            openFileIntnt.putExtra(openFileDetails.intentExtraForFileEntity, fileLaunchData);
                            TaskStackBuilder stackBuilder = TaskStackBuilder.create(UploadFileService.this);
                            // Adds the parents of the target activity so that going back from the
                            // opened file follows its declared parent chain.
                            stackBuilder.addParentStack(new ComponentName(UploadFileService.this, activityToOpenFile));
                            stackBuilder.addNextIntent(openFileIntnt);
                            // Getting the PendingIntent from the task stack builder builds a synthetic back stack.
                            openFileIntent = stackBuilder.getPendingIntent((int) dummyId, PendingIntent.FLAG_CANCEL_CURRENT);
                        } catch (ClassNotFoundException | IllegalArgumentException | NullPointerException error) {
                            error.printStackTrace();
                        }
                        //Update the progress notification to the notification that opens the file.
                        AppHelper.updateNotificationWithResId(UploadFileService.this, notificationBuilder, dummyId,
                                titleId, bodyId,
                                openFileIntent, null, true);
                        // The return skips the translation notification and scheduling below.
                        // Those run only when a translation status exists.
                        return;
                    } else if (fileEntity.translatedStatus == FileEntity.TranslationStatus.NoTranslation
                            && fileEntity.getTriggerTranslationAction() != null) {
                        // Trigger translation of the uploaded file
                        BaseResponse baseResponse = apiClient.executeOAuthAction(fileEntity.getTriggerTranslationAction(), BaseResponse.class, apiClient.createAuthHeaders());
                    }

                    // Reached when translatedStatus is non-null. The translation trigger above
                    // fires only for NoTranslation with an available trigger action. Scheduling
                    // runs in every case on this path.
                    FileEntity.setTranslationNotificationType(getContentResolver(), fileEntity.id, null,
                            FileEntity.RequestTranslationType.UploadedFile, false, false);
                    // Schedule translation status updates of the uploaded file.
                    FileTranslationUpdatesService.scheduleUpdates(UploadFileService.this,
                            openFileDetails != null ? openFileDetails.activityToOpenFile : null, translationRetry);
                }

                /**
                 * Updates the upload notification according to the upload response.
                 */
                @Override
                public void onResponse(BaseResponse response) {//NOSONAR
                    // Called before save, so the notification shows the outcome even if saving
                    // fails later.
                    if (response == null || !response.isSuccess()) {
                        //Handle failure
                        PendingIntent retry = null;
                        int descriptionId = 0;
                        int titleId;

                        // For an already-existing file, no retry is offered. The error is stored
                        // in workResult, so loadData returns it instead of a general error.
                        // descriptionId stays 0 in this case.
                        if (response != null && response.error.code == ErrorEnum.FileAlreadyExists.getErrorCode()) {
                            // File already exist on the server, show the error on the notification only
                            workResult = new ServiceResult(response.error.code, response.error.message);
                            titleId = ResourceIds2.upload_file_notification_file_already_exists;
                        } else {
                            //Upload failed, update the notification with a retry option.
                            descriptionId = ResourceIds2.new_content_notification_failure_descripion;
                            titleId = ResourceIds2.upload_file_notification_failure_title;
                            //If retry is pressed,
                            Intent retryIntent = createUploadIntent(UploadFileService.this,
                                    onUploadCompleted,
                                    hubId,
                                    parentFolderId,
                                    filePath,
                                    fileName,
                                    entitySource,
                                    externalSite,
                                    openFileDetails,
                                    dummyId,
                                    isModelExtension,
                                    translationRetry);
                            // Pressing retry restarts this service with the same extras.
                            // FLAG_UPDATE_CURRENT refreshes the extras of any existing
                            // PendingIntent with the same request code.
                            retry = PendingIntent.getService(UploadFileService.this,
                                    (int) dummyId,
                                    retryIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                        }

                        //If hub id is null, register the notification on the current hub.
                        if (hubId == null) {
                            hubId = appSession.getHub().id;
                        }

                        //Update the progress notification to the failure notification.
                        AppHelper.updateNotificationWithResId(UploadFileService.this, notificationBuilder, dummyId,
                                titleId, descriptionId,
                                retry, null, true);
                    } else {
                        //Show the processing notification.
                        AppHelper.updateNotificationWithResId(UploadFileService.this, notificationBuilder, dummyId,
                                ResourceIds2.upload_file_notification_processing_file_title, ResourceIds2.upload_file_notification_processing_file_description,
                                null, null, false);
                    }
                }
            }
            UploadFileRequest uploadFileEntityRequest = new UploadFileRequest();

            // On a fresh call, useDummyId is false, so getEntityId returns "" and this block
            // always runs. It defaults the hub and turns on useDummyId before onStart.
            if (TextUtils.isEmpty(uploadFileEntityRequest.getEntityId())) {
                // No placeholder entry is replaced yet, use the dummy id
                if (this.hubId == null) {
                    this.hubId = appSession.getHub().id;
                }
                this.useDummyId = true;
            }

            // onStart builds its URI from hubId, so it must run after the hub default above.
            uploadFileEntityRequest.onStart();

            //Register for upload progress notifications.
            uploadFileEntityRequest.notificationBuilder = AppHelper.showProgressNotification(this, appSession,
                    dummyId, getString(ResourceIds2.upload_file_notification_title), 0);

            // This is a blocking network call made on the service's worker call to loadData. The
            // result may be null.
            uploadFileEntityRequest.fileInfoResponse = apiClient.uploadFile(onUploadCompleted,
                    filePath, fileName, isModelExtension, entitySource, externalSite);

            FileInfoResponse fileInfoResponse = uploadFileEntityRequest.fileInfoResponse;
            StorageEntity fileInfo = (fileInfoResponse != null) ? fileInfoResponse.file_info : null;
            if (fileInfo != null) {
                // Sets the target folder on the returned entity before save stores it.
                fileInfo.parent = parentFolderId;
            }

            BaseResponse response = uploadFileEntityRequest.fileInfoResponse;
            boolean uploaded = response != null && response.isSuccess();
            uploadFileEntityRequest.onResponse(response);
            FileLocation uploadFileLocation = uploadFileEntityRequest.getLocation();
            if (uploaded) {
                // Deletes the placeholder row, matched by _id equal to dummyIdText. The
                // "?WITHOUT_NOTIFY" suffix is added to the URI only for this delete, before the
                // server entity is saved.
                final Uri deleteUri = Uri.parse(uploadFileLocation.uri + "?WITHOUT_NOTIFY");
                getContentResolver().delete(deleteUri, uploadFileLocation.name + "=?",
                        new String[]{uploadFileEntityRequest.getEntityId()});

                // onSaved runs only when save stored an entity. A successful upload without
                // file_info therefore ends as a general error without calling onSaved.
                success = uploadFileEntityRequest.save(response);
                if (success) {
                    uploadFileEntityRequest.onSaved(response);
                }
            } else {
                //Set upload status to failed.
                UploadStatus status = UploadStatus.FAILED;
                // response.error is read only when the response is non-null. A null response
                // always maps to FAILED.
                if (response != null && response.error.code == ErrorEnum.FileAlreadyExists.getErrorCode()) {
                    status = UploadStatus.ALREADY_EXISTS;
                }
                ContentValues values = new ContentValues();
                values.put(uploadFileLocation.path, Integer.valueOf(status.getStatusCode()));
                // Writes the failure status into the placeholder's upload_status column. The row
                // is kept so that a retry can find it.
                getContentResolver().update(uploadFileLocation.uri, values, uploadFileLocation.name + "=?", new String[]{uploadFileEntityRequest.getEntityId()});

                // On this path, save only sets the thumbnail and the update time, then returns
                // false.
                success = uploadFileEntityRequest.save(response);
            }
        }
        // When the action does not match, success stays false and the result is a general error.
        if (workResult == null) {
            workResult = success ? ServiceResult.empty() : ServiceResult.generalError();
        }
        // Both values always go into the bundle. uploadedFile is null unless onSaved took the
        // branch without a translation status.
        workResult.getResultBundle().putLong(intentUploadTime, lastUpdateTime);
        workResult.getResultBundle().putSerializable(intentUploadEntity, uploadedFile);
        return workResult;
    }
}
