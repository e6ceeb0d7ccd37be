/*
 * Runs the download pipeline for files and their sheets as one background service whose doWork
 * receives an action and an extras bundle and branches on it. Static builders create the Intents
 * for each action, keyed by the extra-name constants below, and doWork reads the same keys back.
 * Download state lives in two content-provider tables. Each sheet row holds its DownloadManager
 * id, status and local URI, and each file row keeps a JSON list of its sheets' statuses that is
 * rewritten whenever a sheet's status changes. A download runs in a fixed order: downloadFile or
 * downloadSheet calls startDownload, which enqueues the job and stores its download_id.
 * sendFinishDownload then queues finishDownload, which finds the sheet by that id, copies
 * DownloadManager's final state into both tables and may post a notification.
 */
package com.evrinex.sdk.controller.service.content.DownloadFile;

import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.sdk.controller.ExternalStorage.ExternalStorageHelper;
import com.evrinex.sdk.controller.service.content.StorageService;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.ModelMessageEntity;
import com.evrinex.sdk.model.entities.ModelMessageList;
import com.evrinex.sdk.model.entities.SheetEntity;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.evrinex.sdk.model.errors.ErrorEnum;
import com.evrinex.sdk.model.responses.DownloadFileData;
import com.evrinex.sdk.model.responses.ManifestResponse;
import com.evrinex.sdk.model.responses.NodeResponse;
import com.evrinex.sdk.model.responses.RefreshUrlResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.download.AppUtils;
import app.download.DownloadStatus.DownloadState;
import app.service.BaseService;
import app.service.ServiceResult;
import com.evrinex.bim360team.R;
import app.res.SessionManager;
import app.fileui.DownloadHelper;
import app.database.upgrade.AppDatabaseHelper;
import app.sync.state.SyncState;
import app.network.file.task.ProgressCallback;
import app.network.file.task.ProgressCallbackAdapter;
import app.prefs.util.config.NetworkClient;
import app.account.AppHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Subclass of BaseService. Only doWork is overridden for request handling, so every action string
 * this class builds must also have a branch in doWork, or the request falls through to a general
 * error.
 */
public class DownloadFileService extends BaseService {

    /**
     * Prefix for the extra keys. It is joined with no separator, so a key is this package name
     * followed directly by a suffix such as INTENT_URL.
     */
    public static final String packageName = DownloadFileService.class.getPackage().getName();
    /**
     * Every Intent builder and every doWork branch uses these constants, so renaming one changes
     * the key on both sides together.
     */
    public static final String fileVersionIdExtra = packageName + "INTENT_FILE_VERSION_ID";
    public static final String fileNameExtra = packageName + "INTENT_FILE_NAME";
    public static final String activityToOpenExtra = packageName + "INTENT_ACTIVITY_TO_OPEN_FILE";
    public static final String urlExtra = packageName + "INTENT_URL";
    public static final String pathExtra = packageName + "INTENT_PATH";
    public static final String cookiesExtra = packageName + "INTENT_COOKIES";
    public static final String downloadIdExtra = packageName + "INTENT_DOWNLOAD_ID";
    public static final String sizeInBytesExtra = packageName + "INTENT_SIZE_IN_BYTE";
    public static final String sheetIdExtra = packageName + "INTENT_SHEET_ID";
    public static final String fileIdExtra = packageName + "INTENT_FILE_ID";
    public static final String parentIdExtra = packageName + "INTENT_PARENT_ID";
    public static final String externalSiteExtra = packageName + "INTENT_FILE_EXTERNAL_SITE";
    public static final String fileEntitySourceExtra = packageName + "INTENT_FILE_ENTITY_SOURCE";
    public static final String hubIdExtra = packageName + "INTENT_HUB_ID";
    public static final String fileTypeExtra = packageName + "INTENT_FILE_TYPE";
    public static final String modifiedMsExtra = packageName + "INTENT_MODIFIED_MS";
    public static final String signedUrlExtra = packageName + "INTENT_FILE_SIGNED_URL";
    public static final String modelSheetsExtra = packageName + "INTENT_MODEL_SHEETS";
    /**
     * Checked only around log-message construction in the manifest paths. It does not change which
     * branch runs.
     */
    public static boolean loggingEnabled = false;


    /**
     * An automatic manifest request within this many milliseconds of the file's last manifest
     * request reuses the stored sheets. With the default 10000, a request at 105000 after one at
     * 100000 is skipped, because 100000 > 105000 - 10000.
     */
    public static long manifestRefreshIntervalMs = 10000L;
    /**
     * Unlike the other keys, this one carries no package prefix, so receivers of the notification
     * intent must read it through this constant.
     */
    public static String downloadedFileEntityExtra = "INTENT_DOWNLOADED_FILE_ENTITY";
    /**
     * Set on the notification's open-file intent next to the downloaded file entity, so the opened
     * screen knows which hub the file came from.
     */
    public static String downloadedHubIdExtra = packageName + "INTENT_DOWNLOADED_HUB_ID";

    public static String logTag = "DownloadFileService";

    /**
     * Default listener for download results.
     */
    public static ProgressCallback progressCallback = new ProgressCallbackAdapter();

    /**
     * Both fields are assigned in onCreate, and doWork dereferences them on several paths, so
     * onCreate must run before any work is handled.
     */
    public SessionManager sessionManager;
    public NetworkClient apiClient;



    /**
     * The name passed to BaseService is the only configuration this constructor sets.
     */
    public DownloadFileService() {
        super("DownloadFileService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        getApplicationContext();
        // The API client is read once from the singleton and kept in a field, so doWork uses
        // whichever client the session held when the service was created.
        sessionManager = SessionManager.getInstance();
        apiClient = sessionManager.apiClient;
    }


    @Override
    public ServiceResult doWork(String action, Bundle bundle) {
        String workMessage = "At do work, with action = " + action;
        // result starts false, and serviceResult starts null. The getFileManifest branch relies on
        // that null to tell "no cached answer yet" from an answer already chosen.
        boolean result = false;
        ServiceResult serviceResult = null;

        // Offline-file downloads go straight to DownloadManager with the given URL, path and
        // cookies, and no sheet or file row is created or updated.
        if (actionEqual(R.string.Action_DownloadFileService_downloadOfflineFile, action)) {
            String url = bundle.getString(urlExtra);
            String path = bundle.getString(pathExtra);
            String cookies = bundle.getString(cookiesExtra);
            try {
                // An IllegalArgumentException or IllegalStateException from the enqueue call is
                // caught below and turns the result into a general error.
                long downloadId = DownloadHelper.enqueueOfflineDownload(getApplicationContext(), url, path, null, cookies);
                Cursor c = AppHelper.queryDownload(getApplicationContext(), downloadId);
                if (c != null) {
                    c.moveToFirst();
                }

                result = true;
            } catch (java.lang.IllegalArgumentException e) {
                e.getMessage();
                result = false;
            } catch (java.lang.IllegalStateException e) {
                e.getMessage();
                result = false;
            }

        } else if (actionEqual(R.string.Action_DownloadFileService_downloadFile, action)) {

            // A missing size extra reads as 0, which passes the size checks below unchanged.
            String fileId = bundle.getString(fileIdExtra);
            String parentId = bundle.getString(parentIdExtra);
            String fileName = bundle.getString(fileNameExtra);
            int sizeInBytes = bundle.getInt(sizeInBytesExtra);
            String hubId = bundle.getString(hubIdExtra);
            DownloadFileData downloadFileData = (DownloadFileData) bundle.getSerializable(signedUrlExtra);
            String externalSite = bundle.getString(externalSiteExtra);

            // No model type comes with this action, so startDownload and its failure paths receive
            // null for type.
            FileEntity.ModelType type = null;

            /**CHECK AVAILABLE SPACE*************************************************1GB*/
            if (sizeInBytes > 1000 * 1024 * 1024) {
                getString(R.string.download_file_too_large);
            } else if (AppHelper.needsSpaceCleanup(this, sizeInBytes)) {
                // When storage is short, other downloaded files are deleted one at a time until
                // the required bytes fit or no candidates remain.
                clearOfflineByDemandFiles(this, getContentResolver(), sizeInBytes);
            }

            // The download stops only when space is still short after cleanup and this file itself
            // is marked offline-by-demand; that case returns error 999. For example, a file that
            // is not offline-by-demand continues even if space is still short.
            serviceResult = checkAvailableSpace(this, getContentResolver(), sizeInBytes, fileId, hubId);
            if ( ! serviceResult.isSuccess()) {
                return serviceResult;
            }

            // The new sheet row is built from scratch. clientUrl records whether the OAuth2 path
            // resolved a separate download URL, which later decides whether request headers are
            // dropped.
            SheetEntity sheetEntity = new SheetEntity();
            String signedUrl = null;
            HashMap<String, String> headers = null;
            Boolean clientUrl = false;

            // With no download data in the intent, the file info is fetched and its stored
            // download metadata is parsed into the new sheet. Intents built with download data,
            // for public files, reuse that data's URL and headers.
            if(downloadFileData == null) {
                // Returns the fetch result as is when it failed or carries no file entity, so the
                // caller sees the fetch's own error rather than a download error.
                serviceResult = StorageService.fetchFileInfo(apiClient, getContentResolver(), hubId, fileId, null, parentId, externalSite, true);
                if (serviceResult == null || !serviceResult.isSuccess() || serviceResult.getResultBundle() == null
                        || !serviceResult.getResultBundle().containsKey(StorageService.intentFileEntity)) {
                    return serviceResult;
                }

                FileEntity fileEntity = (FileEntity) serviceResult.getResultBundle().getSerializable(StorageService.intentFileEntity);
                // OnInitiatingFromCursor is what fills sheetEntity.downloadFileData from
                // downloadFileDataRaw, so the raw string must be set before it runs.
                if(fileEntity != null && ! TextUtils.isEmpty(fileEntity.downloadMetaDataRawString)) {
                    sheetEntity.downloadFileDataRaw = fileEntity.downloadMetaDataRawString;
                    sheetEntity.OnInitiatingFromCursor();
                    downloadFileData = sheetEntity.downloadFileData;
                }

                // Without parsed download data there is no URL to request, so the branch fails
                // before any sheet row is written.
                if(downloadFileData == null)
                {
                    serviceResult = new ServiceResult(ErrorEnum.General.getErrorCode(), "Download file data is null");
                    return serviceResult;
                }

                // For OAuth2 data the stored URL is passed to StorageService for resolution. A
                // non-empty answer becomes the URL to download and sets clientUrl.
                if(downloadFileData.getAuthTypeEnum().isOAuth2()) {
                    signedUrl = StorageService.resolveDownloadUrl(apiClient, downloadFileData.url);
                    clientUrl = signedUrl != null && !signedUrl.isEmpty();
                }
                else
                {
                    signedUrl = downloadFileData.url;
                }

                // Headers come from the sheet's parsed download data. Files on an external site
                // also get X-External-Token from the stored token for that site.
                headers = sheetEntity.getHeaders();
                if(externalSite != null)
                {
                    if(headers == null) headers = new HashMap<String, String>();
                    headers.put("X-External-Token", ExternalStorageHelper.getExternalStorageAuthToken(getContentResolver(), externalSite));
                }

            }
            else{
                // Intents built with download data, through createDownloadFileIntent, skip the
                // file-info fetch and use the URL and headers carried in that data.
                signedUrl = downloadFileData.url;
                headers = downloadFileData.getHeaders();
            }


            /**CREATE NEW SHEET INSIDE SHEETS TABLE AND UPDATE FILE*************************************************/
            sheetEntity.id = String.valueOf(System.currentTimeMillis());
            // The sheet id is the current time in milliseconds as a string, and it is used below
            // both as the row id and as the key in the file's status list.
            sheetEntity.fileId = fileId;
            sheetEntity.hubId = hubId;
            // The hub_id query parameter on the content URI selects which hub's table the provider
            // writes to. The same pattern is used for every hub-scoped query in this class.
            Uri uri = Uri.parse(SheetEntity.CONTENT_URI + "?hub_id=" + hubId);
            getContentResolver().insert(uri, sheetEntity.toContentValues());
            ContentValues fileValues = new ContentValues();
            // The file's status list is replaced by a single entry for the new sheet with status
            // 0. finishDownload and updateSheet later overwrite that entry with DownloadManager's
            // status.
            ArrayList<FileEntity.SheetDownloadStatus> l = new ArrayList<FileEntity.SheetDownloadStatus>();
            l.add(new FileEntity.SheetDownloadStatus(sheetEntity.id, 0));
            fileValues.put("sheet_download_status_json", serializeSheetStatuses(l));
            // This three-argument updateSheet writes to the file row, not the sheet row.
            updateSheet(fileId, fileValues, hubId);

            // OAuth2 requests get the session's Authorization header, and the header map is
            // created here if the metadata supplied none.
            if (downloadFileData.getAuthTypeEnum() != null && downloadFileData.getAuthTypeEnum().isOAuth2()) {
                if (headers == null) headers = new HashMap<String, String>();
                headers.put("Authorization", sessionManager.getOAuth2Header());
            }

            // When a resolved URL is used, every header is removed, including Authorization and
            // any external token, so that URL is requested bare. The map is non-null here because
            // clientUrl can only be true on the OAuth2 path, where the map was just created.
            if(clientUrl)
            {
                headers.clear();
            }

            // The file name is passed as both the download title and fileName, and modifiedMs is 0
            // for this action.
            startDownload(signedUrl, sheetEntity.id, sheetEntity.fileId, fileName, fileName, hubId, type, 0L, headers);
            result = true;
        } else if (actionEqual(R.string.Action_DownloadFileService_downloadSheet, action)) {

            String sheetId = bundle.getString(sheetIdExtra);
            String fileId = bundle.getString(fileIdExtra);
            String fileName = bundle.getString(fileNameExtra);
            String hubId = bundle.getString(hubIdExtra);
            FileEntity.ModelType type = (FileEntity.ModelType) bundle.getSerializable(fileTypeExtra);

            // The projection includes the stored download data and 3D info columns that the
            // parsing step below reads.
            SheetEntity sheet = querySheet(new String[]{
                    "file_size",
                    "_id",
                    "file_id",
                    "file_version_id",
                    "file_version_id",
                    "download_status",
                    "title",
                    "sheet_type",
                    "sheet_format",
                    "info_3d_as_json",
                    "extensions",
                    "download_animation_file_data",
                    "download_file_data"},
                    sheetId, fileId, hubId);

            // A sheet id that matches no row leaves result false, so the caller gets a general
            // error.
            if (sheet == null) {
                String logMessage = "Sheet with id: " + sheetId + " not found";
                result=false;
            }
            else if (sheet.downloadResult.equals(DownloadState.Pending) ||
                     sheet.downloadResult.equals(DownloadState.Downloading)) {
                String logMessage = "Sheet with id: " + sheet.id + " of file id: " + sheet.fileId + "is already " + sheet.downloadResult;
                // A sheet already pending or downloading is not enqueued again, so repeated
                // requests do not start a second DownloadManager job for it.
                result=false;
            } else {
                // Parses the queried JSON columns into fields such as info3d and the download
                // data. It must run before those fields and getFileUrl are read.
                sheet.OnInitiatingFromCursor();
                ContentValues values = new ContentValues();
                boolean nodesAndViewsDownloadSuccess = true;

                // Nodes are fetched first only when the sheet's 3D info names a nodes URL. A null
                // response or a response without nodes marks the whole sheet download as failed.
                if (sheet.info3d != null && sheet.info3d.nodesUrlDownloadData != null && !TextUtils.isEmpty(sheet.info3d.nodesUrlDownloadData.url)) {
                    // Get nodes from web.

                    NodeResponse response = apiClient.getNodes(sheet.info3d.nodesUrlDownloadData.url);
                    if (response != null) {
                        if (response.nodes != null) {
                            // The nodes value is stored trimmed in nodes_local_uri.
                            values.put("nodes_local_uri", response.nodes.trim());
                        } else {
                            nodesAndViewsDownloadSuccess = false;
                        }

                    } else {
                        nodesAndViewsDownloadSuccess = false;
                    }
                }

                if (nodesAndViewsDownloadSuccess ) {
                    // values stays empty when no nodes URL existed, and the sheet row is then left
                    // untouched before the download starts.
                    if (values.size() > 0) {
                        updateSheet(sheetId, fileId, values, hubId);
                    }

                    String logMessage = "Calling download sheet. sheet type: " + sheet.mSheetType;
                    // The URL and headers come from the sheet's own parsed download data, and the
                    // sheet title is used as the download title.
                    String signedUrl = sheet.getFileUrl();

                    HashMap<String, String> header = sheet.getHeaders();

                    startDownload(signedUrl, sheet.id, sheet.fileId, sheet.title, fileName, hubId, type, 0L, header);
                    result = true;
                } else {
                    // Nothing is enqueued in this case. The sheet row and the file's status list
                    // are set to STATUS_FAILED with this reason.
                    setDownloadFailure(sheetId, fileId, "Could not download nodes or views", fileName, hubId, type, 0L);
                    result = false;
                }
            }
        } else if (actionEqual(R.string.Action_DownloadFileService_getFileManifest, action)) {
            String fileId = bundle.getString(fileIdExtra);
            String externalSite = bundle.getString(externalSiteExtra);
            // The external-site token is looked up even when no external site is given, and it is
            // sent with the manifest request below.
            String externalToken = ExternalStorageHelper.getExternalStorageAuthToken(getContentResolver(), externalSite);
            String fileVersionId = bundle.getString(fileVersionIdExtra);
            String fileName = bundle.getString(fileNameExtra);
            String hubId = bundle.getString(hubIdExtra);
            FileEntity.ModelType type = (FileEntity.ModelType) bundle.getSerializable(fileTypeExtra);
            long modifiedMs = bundle.getLong(modifiedMsExtra);
            String extExtraJson = bundle.getString("INTENT_EXTRA_ACTIONS_JSON");
            // Only intents passed through setAutomaticCall carry true, such as the repeating-alarm
            // intent built below, so only they can be answered from the stored sheets.
            boolean automaticCall = bundle.getBoolean("INTENT_AUTOMATIC_CALL");
            SyncState flags = (SyncState) bundle.getSerializable("INTENT_FEATURE_FLAGS");

            StorageEntity.EntitySource entitySource = (StorageEntity.EntitySource) bundle.getSerializable(fileEntitySourceExtra);
            ContentResolver contentResolver = getContentResolver();


            /* This block checks if we should fetch manifest and if so, sends request to the server for the manifest. */
            if (automaticCall) {
                long currentTimeMillis = System.currentTimeMillis();
                // For automatic calls the stored file and its sheets are loaded first. If the file
                // row is missing, serviceResult stays null and the manifest is fetched.
                FileEntity oldFile = queryFileEntity(contentResolver, null, fileId, hubId);
                if (oldFile != null) {
                Bundle cachedResult = new Bundle();
                oldFile.setSheets(contentResolver);
                cachedResult.putSerializable("RESPONSE_FILE_SHEETS", oldFile.sheetsList);

                // The stored sheets are reused when the last manifest request is newer than the
                // refresh interval allows.
                if (oldFile.manifestRequestTimeStamp != null && oldFile.manifestRequestTimeStamp > currentTimeMillis - manifestRefreshIntervalMs) {
                    if (loggingEnabled) {
                        String logMessage = "AUTO - Fetch manifest(Skip)!! on : " + currentTimeMillis + " - last was " + oldFile.manifestRequestTimeStamp;
                    }
                    serviceResult = new ServiceResult(cachedResult);
                } else if (oldFile.sheetsList != null && oldFile.sheetsList.isAllSheetsTranslated()) {
                    serviceResult = new ServiceResult(cachedResult);
                } else if (loggingEnabled) {
                    String logMessage = "AUTO - Fetch manifest(Do)!! on : " + currentTimeMillis;
                }
                }
            }

            // Still null means no cached answer was chosen. Non-automatic calls always reach this
            // fetch.
            if (serviceResult == null) {
                // The file entity passed to the request is looked up by id through the plain file
                // URI, without a hub parameter.
                ManifestResponse response = apiClient.getManifest(
                        BaseEntity.queryEntityById(FileEntity.class, FileEntity.CONTENT_URI, contentResolver, fileId),
                        externalToken);

                // Manifest messages are saved on the file row whenever present, even when the
                // response is not a success.
                if (response != null && !TextUtils.isEmpty(response.messagesRaw)) {
                    ContentValues messageValues = new ContentValues();
                    messageValues.put("messagesRaw", response.messagesRaw);
                    updateFileValues(contentResolver, fileId, messageValues, hubId);
                }

                if (response != null && response.isSuccess()) {
                    if (response.sheets != null) {
                        // Every returned sheet is given the response's viewing-service URN before
                        // the sheets are stored.
                        for (Object manifestSheet : response.sheets) {
                            ((SheetEntity) manifestSheet).vieweingServiceUrn = response.viewingServiceUrn;
                        }
                    }

                    // Only typed non-LMV files are size-checked. The limit is 1000 * 1024 * 1024 =
                    // 1,048,576,000 bytes. Going over it leaves serviceResult null, so the branch
                    // ends with a general error.
                    if (type != null && type != FileEntity.ModelType.LMV && sumFileSizes(response.sheets) > 1000 * 1024 * 1024) {
                        getString(R.string.download_file_too_large);
                    } else {
                        if (type != null && type != FileEntity.ModelType.LMV && AppHelper.needsSpaceCleanup(this, sumFileSizes(response.sheets))) {
                            clearOfflineByDemandFiles(this, contentResolver, sumFileSizes(response.sheets));
                        }

                        // Null and LMV types skip the space check. For other types,
                        // checkAvailableSpace is assigned to serviceResult, so a failed check is
                        // what the branch returns at its end.
                        if (type == null || type == FileEntity.ModelType.LMV
                                || (serviceResult = checkAvailableSpace(this, contentResolver, sumFileSizes(response.sheets), fileId, hubId)).isSuccess()) {

                            // Stores the sheets and the file's status list, and returns the sheet
                            // list built from the response, or null if it had no sheets.
                            FileEntity.SheetsList manifestsheetsList = processManifestSheets(this, contentResolver, fileId, fileVersionId, fileName, hubId,
                                                                                              type, modifiedMs, response.sheets, flags);



                            /* This block schedules manifest updates. If after maximum duration we still don't have certainty
                               or we know that there are at least one sheet that can't be translate, then we remove manifest updates from alarm schedule. */
                            // Create alarm to load manifest
                            Intent getManifest = createGetManifestIntent(this, fileId, externalSite, fileVersionId, null, fileName, hubId, type, Long.valueOf(modifiedMs), flags, entitySource, extExtraJson);
                            // Marking the alarm intent automatic makes each scheduled run obey the
                            // refresh interval and the all-translated shortcut above.
                            setAutomaticCall(getManifest, true);

                            // Polling continues only for LMV files whose manifest has some, but
                            // not all, sheets translated. Every other outcome cancels the alarm.
                            if (type==FileEntity.ModelType.LMV && manifestsheetsList!=null && !manifestsheetsList.isAllSheetsTranslated() && manifestsheetsList.isAnySheetTranslated()) {

                                long fileFirstTimeStamp = FileEntity.getFirstManifestFetchTime(contentResolver, fileId);
                                // flags must be non-null on this path. The wait limit is count
                                // times interval: for example, 6 checkpoints of 30000 ms allow
                                // 180000 ms of polling.
                                long maximum_wait_time_in_ms = flags.checkpoint.count * flags.checkpoint.timestamp;

                                // A first-fetch time of 0 means none was recorded, and polling
                                // continues. Otherwise polling continues until the wait limit
                                // since that time has passed.
                                if (fileFirstTimeStamp == 0 || System.currentTimeMillis() - fileFirstTimeStamp < maximum_wait_time_in_ms) {

                                        if (loggingEnabled) {
                                            String logMessage = "Set - Start schedule when First : " + fileFirstTimeStamp + " - " + (System.currentTimeMillis() - fileFirstTimeStamp);
                                        }

                                        // Update manifests as long as there is at least one none registered translation.
                                        AppHelper.scheduleRepeatingAlarm(this, (AlarmManager) getSystemService(Context.ALARM_SERVICE), getManifest, flags.checkpoint.timestamp);

                                    } else {
                                        if (loggingEnabled) {
                                            String logMessage = "Cancel - STOP when max time elapsed : " + fileFirstTimeStamp + " - " + (System.currentTimeMillis() - fileFirstTimeStamp);
                                        }
                                        // Maximum waiting time elapsed.
                                        AppHelper.cancelAlarm(this, (AlarmManager) getSystemService(Context.ALARM_SERVICE), getManifest);
                                    }

                            } else {

                                // Remove alarm as there is no waiting for translation.
                                AppHelper.cancelAlarm(this, (AlarmManager) getSystemService(Context.ALARM_SERVICE), getManifest);
                            }

                            Bundle resultBundle = new Bundle();
                            // The caller receives the fresh sheet list under the same key that the
                            // cached path uses, so both paths look alike to callers.
                            resultBundle.putSerializable("RESPONSE_FILE_SHEETS", manifestsheetsList);

                            if (!TextUtils.isEmpty(response.messagesRaw)){
                                try {
                                    // Messages that cannot be parsed are left out of the bundle,
                                    // and the sheets are still returned.
                                    resultBundle.putSerializable("RESPONSE_MANIFEST_MESSAGES", AppUtils.readList(response.messagesRaw, ModelMessageEntity.class));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            serviceResult = new ServiceResult(resultBundle);
                        }
                    }
                } else {
                    BaseResponse.Error error;
                    // A failed response is reported with its own error code and description. A
                    // null response, or one with no error object, gets code 0.
                    if (response != null && (error = response.error) != null) {
                        serviceResult = new ServiceResult(error.code, error.description);
                    } else {
                        serviceResult = new ServiceResult(0, "Reponse with empty error");
                    }
                }
            }

            // Any result chosen above is returned directly. Reaching the next line means the size
            // limit was exceeded.
            if (serviceResult != null) return serviceResult;
            result = false;

        } else if (actionEqual(R.string.Action_DownloadFileService_processSheets, action)) {

            // Same storage step as getFileManifest, but with sheets passed in the intent instead
            // of fetched, and with the flags read from the feature-flags extra.
            String fileId = bundle.getString(fileIdExtra);
            String fileVersionId = bundle.getString(fileVersionIdExtra);
            String fileName = bundle.getString(fileNameExtra);
            String hubId = bundle.getString(hubIdExtra);
            FileEntity.ModelType type = (FileEntity.ModelType) bundle.getSerializable(fileTypeExtra);
            long modifiedMs = bundle.getLong(modifiedMsExtra);
            StorageEntity.EntitySource entitySource = (StorageEntity.EntitySource) bundle.getSerializable(fileEntitySourceExtra);
            ArrayList<SheetEntity> modelSheets = (ArrayList<SheetEntity>)bundle.getSerializable(modelSheetsExtra);

            FileEntity.SheetsList sheetsList = processManifestSheets(this, getContentResolver(), fileId, fileVersionId, fileName, hubId,
                    type, modifiedMs, modelSheets, (SyncState) bundle.getSerializable("INTENT_FEATURE_FLAGS"));
            // The stored rows are the outcome here; the ServiceResult returned for this action is
            // the general error, since result stays false.
            result = false;

        } else if (actionEqual(R.string.Action_DownloadFileService_finishDownload, action)) {

            //
            //  download completed
            //
            long downloadId = bundle.getLong(downloadIdExtra);

            // The hub is not yet known at this point, so the hub parameter is left empty and only
            // hub_id is read from the sheet that owns this download id.
            Uri uri = Uri.parse(SheetEntity.CONTENT_URI + "?hub_id=");
            String projection[] =  new String[] { "hub_id" };

            Cursor cursor = getContentResolver().query(
                    uri,
                    projection,
                    "download_id=?",
                    new String[] { String.valueOf(downloadId) },
                    null);

            SheetEntity sheetEntity;

            String hubId = null;

            if ( cursor != null && cursor.moveToFirst()) {
                if ( (sheetEntity = BaseEntity.createFromCursor(SheetEntity.class, cursor)) != null) {
                    hubId = sheetEntity.hubId;
                }
            }

            // No sheet for the download id means nothing can be updated, and the action reports a
            // general error.
            if (hubId != null) {
                ContentValues defaultValues = new ContentValues();
                // These defaults are written when DownloadManager has no row for the id, so a
                // vanished download is recorded as failed with an unknown reason.
                int downloadStatus = DownloadManager.STATUS_FAILED;
                int failReason = DownloadManager.PAUSED_UNKNOWN;

                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);

                Cursor c = ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).query(query);

                if (c!=null && c.moveToNext()) {
                    downloadStatus = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    failReason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                    String localUrl = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                    String statusMessage = "getDownloadStatus. status: " + downloadStatus + " failReason: " + failReason;

                    if (localUrl != null) {
                        if (localUrl.startsWith("file://")) {
                            localUrl = localUrl.substring(7);
                        }
                        defaultValues.put("local_uri", localUrl);
                    }
                }

                defaultValues.put("download_status", downloadStatus);
                String downloadErrorName = AppHelper.getDownloadErrorName(failReason);
                defaultValues.put("download_fail_reason", downloadErrorName);

                String logMessage = "Is download failed? reason: " + downloadErrorName + " downloadId: " + downloadId;

                uri = Uri.parse(SheetEntity.CONTENT_URI + "?hub_id=" + hubId);
                // The sheet row is matched by download_id within the hub found above.
                getContentResolver().update(
                        uri,
                        defaultValues, "download_id = ?",
                        new String[]{String.valueOf(downloadId)});

                String[] sheetProjection = new String[]{"download_status",
                        "local_uri",
                        "_id",
                        "file_id",
                        "thumbnails_as_json",
                        "title",
                        "sheet_type",
                        "extensions",
                        "download_animation_file_data",
                        "sheet_format"};

                Uri sheetUri = Uri.parse(SheetEntity.CONTENT_URI + "?hub_id=" + hubId);


                // The sheet is read again after the update, so downloadStatus and localUri below
                // reflect DownloadManager's final state.
                SheetEntity sheet = getSheetFromCursor(getContentResolver().query(sheetUri, sheetProjection, "download_id=?", new String[]{String.valueOf(downloadId)}, null));

                if (sheet == null) {
                    result = false;
                    String notFoundMessage = "Action: " + action + " Can't find sheet by download id.";
                } else {
                    String downloadedMessage = "Downloaded id: " + sheet.id + " to location: " + sheet.localUri;
                    String fileProjection[] = new String[]{
                                            "download_activity_to_open",
                                            "_id",
                                            "FileEntity.hub_id",
                                            "version_id",
                                            "name",
                                            "sheet_download_status_json",
                                            "translated_formats",
                                            "size_in_bytes",
                                            "mime_type",
                                            "last_sync",
                                            "manifest_request_time_stamp",
                                            "NOTIFY_WHEN_READY",
                                            "external_site",
                                            "entity_source"
                    };


                    FileEntity fileEntity = queryFileEntity(getContentResolver(), fileProjection, sheet.fileId, hubId);
                    if (fileEntity != null) {
                        // Success is judged from the sheet's derived download result, not directly
                        // from the raw DownloadManager status.
                        boolean isDownloadSucceed = sheet.downloadResult.equals(DownloadState.Ready);

                        String logMessage2 = "finishDownload:isDownloadSucceed " + isDownloadSucceed + " - " + sheet.downloadResult;

                        boolean isFirstSManifestSheet = false;
                        boolean isModelFile = fileEntity.isModelFile();

                        // The first entry of the file's status list is compared with this sheet.
                        // For model files that entry decides whether last_sync comes from the
                        // manifest time below.
                        if (fileEntity.sheets != null && fileEntity.sheets.get(0).sheetId.equals(sheet.id)) {
                            isFirstSManifestSheet = true;
                        }

                        ContentValues fileValues = new ContentValues();
                        boolean isAllSheetDownloaded = true;

                        if (fileEntity.sheets != null) {
                            // The finished sheet's entry takes its new status, and the whole list
                            // is re-serialized. Any entry still at 0 counts as not yet downloaded.
                            for (FileEntity.SheetDownloadStatus sheetDownloadStatus : fileEntity.sheets) {
                                if (sheetDownloadStatus.sheetId.equals(sheet.id)) {
                                    sheetDownloadStatus.downloadStatus = sheet.downloadStatus;
                                    fileValues.put("sheet_download_status_json", serializeSheetStatuses(fileEntity.sheets));
                                }

                                if (sheetDownloadStatus.downloadStatus == 0) {
                                    isAllSheetDownloaded = false;
                                }
                            }
                        }

                        DownloadState fileDownloadStatus = DownloadHelper.getDownloadStatus(fileEntity.sheets);
                        // A file becomes ready for offline when its combined sheet status says so,
                        // except for LMV model files, which are never marked here.
                        boolean isFileReadyForOffline = fileDownloadStatus.equals(DownloadState.ReadyForOffline) &&
                                                        (!fileEntity.isModelFile() || fileEntity.modelType != FileEntity.ModelType.LMV);

                        String logMessage3 = "file: " + fileEntity.name + " isAllSheetDownloaded: " + isAllSheetDownloaded + " isFileReadyForOffline: " + isFileReadyForOffline;

                        if (isFileReadyForOffline) {
                            // The modification time and version at download are saved with the
                            // offline flag, so they can later be compared with the file's current
                            // values.
                            fileValues.put("IS_READY_FOR_OFFLINE", true);
                            fileValues.put("MODIFIED_MS_AT_DOWNLOAD", fileEntity.getLastModified());
                            fileValues.put("VERSION_ID_AT_DOWNLOAD", fileEntity.versionIdAtDownload);
                        }

                        if (isDownloadSucceed) {
                            // For a model file's first sheet, last_sync is set to the manifest
                            // request time. For all other successful sheets, last_sync is set to
                            // now, and the local URI is copied to both the row and the in-memory
                            // entity used by the notification.
                            if(isModelFile && isFirstSManifestSheet) {
                                fileValues.put("last_sync", fileEntity.manifestRequestTimeStamp);
                            }
                            //Update last sync and local Uri.
                            else
                            {
                                fileValues.put("last_sync", System.currentTimeMillis());
                                fileValues.put("LOCAL_URI", sheet.localUri);
                                fileEntity.localLocation = sheet.localUri;
                            }
                        }

                        if (!isFileReadyForOffline) {
                            // Only the in-memory flag is cleared, so no notification is posted for
                            // a file that is not yet ready. The stored NOTIFY_WHEN_READY column is
                            // not changed.
                            fileEntity.notifyWhenReady = false;
                        }

                        // Writes the collected status list, offline marks and sync values to the
                        // file row in one update.
                        updateSheet(fileEntity.id, fileValues, hubId);

                        if (fileEntity.notifyWhenReady) {

                            String notifyMessage = "file.notifyWhenReady is true. Preparing notification. downloadId: " + downloadId;

                            StringBuilder mDescription = new StringBuilder();

                            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            Notification.Builder notificationBuilder = new Notification.Builder(this);

                            notificationBuilder.setContentTitle(fileEntity.name);


                            String downloadResultStatus = "";
                            // Model files show the combined status of all their sheets. Other
                            // files map the single sheet's DownloadManager status to a text, with
                            // any other value shown as not found.
                            if (fileEntity.isModelFile()) {
                                downloadResultStatus = DownloadHelper.getDownloadStatusText(this, DownloadHelper.getDownloadStatus(fileEntity.sheets));
                            } else {
                                switch (sheet.downloadStatus) {
                                    case DownloadManager.STATUS_FAILED:
                                        downloadResultStatus = getString(R.string.download_result_failed);
                                        break;
                                    case DownloadManager.STATUS_PAUSED:
                                        downloadResultStatus = getString(R.string.download_result_paused);
                                        break;
                                    case DownloadManager.STATUS_PENDING:
                                        downloadResultStatus = getString(R.string.download_result_pending);
                                        break;
                                    case DownloadManager.STATUS_RUNNING:
                                        downloadResultStatus = getString(R.string.download_result_running);
                                        break;
                                    case DownloadManager.STATUS_SUCCESSFUL:
                                        downloadResultStatus = getString(R.string.download_result_finished_successful);
                                        break;
                                    default:
                                        downloadResultStatus = getString(R.string.download_result_not_found);
                                        break;
                                }
                            }

                            mDescription.append(downloadResultStatus);

                            PendingIntent pendingIntent = null;

                            if (isDownloadSucceed) {
                                // Download succeeded. Show the file.
                                String succeedMessage = "Download succeed. file.activityToOpenFile: " + fileEntity.activityToOpenFile;
                                try {
                                    // The screen to open is the class name stored in
                                    // download_activity_to_open. If it is missing or unknown,
                                    // pendingIntent stays null and the notification has no tap
                                    // action.
                                    Class activityToOpen = Class.forName(fileEntity.activityToOpenFile);
                                    Intent showFileIntent = new Intent(this, activityToOpen);
                                    showFileIntent.putExtra(downloadedFileEntityExtra, fileEntity);
                                    showFileIntent.putExtra(downloadedHubIdExtra, fileEntity.hubId);
                                    showFileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    // The request code is the download id cast to int, so each
                                    // download gets its own PendingIntent. CANCEL_CURRENT replaces
                                    // any earlier one with the same code.
                                    pendingIntent = PendingIntent.getActivity(this, (int) downloadId, showFileIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Download failed. Add button to retry.
                                mDescription.append(" ");
                                mDescription.append(getString(R.string.download_file_tap_notification_to_retry));
                                Intent retryDownloadIntent;
                                // A retry re-sends downloadSheet for this sheet of a model file.
                                // Other files re-send downloadFile with the file's stored fields.
                                if (isModelFile) {
                                    retryDownloadIntent = createDownloadSheetIntent(getAction(this, R.string.Action_DownloadFileService_downloadSheet, DownloadFileService.class), sheet.id, sheet.fileId, fileEntity.name, hubId, fileEntity.modelType, fileEntity.getLastModified());
                                } else {
                                    retryDownloadIntent = createDownloadActionIntent(getAction(this, R.string.Action_DownloadFileService_downloadFile, DownloadFileService.class), fileEntity.id, fileEntity.parent, fileEntity.version_id, fileEntity.externalSite, fileEntity.entitySource, fileEntity.name, fileEntity.sizeInBytes, fileEntity.activityToOpenFile, hubId);
                                }

                                // The retry intent is sent to the service, and UPDATE_CURRENT
                                // keeps one retry PendingIntent per download id.
                                pendingIntent = PendingIntent.getService(this, (int) downloadId, retryDownloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            }

                            int iconResId = sessionManager.listener.getIconResId();
                            // A zero icon from the session listener falls back to the app launcher
                            // icon.
                            if(iconResId == 0) iconResId = R.drawable.ic_launcher;
                            notificationBuilder.setSmallIcon(iconResId);

                            notificationBuilder.setContentText(mDescription.toString());
                            notificationBuilder.setContentIntent(pendingIntent);

                            // The notification id is the same int download id, so a later result
                            // for the same download replaces this notification.
                            mNotificationManager.notify((int) downloadId, notificationBuilder.getNotification());

                        }
                        result = true;

                    } else {
                        result = false;
                        // can't find the file
                    }
                }
            } else {
                result = false;
                // no sheet found for this download id
            }

        } else if (actionEqual(R.string.Action_DownloadFileService_cancelDownload, action)) {

            // Get query parameters
            String fileId = bundle.getString(fileIdExtra);
            // With a hub id, the sheet query is scoped to that hub. Without one, sheets are
            // queried unscoped, and the session's current hub is used for the file lookup below.
            String hubId = bundle.getString(hubIdExtra);
            String[] options = {"download_id"};


            // Cancels the download

            String logMessage = "Use hub " + hubId;
            Uri uri = SheetEntity.CONTENT_URI;
            if (!TextUtils.isEmpty(hubId)) {
                uri = Uri.parse(SheetEntity.CONTENT_URI + "?hub_id=" + hubId);
            } else {
                hubId = sessionManager.getHub().id;
            }

            // Every sheet of the file has its DownloadManager job removed by its stored download
            // id.
            Cursor cursor = getContentResolver().query(uri, options, "file_id =? ", new String[]{fileId}, null);
            SheetEntity sheet;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    sheet = BaseEntity.createFromCursor(SheetEntity.class, cursor);
                    if (sheet != null) {
                        long downloadId = sheet.downloadId;
                        DownloadManager mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                        int numberOfDownloadsRemoved = mgr.remove(downloadId);
                        String removeMessage = "removeDownload. numberOfDownloadsRemoved: " + numberOfDownloadsRemoved;
                    }
                }
            }

            // After the jobs are removed, the file's downloaded data is deleted using its id and
            // status list.
            FileEntity file = queryFileEntity(getContentResolver(), new String[]{"_id", "sheet_download_status_json"}, fileId, hubId);
            AppHelper.deleteFileData(file, getContentResolver(), false);

            result = true;
        } else if (actionEqual(R.string.Action_DownloadFileService_trigger_translation, action)) {

            FileEntity fileEntity = (FileEntity)bundle.getSerializable("INTENT_FILE_ENTITY");
            NetworkClient client = apiClient;
            // The translation action is executed only when the file carries action JSON. The
            // response is not read, and the action always reports success.
            if (fileEntity != null && !TextUtils.isEmpty(fileEntity.actionsJson) ) {
                BaseResponse response = client.executeOAuthAction(
                        fileEntity.getTriggerTranslationAction(),
                        BaseResponse.class,
                        client.createAuthHeaders());
            }
            result = true;
        } else if(actionEqual(R.string.Action_DownloadFileService_refreshSheet, action)) {
            SheetEntity sheetEntity = (SheetEntity) bundle.getSerializable("INTENT_SHEET_ENTITY");

            // A refresh needs the sheet's download data with action JSON; otherwise the general
            // error is returned.
            if(sheetEntity != null && sheetEntity.downloadFileData != null && sheetEntity.downloadFileData.actionsJson != null) {
                RefreshUrlResponse response = apiClient.refreshUrl(sheetEntity.downloadFileData.getRefreshAction());


                // A refreshed animation URL only replaces the raw animation data on the returned
                // sheet entity and is not written to the database.
                if(sheetEntity.downloadAnimationFileData != null && sheetEntity.downloadAnimationFileData.actionsJson != null) {
                    RefreshUrlResponse refreshAnimationResponse = apiClient.refreshUrl(sheetEntity.downloadAnimationFileData.getRefreshAction());

                    if(refreshAnimationResponse != null && refreshAnimationResponse.isSuccess()) {
                        if(refreshAnimationResponse.downloadFileDataRaw != null) {
                            sheetEntity.downloadAnimationFileDataRaw = refreshAnimationResponse.downloadFileDataRaw;
                        }
                    }
                }

                // The refresh response is wrapped as it came back, and the updated sheet is
                // attached to its bundle below.
                serviceResult = new ServiceResult(response);

                if(response != null && response.downloadFileDataRaw != null) {

                    // The new raw data is parsed into the sheet, and the same raw string is stored
                    // in download_file_data. The update is matched by file id and sheet id without
                    // a hub parameter.
                    sheetEntity.downloadFileDataRaw = response.downloadFileDataRaw;
                    sheetEntity.OnInitiatingFromCursor();

                    // Update new signed url.
                    ContentValues values = new ContentValues();
                    values.put("download_file_data", response.downloadFileDataRaw);
                    getContentResolver()
                            .update(
                                    SheetEntity.CONTENT_URI,
                                    values, "file_id=? AND _id =? ",
                                    new String[]{sheetEntity.fileId, sheetEntity.id});
                }

                // Callers read the refreshed sheet, with its new signed URL, under
                // EXTRA_SHEET_ENTITY.
                serviceResult.getResultBundle().putSerializable("EXTRA_SHEET_ENTITY", sheetEntity);
                return serviceResult;
            }

            return ServiceResult.generalError();

        } else {
            result = false;
        }

        // Branches that did not return their own result end here, with true mapped to an empty
        // success and false to the general error.
        return result ? ServiceResult.empty() : ServiceResult.generalError();
    }

    /**
     * Reports the result of a finished download to the download callback.
     *
     * @param downloadId
     */

    public static void notifyDownloadResult(Context context, long downloadId) {
        // Reads DownloadManager's row for the id directly, so it does not depend on finishDownload
        // having updated the tables.
        Cursor cursor = AppHelper.queryDownload(context, downloadId);

        if (cursor != null && cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            int failReason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));

            // Success reports the download id through onProgress. Any other status reports its
            // reason through onError, and a missing row reports PAUSED_UNKNOWN.
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                progressCallback.onProgress(downloadId);
            } else {
                progressCallback.onError(failReason, AppHelper.getDownloadErrorName(failReason));
            }
        } else {
            progressCallback.onError(DownloadManager.PAUSED_UNKNOWN, AppHelper.getDownloadErrorName(DownloadManager.PAUSED_UNKNOWN));
        }
    }


    /**
     * Fails only when the required bytes still do not fit and the file row is marked
     * offline-by-demand. For example, a 50 MB file that is not offline-by-demand passes even when
     * space is short.
     */
    public static ServiceResult checkAvailableSpace(Context context, ContentResolver contentResolver, long sizeInBytes, String fileId, String hubId) {
        /**CHECK AVAILABLE SPACE*/
        if (AppHelper.needsSpaceCleanup(context, sizeInBytes)) {
            FileEntity file = queryFileEntity(contentResolver, new String[]{"IS_OFFLINE_BY_DEMAND"}, fileId, hubId);
            if(file != null && file.isOfflineByDemand) {
                return new ServiceResult(999,
                        context.getString(R.string.no_enough_space_for_downloading) );
            }
        }
        return ServiceResult.empty();
    }

    /**
     * @param sheets
     * @return the sum of the sheets' file sizes
     */
    public static int sumFileSizes(BaseApiEntitiesList<SheetEntity> sheets) {
        // Sums file_size across the sheets. Example: sheets of 300 and 200 bytes give 500. A
        // null list gives 0.
        int sum = 0;
        // Callers pass the manifest's sheets, which may be absent from the response.
        if (sheets == null) return sum;
        for(SheetEntity sheet : sheets) {
            sum += sheet.file_size;
        }
        return sum;
    }

    /**
     *
     * @param context
     * @param contentResolver
     * @param requiredBytes
     */
    public static void clearOfflineByDemandFiles(Context context, ContentResolver contentResolver, long requiredBytes) {
        // The cursor is closed in the finally block even when the loop returns early after freeing
        // enough space.
        Cursor cursor = null;
        try {
            /** This query retrieves all the files that have a non-empty sheet download status json
             * and are not offline by demand, ordered by last access.
             */

            cursor = contentResolver.query(FileEntity.CONTENT_URI,
                    new String[]{"_id", "sheet_download_status_json"},
                    "sheet_download_status_json IS NOT NULL AND " +
                            "sheet_download_status_json != ? AND " +
                            "IS_OFFLINE_BY_DEMAND =? ",
                    new String[]{ "", "0"},
                    "LAST_ACCESSED");


            // Deletes matching files one at a time in LAST_ACCESSED order and checks free space
            // again after each one. Cleanup stops as soon as the required bytes fit; otherwise it
            // runs through every candidate.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    FileEntity file = BaseEntity.createFromCursor(FileEntity.class, cursor);
                    AppHelper.deleteFileData(file, contentResolver, false);

                    if(!AppHelper.needsSpaceCleanup(context, requiredBytes)) {
                        return;
                    }

                } while (cursor.moveToNext());
            }
        } finally {
            AppUtils.closeCursor(cursor);
        }
    }

    /**
     * The whole file entity travels under INTENT_FILE_ENTITY, which the trigger_translation branch
     * reads back.
     */
    public static Intent createTranslationIntent(Context context, FileEntity file)
    {
        String action = getAction(context, R.string.Action_DownloadFileService_trigger_translation, DownloadFileService.class);
        Intent downloadFileIntent = new Intent(action);
        downloadFileIntent.putExtra("INTENT_FILE_ENTITY", file);
        return downloadFileIntent;
    }

    // Asks the service to trigger the file's translation.
    public static Intent createIntent(Context context, FileEntity file)
    {
        return createTranslationIntent(context, file);
    }

    /**
     * The sheet travels under INTENT_SHEET_ENTITY. Its parsed download data must carry action JSON
     * for the refresh to run.
     */
    public static Intent createRefreshSheetIntent(Context context, SheetEntity sheet)
    {
        String action = getAction(context, R.string.Action_DownloadFileService_refreshSheet, DownloadFileService.class);
        Intent downloadFileIntent = new Intent(action);
        downloadFileIntent.putExtra("INTENT_SHEET_ENTITY", sheet);
        return downloadFileIntent;
    }

    /**
     * Throws when fileId is empty, and also when activityToOpenFile names a class that cannot be
     * loaded. An empty version id becomes "0".
     */
    public static Intent createDownloadFileIntent(Context context, SessionManager sessionManager, String fileId, String parent, String fileVersionId, String externalSite, StorageEntity.EntitySource source, String fileName, int sizeInBytes, DownloadFileData downloadFileData, String activityToOpenFile) {
        AppUtils.checkNotEmpty("fileId", fileId);
        if (TextUtils.isEmpty(fileVersionId)) fileVersionId = "0";
        setActivityToOpenFile(context, fileId, activityToOpenFile);

        // Files sent with their own download data use the literal public hub id. Without download
        // data, the session's current hub is used, so a hub must be selected in that case.
        String hubId = "DUMMY_PUBLIC_HUB_ID";
        if(downloadFileData == null) hubId = sessionManager.getHub().id;

        Intent downloadFileIntent = createDownloadActionIntent(getAction(context, R.string.Action_DownloadFileService_downloadFile, DownloadFileService.class), fileId, parent, fileVersionId, externalSite, source, fileName, sizeInBytes, activityToOpenFile, hubId);
        if(downloadFileData != null) {
            // The download data is what lets the downloadFile branch skip the file-info fetch.
            downloadFileIntent.putExtra(signedUrlExtra, downloadFileData);
        }
        return downloadFileIntent;
    }

    /**
     * Carries only the file and hub ids. An empty hub id makes the cancel branch fall back to the
     * session's hub for the file lookup.
     */
    public static Intent createCancelDownloadIntent(Context context, String fileId, String hubId) {
        String actionCancelDownload = getAction(context, R.string.Action_DownloadFileService_cancelDownload, DownloadFileService.class);
        Intent cancelDownloadIntent = new Intent(actionCancelDownload);
        cancelDownloadIntent.putExtra(fileIdExtra, fileId);
        cancelDownloadIntent.putExtra(hubIdExtra, hubId);
        return cancelDownloadIntent;
    }


    /**
     * Builds sheet rows from manifest sheets, keeps any local download state already stored for
     * them, and writes them along with the file's status list. It returns the built list whether
     * or not it was stored, and null for a null or empty input.
     */
    public static FileEntity.SheetsList processManifestSheets(Context context, ContentResolver contentResolver, String fileId, String fileVersionId, String fileName, String hubId, FileEntity.ModelType type, long modifiedMs, ArrayList<SheetEntity> manifestSheets, SyncState flags) {
        if(loggingEnabled) {
            // flags is dereferenced here whenever logging is enabled.
            String logMessage = "Feature flags " + flags.checkpoint.count + ", " + flags.checkpoint.timestamp;
        }

        if (manifestSheets != null && manifestSheets.size() != 0) {

            BaseApiEntitiesList<SheetEntity> sheets = new BaseApiEntitiesList<SheetEntity>();
            ArrayList<FileEntity.SheetDownloadStatus> sheetDownloadStatusList = new ArrayList<FileEntity.SheetDownloadStatus>();
            int totalFinishSheets = 0;
            for (SheetEntity sheet : manifestSheets) {


                Cursor c = null;
                try {
                    // Looks up the stored row for this sheet id and file id to carry over its
                    // download progress.
                    c = contentResolver.query(
                            SheetEntity.CONTENT_URI,
                            new String[]{"download_id", "local_uri", "download_status", "download_fail_reason", "nodes_local_uri", "view_local_uri"},
                            "_id=? AND file_id =? ",
                            new String[]{sheet.id, fileId}, null
                    );

                    if (c != null && c.moveToFirst()) {
                        SheetEntity updateSheet = BaseEntity.createFromCursor(SheetEntity.class, c);
                        // Stored state is copied only when the row has a local URI or a non-zero
                        // status, so a fresh manifest does not wipe a sheet that is downloading or
                        // downloaded.
                        if (updateSheet != null && (!TextUtils.isEmpty(updateSheet.localUri) || (updateSheet.downloadStatus != null && updateSheet.downloadStatus.intValue() != 0))) {
                            sheet.localUri = updateSheet.localUri;
                            sheet.downloadId = updateSheet.downloadId;
                            sheet.downloadStatus = updateSheet.downloadStatus;
                            sheet.downloadFailReason = updateSheet.downloadFailReason;
                            sheet.nodesJson = updateSheet.nodesJson;
                            sheet.viewsJson = updateSheet.viewsJson;
                        }
                    }
                } finally {
                    AppUtils.closeCursor(c);
                }

                sheet.OnInitiatingFromCursor();
                // Each sheet is stamped with the current database version code and tied to this
                // file and version before being stored.
                sheet.responseVersion = AppDatabaseHelper.currentVersion.code;
                sheet.fileId = fileId;
                sheet.fileVersionId = fileVersionId;

                // LMV sheets enter the file's status list as already successful. Other sheets
                // enter at 0, which finishDownload counts as not yet downloaded.
                int declaredModality = sheet.isLmv() ? DownloadManager.STATUS_SUCCESSFUL : 0;
                sheetDownloadStatusList.add(new FileEntity.SheetDownloadStatus(sheet.id, declaredModality));

                ModelMessageList manifestMessages = sheet.messages;

                if(manifestMessages != null) {
                    if (manifestMessages.isErrorExist()) {
                        sheet.isErrorExist = true;
                    }
                }

                sheets.add(sheet);

                // The finished-translation count only feeds the log message below.
                if (sheet.translationStatus == FileEntity.TranslationStatus.Finished) {
                    totalFinishSheets++;
                }
            }

            if(loggingEnabled) {
                String logMessage = totalFinishSheets + " finished sheets in manifest";
            }

            FileEntity.SheetsList sheetsList = new FileEntity.SheetsList(sheets);

            // Rows are written for FYSC files, whenever flags are present, or when every sheet is
            // translated. Otherwise only the in-memory list is returned.
            if (type == FileEntity.ModelType.FYSC || flags != null || sheetsList.isAllSheetsTranslated()) {
                Uri uri = SheetEntity.CONTENT_URI;

                // Only the public hub id is passed as a URI parameter. Other sheets are inserted
                // through the plain sheet URI.
                boolean isPublicFile = "DUMMY_PUBLIC_HUB_ID".equals(hubId);

                if (isPublicFile) {
                    uri = Uri.parse(SheetEntity.CONTENT_URI + "?hub_id=" + hubId);
                }

                // Inserts all sheets in one call, including any download state carried over from
                // the stored rows.
                int insertedSheetsCount = contentResolver.bulkInsert(uri, sheets.toContentValues());
                String insertedMessage = "Inserted " + insertedSheetsCount + " sheets to the db";

                ContentValues values = new ContentValues();
                long manifestTimeStamp = System.currentTimeMillis();
                values.put("sheet_download_status_json", serializeSheetStatuses(sheetDownloadStatusList));
                values.put("manifest_request_time_stamp", manifestTimeStamp);
                values.put("response_version", AppDatabaseHelper.currentVersion.code);

                // The first-fetch time, which bounds LMV manifest polling, is set only when the
                // sheet list is ready for viewing.
                if(sheetsList.isReadyForViewing()){
                    FileEntity.setManifestInitialTimeStamp(contentResolver, fileId, manifestTimeStamp);
                }else if(loggingEnabled) {
                    String logMessage = "Exit - Don't Set first time : " + manifestTimeStamp;
                }

                if (type == FileEntity.ModelType.LMV) {
                    values.put("MODIFIED_MS_AT_DOWNLOAD", modifiedMs);
                }

                // FYSC files start a downloadSheet request for every manifest sheet right away.
                // Each request requires non-empty sheet, file and hub ids.
                if (type == FileEntity.ModelType.FYSC) {
                    for (SheetEntity sheet : manifestSheets) {
                        String sheetId = sheet.id;
                        AppUtils.checkNotEmpty("sheetId", sheetId);
                        AppUtils.checkNotEmpty("fileId", fileId);
                        AppUtils.checkNotEmpty("hubId", hubId);
                        AppHelper.sendWithCallback(context,
                                createDownloadSheetIntent(getAction(context, R.string.Action_DownloadFileService_downloadSheet, DownloadFileService.class),
                                        sheetId, fileId, fileName, hubId, type, modifiedMs),
                                null);
                        String logMessage = "downloadSheet called for sheet : " + sheet.title;
                    }
                }

                // Writes the status list, manifest time and version to the file row after the
                // sheet rows exist.
                updateFileValues(contentResolver, fileId, values, hubId);
            }

            return sheetsList;
        }

        return null;
    }

    /**
     * The action string is passed in already resolved, so callers without a Context can build the
     * intent.
     */
    public static Intent createDownloadSheetIntent(String action, String sheetId, String fileId, String fileName, String hubId, FileEntity.ModelType type, long modifiedMs) {
        Intent downloadSheetIntent = new Intent(action);
        downloadSheetIntent.putExtra(sheetIdExtra, sheetId);
        downloadSheetIntent.putExtra(fileIdExtra, fileId);
        downloadSheetIntent.putExtra(fileNameExtra, fileName);
        downloadSheetIntent.putExtra(hubIdExtra, hubId);
        downloadSheetIntent.putExtra(fileTypeExtra, type);
        downloadSheetIntent.putExtra(modifiedMsExtra, modifiedMs);
        return downloadSheetIntent;
    }

    /**
     * Requires non-empty file and hub ids, and defaults an empty version id to "0". The sheets
     * travel serialized in the intent.
     */
    public static Intent createProcessSheetsIntent(Context context, String fileId, String fileVersionId, String fileName, String hubId, FileEntity.ModelType type, long modifiedMs, StorageEntity.EntitySource entitySource, ArrayList<SheetEntity> modelSheets) {

        AppUtils.checkNotEmpty("fileId", fileId);
        AppUtils.checkNotEmpty("hubId", hubId);

        if (TextUtils.isEmpty(fileVersionId)) fileVersionId = "0";

        String action = getAction(context, R.string.Action_DownloadFileService_processSheets, DownloadFileService.class);
        Intent getFileManifestIntent = new Intent(action);
        getFileManifestIntent.putExtra(fileIdExtra, fileId);
        getFileManifestIntent.putExtra(fileVersionIdExtra, fileVersionId);
        getFileManifestIntent.putExtra(fileNameExtra, fileName);
        getFileManifestIntent.putExtra(hubIdExtra, hubId);
        getFileManifestIntent.putExtra(fileTypeExtra, type);
        getFileManifestIntent.putExtra(modifiedMsExtra, modifiedMs);
        getFileManifestIntent.putExtra(fileEntitySourceExtra, entitySource);
        getFileManifestIntent.putExtra(modelSheetsExtra, modelSheets);
        return getFileManifestIntent;
    }

    /**
     * Also stores activityToOpenFile on the file row, and does nothing there when it is empty. The
     * feature flags in this intent set the polling window in getFileManifest.
     */
    public static Intent createGetManifestIntent(Context context, String fileId, String externalSite, String fileVersionId, String activityToOpenFile, String fileName, String hubId, FileEntity.ModelType type, Long modifiedMs, SyncState flags, StorageEntity.EntitySource entitySource, String extExtraJson) {
        AppUtils.checkNotEmpty("fileId", fileId);
        AppUtils.checkNotEmpty("hubId", hubId);

        if (TextUtils.isEmpty(fileVersionId)) fileVersionId = "0";
        setActivityToOpenFile(context, fileId, activityToOpenFile);

        String action = getAction(context, R.string.Action_DownloadFileService_getFileManifest, DownloadFileService.class);
        Intent getFileManifestIntent = new Intent(action);
        getFileManifestIntent.putExtra(fileIdExtra, fileId);
        getFileManifestIntent.putExtra(externalSiteExtra, externalSite);
        getFileManifestIntent.putExtra(fileVersionIdExtra, fileVersionId);
        getFileManifestIntent.putExtra(fileNameExtra, fileName);
        getFileManifestIntent.putExtra(hubIdExtra, hubId);
        getFileManifestIntent.putExtra(fileTypeExtra, type);
        getFileManifestIntent.putExtra(modifiedMsExtra, modifiedMs);
        getFileManifestIntent.putExtra("INTENT_FEATURE_FLAGS", flags);
        getFileManifestIntent.putExtra(fileEntitySourceExtra, entitySource);
        getFileManifestIntent.putExtra("INTENT_EXTRA_ACTIONS_JSON", extExtraJson);
        return getFileManifestIntent;
    }

    /**
     * Returns the same intent, and a null intent is returned unchanged.
     */
    public static Intent setAutomaticCall(Intent getManifest, boolean automatic)
    {
        if (getManifest != null) {
             getManifest.putExtra("INTENT_AUTOMATIC_CALL", automatic);
        }

        return getManifest;
    }

    /**
     * Shared by createDownloadFileIntent and the retry notification, so both produce intents the
     * downloadFile branch can read.
     */
    public static Intent createDownloadActionIntent(String action, String fileId, String parent, String fileVersionId, String externalSite, StorageEntity.EntitySource source, String fileName, int sizeInBytes, String activityToOpenFile, String hubId) {
        Intent data = new Intent(action);
        data.putExtra(fileIdExtra, fileId);
        data.putExtra(parentIdExtra, parent);
        data.putExtra(fileVersionIdExtra, fileVersionId);
        data.putExtra(externalSiteExtra, externalSite);
        data.putExtra(fileEntitySourceExtra, source);
        data.putExtra(fileNameExtra, fileName);
        data.putExtra(activityToOpenExtra, activityToOpenFile);
        data.putExtra(sizeInBytesExtra, sizeInBytes);
        data.putExtra(hubIdExtra, hubId);

        return data;
    }

    public static FileEntity queryFileEntity(ContentResolver contentResolver, String[] projection, String fileId, String hubId) {
        // Reads the first matching row within the hub and returns null when there is none. The
        // cursor is closed even after the entity is returned.
        Uri uri = Uri.parse(FileEntity.CONTENT_URI + "?hub_id=" + hubId);
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(
                    uri,
                    projection,
                    "FileEntity._id = ?",
                    new String[]{fileId}, null);

            if(cursor != null && cursor.moveToFirst()) {
                return BaseEntity.createFromCursor(FileEntity.class, cursor);
            }

        }finally{
            AppUtils.closeCursor(cursor);
        }
        return null;
    }

    public static void setActivityToOpenFile(Context context, String fileId, String activityToOpenFile) {
        // An empty class name leaves the stored value unchanged.
        if(TextUtils.isEmpty(activityToOpenFile)) {
            String logMessage = "activityToOpenFile is empty. fileId: " + fileId;
            return;
        }

        try {
            // The class is loaded only to check that it exists. Its name is then stored, and an
            // unknown name becomes an IllegalArgumentException for the caller.
            Class activityToOpenClass = Class.forName(activityToOpenFile);
            ContentValues values = new ContentValues();
            values.put("download_activity_to_open", activityToOpenFile);
            context.getContentResolver().update(FileEntity.CONTENT_URI, values, "_id=?", new String[]{fileId});

            String logMessage = "Set activityToOpenFile for file id: " + fileId + " with: " + activityToOpenFile;

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new IllegalArgumentException(activityToOpenFile + " class not found.");
        }
    }

    public static void updateFileValues(ContentResolver contentResolver, String fileId, ContentValues values, String hubId) {
        // An empty set of values skips the provider call entirely.
        if(values.size() == 0) return ;
        contentResolver.update(
                Uri.parse(FileEntity.CONTENT_URI + "?hub_id=" + hubId),
                values,
                "_id=?", new String[]{fileId});
    }

    public final SheetEntity querySheet(String[] projection, String sheetId, String fileId, String hubId) {
        Uri uri = Uri.parse(SheetEntity.CONTENT_URI + "?hub_id=" + hubId);
        Cursor cursor = getContentResolver().query(
                uri,
                projection,
                "_id=? AND file_id =?",
                new String[]{sheetId, fileId},null);
        // getSheetFromCursor closes the cursor, so it is always closed here too.
        return getSheetFromCursor(cursor);
    }

    public final SheetEntity getSheetFromCursor(Cursor cursor) {
        SheetEntity result = null;
        if(cursor != null && cursor.moveToFirst()) {
            result = BaseEntity.createFromCursor(SheetEntity.class, cursor);
        }
        AppUtils.closeCursor(cursor);
        return result;
    }

    /**
     * Despite its name, this overload updates the file row through updateFileValues.
     */
    public final void updateSheet(String fileId, ContentValues values, String hubId) {
        updateFileValues(getContentResolver(), fileId, values, hubId);
    }

    /**
     * Updates the sheet row. When a download_status is among the values, the same status is also
     * written into the file's JSON list, so the two stay in step.
     */
    public final void updateSheet(String sheetId, String fileId, ContentValues values, String hubId) {
        Uri uri = Uri.parse(SheetEntity.CONTENT_URI + "?hub_id=" + hubId);
        getContentResolver().update(uri, values, "_id =? AND file_id =? ", new String[]{sheetId, fileId});

        ContentValues fileValues = new ContentValues();
        if (values != null && values.containsKey("download_status")) {
            String[] projection = new String[]{"sheet_download_status_json"};
            FileEntity file = queryFileEntity(getContentResolver(), projection, fileId, hubId);
            if(file != null && file.sheets != null) {
                for (FileEntity.SheetDownloadStatus sheetDownloadStatus : file.sheets) {
                    if(sheetDownloadStatus.sheetId.equals(sheetId)) {
                        sheetDownloadStatus.downloadStatus = values.getAsInteger("download_status");
                        fileValues.put("sheet_download_status_json", serializeSheetStatuses(file.sheets));
                        updateFileValues(getContentResolver(), fileId, fileValues, hubId);
                    }
                }
            }
        }
    }

    public final void updateSheetDownloadStatus(String sheetId, String fileId, ContentValues values, String hubId) {
        updateSheet(sheetId, fileId, values, hubId);

        // Both callers always put a fail reason, which this read relies on. A Forbidden reason
        // only looks the sheet up again and prepares a log message.
        if(values.getAsString("download_fail_reason").equals("Unhandled HTTP response. Forbidden")) {
            SheetEntity sheet = querySheet(new String[]{"file_size",
                            "_id",
                            "file_id",
                            "local_uri",
                            "file_version_id"},
                    sheetId, fileId, hubId);
            if (sheet == null) {
               String logMessage = "updateSheetDownloadStatus. forbiddenHttpResponseOccurred. Can't find sheet by id " + sheetId + " file id " + fileId;
            } else {
               String logMessage = "Download failed because forbiddenHttpResponse. requesting new manifest for file " + fileId + " sheet " + sheetId;
            }
        }
    }


    public final void setDownloadFailure(String sheetId, String fileId, String reason, String fileName, String hubId, FileEntity.ModelType type, long modifiedMs) {
        // A null reason is stored as "PAUSED_UNKNOWN".
        if (reason == null) {
            reason = "PAUSED_UNKNOWN";
        }

        ContentValues defaultValues = new ContentValues();
        defaultValues.put("download_status", DownloadManager.STATUS_FAILED);
        defaultValues.put("download_fail_reason", reason);
        updateSheetDownloadStatus(sheetId, fileId, defaultValues, hubId);

        String logMessage = "Set failure. reason: " + reason + " for file: " + fileName;
    }

    /**
     * Queues finishDownload to update the database and reports to progressCallback straight away.
     * The callback reads DownloadManager, so it does not wait for that update.
     */
    public static void sendFinishDownload(Context context, long downloadId) {
        // Both the queued finishDownload and the callback report are inside the try block, so an
        // exception from either one is caught below.
        try {
            String action = getAction(context, R.string.Action_DownloadFileService_finishDownload, DownloadFileService.class);
            Intent startDownload = new Intent(action);
            startDownload.putExtra(downloadIdExtra, downloadId);
            AppHelper.sendWithCallback(context, startDownload, null);

            //Notify
            notifyDownloadResult(context, downloadId);
        } catch(Exception e){
            e.getCause().toString();
        }
    }

    public final void startDownload(String signedUrl, String sheetId, String fileId, String title, String fileName, String hubId, FileEntity.ModelType type, long modifiedMs, HashMap<String, String> headers) {
        try {
            // The job is enqueued first, then its id and initial status are recorded. The two
            // catches turn enqueue errors into stored failures: InvalidUrl for
            // IllegalArgumentException and FailedGettingExternalDirectory for
            // IllegalStateException.
            long downloadId = DownloadHelper.enqueueDownload(signedUrl, title, fileId, sheetId, getApplicationContext(), fileName, type, headers);
            String logMessage = "downloadId: " + downloadId + " title: " + title;
            updateDownloadStatus(downloadId, sheetId, fileId, fileName, hubId, type, modifiedMs);
        } catch (java.lang.IllegalArgumentException e) {
            setDownloadFailure(sheetId, fileId, "InvalidUrl", fileName, hubId, type, modifiedMs);
            e.getMessage();
        } catch (java.lang.IllegalStateException e) {
            setDownloadFailure(sheetId, fileId, "FailedGettingExternalDirectory", fileName, hubId, type, modifiedMs);
            e.getMessage();
        }
    }

    public final void updateDownloadStatus(long downloadId, String sheetId, String fileId, String fileName, String hubId, FileEntity.ModelType type, long modifiedMs) {
        // Reads the new job's row right after enqueueing. Storing download_id here is what lets
        // finishDownload find the sheet later.
        Cursor c = AppHelper.queryDownload(getApplicationContext(), downloadId);

        if (c != null && c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            String reason = AppHelper.getDownloadErrorName(c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON)));

            ContentValues values = new ContentValues();
            values.put("download_id", downloadId);
            values.put("download_status", status);
            values.put("download_fail_reason", reason);
            updateSheetDownloadStatus(sheetId, fileId, values, hubId);

            String[] projection = new String[]{"sheet_download_status_json"};
            FileEntity file = queryFileEntity(getContentResolver(), projection, fileId, hubId);

            // Also writes the status into the first list entry when that entry is this sheet.
            if(file.sheets != null && file.sheets.get(0) != null && file.sheets.get(0).sheetId.equals(sheetId)) {
                file.sheets.get(0).downloadStatus = status;
                ContentValues fileValues = new ContentValues();
                fileValues.put("sheet_download_status_json", serializeSheetStatuses(file.sheets));
                updateFileValues(getContentResolver(), fileId, fileValues, hubId);
            }
        } else {
            // If DownloadManager has no row for the new id, the sheet is marked failed with the
            // default unknown reason.
            setDownloadFailure(sheetId, fileId, null, fileName, hubId, type, modifiedMs);
        }
    }


    public static String serializeSheetStatuses(ArrayList<FileEntity.SheetDownloadStatus> sheetDownloadStatusList) {
        // A new mapper on each call turns the status list into a JSON array string. Serialization
        // errors return null, which is then stored as the column value.
        ObjectMapper m = new ObjectMapper(null, null, null);
        try {
            return m.writeValueAsString(sheetDownloadStatusList);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
