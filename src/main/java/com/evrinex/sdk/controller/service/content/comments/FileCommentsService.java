/*
 * Handles a file's comments as intents processed by a RefreshService, with static builders that
 * pack extras under an action from BaseService.getAction and a loadData that dispatches on that
 * action to fetch, post, reply, delete or download markup. Fetched and posted comments are cached
 * as FileCommentEntity rows, each carrying a JSON snapshot that serializeComment sets before
 * toContentValues is called. A new comment is first stored locally under a time-based id, then
 * replaced by the server's copy on success or flagged failed so retryFailedComments can requeue
 * it. Fetching also loads an objects_ids.json model asset into LmvExternalDataEntity rows, so
 * comments' external object ids can gain a numeric viewer id. onCreate must run before loadData
 * because it sets commentsApi from the shared SessionManager.
 */
package com.evrinex.sdk.controller.service.content.comments;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.LmvExternalDataEntity;
import com.evrinex.sdk.model.entities.ManifestJson;
import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.entities.file_comments.DownloadMarkupData;
import com.evrinex.sdk.model.entities.file_comments.FileCommentEntity;
import com.evrinex.sdk.model.entities.file_comments.FileCommentObjectInfo;
import com.evrinex.sdk.model.entities.file_comments.FileCommentPointInfo;
import com.evrinex.sdk.model.entities.file_comments.OxygenUser;
import com.evrinex.sdk.model.responses.FileCommentsResponse;
import com.evrinex.sdk.model.responses.SingleFileCommentResponse;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import app.account.AppHelper;
import app.download.AppUtils;
import app.download.AssetDownloader;
import app.service.BaseService;
import app.service.RefreshService;
import app.service.ResultCallback;
import app.service.ServiceResult;
import app.res.SessionManager;
import a360.network.A360NetworkClient;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static app.common.sdk.ServiceActions.Action_FileCommentsService_addComment;
import static app.common.sdk.ServiceActions.Action_FileCommentsService_addReply;
import static app.common.sdk.ServiceActions.Action_FileCommentsService_deleteComment;
import static app.common.sdk.ServiceActions.Action_FileCommentsService_downloadSvgs;
import static app.common.sdk.ServiceActions.Action_FileCommentsService_getComments;

public class FileCommentsService extends RefreshService {

    /**
     * Prefix for every extra key below, joined with no separator, so the file id key is the
     * package name immediately followed by INTENT_FILE_ID.
     */
    public static final String PACKAGE_NAME = FileCommentsService.class.getPackage().getName();
    /**
     * Carries a comment's row _id: for addComment it selects the retry path that reloads a stored
     * row, and for deleteComment it names the row to block and remove.
     */
    public static final String EXTRA_DUMMY_COMMENT_ID = PACKAGE_NAME + "INTENT_TEMPORARY_DUMMY_COMMENT_ID";
    public static final String EXTRA_FILE_ID = PACKAGE_NAME + "INTENT_FILE_ID";
    public static final String EXTRA_COMMENT_MESSAGE = PACKAGE_NAME + "INTENT_COMMENT_MESSAGE";
    public static final String EXTRA_SHEET_GUID = PACKAGE_NAME + "INTENT_SHEET_GUID";
    public static final String EXTRA_CAMERA_JSON = PACKAGE_NAME + "INTENT_CAMERA_JSON";
    public static final String EXTRA_MARKUP_SVG_PATH = PACKAGE_NAME + "INTENT_MARKUP_SVG_PATH";
    public static final String EXTRA_MARKUP_SCREENSHOT_PATH = PACKAGE_NAME + "INTENT_MARKUP_SCREENSHOT_PATH";
    public static final String EXTRA_VERSION_ID = PACKAGE_NAME + "INTENT_VERSION_ID";
    public static final String EXTRA_OBJECT_INFO = PACKAGE_NAME + "INTENT_OBJECT_INFO";
    public static final String EXTRA_POINT_INFO = PACKAGE_NAME + "INTENT_POINT_INFO";
    public static final String EXTRA_SINGLE_ACTION = PACKAGE_NAME + "INTENT_SINGLE_ACTION";
    public static final String EXTRA_PARENT_ID = PACKAGE_NAME + "INTENT_PARENT_ID";
    public static final String EXTRA_MODEL_DATA = PACKAGE_NAME + "INTENT_MODEL_DATA";
    public static final String EXTRA_DOWNLOAD_MARKUP_DATA = PACKAGE_NAME + "INTENT_DOWNLOAD_MARKUP_DATA";

    /**
     * Static, so it is shared by all instances; set in onCreate from the SessionManager singleton
     * and read in addComment for the poster's full name.
     */
    public static SessionManager appComponents;

    /**
     * Network client taken from appComponents in onCreate; every server call in loadData goes
     * through it.
     */
    public A360NetworkClient commentsApi;
    /**
     * Created lazily by serializeComment on first use, then reused for the rest of this instance's
     * life.
     */
    public ObjectWriter jsonWriter;


    public FileCommentsService() {
        // The name string is handed to the RefreshService constructor.
        super("FileCommentsService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        final Application app = (Application) getApplicationContext();
        // Both fields are set here, so any action that reaches loadData can use commentsApi and
        // appComponents.
        appComponents = SessionManager.getInstance();
        commentsApi = appComponents.apiClient;
    }

    /**
     * The download request goes in as a Serializable extra; the getComments branch reads its
     * mimeType and url to find or download objects_ids.json.
     */
    public static Intent createGetCommentsIntent(final Context ctx, final String fileId,
                                                 boolean wasRefresh,
                                                 AssetDownloader.DownloadRequest asset) {
        String action = BaseService.getAction(ctx, Action_FileCommentsService_getComments, FileCommentsService.class);
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_FILE_ID, fileId);
        intent.putExtra(EXTRA_MODEL_DATA, asset);
        // The refresh flag is stored under a literal key string, not one of this class's prefixed
        // constants.
        intent.putExtra("com.evrinex.sdk.controller.service.BaseService.WANTED_REFRESH_RATE", wasRefresh);
        return intent;
    }

    public static Intent createAddCommentIntent(final Context ctx, final String fileId, final String itemVersionId,
                                                final String message, final String sheetGuid,
                                                final String cameraJson, String snapshotUrl, String markupUrl,
                                                final List<FileCommentObjectInfo> objectInfo,
                                                final ArrayList<FileCommentPointInfo> pointInfo) {

        String action = BaseService.getAction(ctx, Action_FileCommentsService_addComment, FileCommentsService.class);
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_FILE_ID, fileId);
        intent.putExtra(EXTRA_VERSION_ID, itemVersionId);
        intent.putExtra(EXTRA_COMMENT_MESSAGE, message);
        intent.putExtra(EXTRA_SHEET_GUID, sheetGuid);
        intent.putExtra(EXTRA_CAMERA_JSON, cameraJson);
        intent.putExtra(EXTRA_MARKUP_SVG_PATH, snapshotUrl);
        intent.putExtra(EXTRA_MARKUP_SCREENSHOT_PATH, markupUrl);
        // A List is not Serializable as a type, so it is cast to select the Serializable putExtra
        // overload; pointInfo is an ArrayList and needs no cast.
        intent.putExtra(EXTRA_OBJECT_INFO, (Serializable) objectInfo);
        intent.putExtra(EXTRA_POINT_INFO, pointInfo);

        return intent;
    }

    public static Intent createReplyIntent(final Context ctx, final String fileId, final String itemVersionId,
                                           final String message, final String parentId) {
        String action = BaseService.getAction(ctx, Action_FileCommentsService_addReply, FileCommentsService.class);
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_FILE_ID, fileId);
        intent.putExtra(EXTRA_VERSION_ID, itemVersionId);
        intent.putExtra(EXTRA_COMMENT_MESSAGE, message);
        intent.putExtra(EXTRA_PARENT_ID, parentId);
        return intent;
    }

    /**
     * Finds every row whose IS_FAILED column is 1 and enqueues an addComment retry with that row's
     * fileId and id, so loadData takes its stored-row path, marks the row syncing again and
     * reposts it.
     */
    public static void retryFailedComments(Context ctx) {
        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(FileCommentEntity.CONTENT_URI, null,
                    "file_comment__IS_FAILED = ? ",
                    new String[] {"1"}, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    FileCommentEntity c = BaseEntity.createFromCursor(FileCommentEntity.class, cursor);
                    String message = "Found a comment = " + c.id + " - Retrying";
                    enqueueRetryComment(ctx, c.fileId, c.id);
                } while (cursor.moveToNext());
            }
        } finally {
            // Runs in finally, so the cursor is closed even if reading a row throws.
            AppUtils.closeCursor(cursor);
        }
    }

    /**
     * The action object holds the server request that deletes the comment; loadData runs it and
     * then removes the local row with this id, and the result reaches the given callback.
     */
    public static void enqueueDeleteComment(final Context ctx, NovaActions.NovaSingleAction action,
                              final String commentId, final ResultCallback callback) {
        String actionName = BaseService.getAction(ctx, Action_FileCommentsService_deleteComment, FileCommentsService.class);
        Intent i = new Intent(actionName);
        i.putExtra(EXTRA_SINGLE_ACTION, action);
        i.putExtra(EXTRA_DUMMY_COMMENT_ID, commentId);
        AppHelper.sendWithCallback(ctx, i, callback);
    }

    /**
     * Only file id and comment id are sent; a non-empty comment id makes loadData rebuild the
     * comment from its stored row rather than from message extras.
     */
    public static void enqueueRetryComment(final Context ctx, final String fileId, final String commentId) {
        String action = BaseService.getAction(ctx, Action_FileCommentsService_addComment, FileCommentsService.class);
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_FILE_ID, fileId);
        intent.putExtra(EXTRA_DUMMY_COMMENT_ID, commentId);

        AppHelper.sendWithCallback(ctx, intent, null);
    }

    /**
     * The whole list travels as one Serializable extra; entries whose markup is already stored
     * locally are skipped during loadData.
     */
    public static void enqueueDownloadSvgs(final Context ctx, ArrayList<DownloadMarkupData> data) {
        String action = BaseService.getAction(ctx, Action_FileCommentsService_downloadSvgs, FileCommentsService.class);
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DOWNLOAD_MARKUP_DATA, data);

        AppHelper.sendWithCallback(ctx, intent, null);
    }

    @Override
    public RefreshInfo getRefreshInfo(String actionId) {
        // Only getComments is periodically refreshed, with an interval of 60000 ms, one minute,
        // tracked against the comments content URI; every other action returns null.
        if (actionEqual(Action_FileCommentsService_getComments, actionId))
            return new RefreshInfo(60000L, FileCommentEntity.CONTENT_URI);
        return null;
    }

    @Override
    public boolean shouldRefresh(String actionId, Bundle request) {
        if (actionEqual(Action_FileCommentsService_getComments, actionId))
        {
            // Refresh need for getComments is checked per file by matching the fileId column
            // against the request's file id.
            return checkRefreshNeeded(actionId, null, "file_comment__fileId", request.getString(EXTRA_FILE_ID));
        }
        else{
            // Actions other than getComments are checked with no key.
            return isRefreshNeeded(actionId, (String) null);
        }

    }

    /**
     * Dispatches on the action id; an action either sets serviceResult or only sets success, and
     * the end of this method turns that into the result, preferring serviceResult, then empty on
     * success, else a general error.
     */
    @Override
    public ServiceResult loadData(String actionId, Bundle request) {

        ServiceResult serviceResult = null;
        boolean success = false;
        String fileId = null;
        String versionId = null;
        FileEntity fileEntity = null;

        // The file row is loaded only when a file id was sent; its action links supply the
        // endpoints for getComments and postComment.
        if (request.containsKey(EXTRA_FILE_ID))
        {
            fileId = request.getString(EXTRA_FILE_ID);
            ContentResolver resolver = getContentResolver();
            fileEntity = BaseEntity.queryEntityById(FileEntity.class, FileEntity.CONTENT_URI, resolver, fileId);
        }

        if (actionEqual(Action_FileCommentsService_getComments, actionId))
        {
            // Comments are fetched first; the external-id import below runs whatever the response
            // was.
            FileCommentsResponse response = commentsApi.getComments(
                    fileEntity.getAction(NovaActions.NovaActionsEnum.getCommentsViewer));

            try {
                AssetDownloader.DownloadRequest modelData =
                        (AssetDownloader.DownloadRequest)request.getSerializable(EXTRA_MODEL_DATA);
                // Matches a stored manifest entry for this model, using the request's mimeType as
                // model_guid and its url as model_url, with the asset name fixed to
                // objects_ids.json.
                Cursor cursor = getContentResolver().query(ManifestJson.CONTENT_URI, null,
                        "model_guid = ? AND model_url = ? And asset_name =? ",
                        new String[]{modelData.mimeType, modelData.url, "objects_ids.json"}, null);
                ManifestJson fileIdsJson = null;
                if(cursor.moveToNext())
                {
                    fileIdsJson = BaseEntity.createFromCursor(ManifestJson.class, cursor);
                    // Already downloaded once, so ids are imported straight from the stored local
                    // path.
                    importExternalIds(fileIdsJson.localUri, modelData);
                }
                else
                {
                    // No stored entry, so only objects_ids.json is downloaded and its entry is
                    // looked up by name in the session's asset list.
                    AssetDownloader.AssetSession session = AssetDownloader.downloadAssets(this, modelData,
                            new String[]{"objects_ids.json"}).session;
                    AssetDownloader.AssetEntry externalIdsEntry = null;
                    if(session != null && session.assets!= null && session.assets.entries!=null)
                    {
                        for(AssetDownloader.AssetEntry entry : session.assets.entries)
                        {
                            if(entry!=null && entry.assetName!=null && entry.assetName.equals("objects_ids.json")) {
                                externalIdsEntry = entry;
                                break;
                            }
                        }
                    }
                    if(externalIdsEntry!=null)
                    {
                        importExternalIds(externalIdsEntry.localPath, modelData);
                        fileIdsJson = new ManifestJson(externalIdsEntry);
                        // Records the downloaded asset so that the next fetch for this model finds
                        // it and skips the download.
                        getContentResolver().insert(ManifestJson.CONTENT_URI, fileIdsJson.toContentValues());
                    }

                }
            } catch (IOException e) {
                // An IOException here is only printed; the comments below are still processed and
                // stored.
                e.printStackTrace();
            }

            if (response != null && response.isSuccess()) {
                // parse response

                // Adding external ids
                for(FileCommentEntity comment : response.comments)
                {
                    // Comments that reference an external object get an extra LMV-type object info
                    // whose value is the id found for it, for example an id of 42 adds an entry
                    // with value "42" and 0 as the third argument.
                    FileCommentObjectInfo externalObject = comment.getExternalObjectsToTranslate();
                    if(externalObject!=null)
                    {
                        Long id = LmvExternalDataEntity.getLmvExternalDataSync(getContentResolver(), externalObject.getObjectIdValue());
                        if(id!=null)
                        {
                            FileCommentObjectInfo object = new FileCommentObjectInfo(
                                    FileCommentObjectInfo.CommentObjectTypeEnum.ID_TYPE_LMV.code,
                                    String.valueOf(id), 0);
                            comment.fileCommentObjectInfo.add(object);
                        }
                    }
                }

                String msg;
                Uri notifyOffUri = Uri.parse(FileCommentEntity.CONTENT_URI + "?WITHOUT_NOTIFY");
                // Removes only this file's rows that are neither syncing nor failed, so local
                // comments still waiting to post, or failed ones, survive a refresh.
                int rowsDeleted = getContentResolver().delete(
                        notifyOffUri,
                        "file_comment__fileId = ? and file_comment__IS_SYNCING = ? and file_comment__IS_FAILED = ? ",
                            new String[] {fileId, "0", "0"}
                        );
                msg = "Deleted " + rowsDeleted + " comments for file " + fileId;
                {
                    FileCommentEntity comment;
                    // serializeComment must run before toContentValues, because it sets fileId and
                    // contentJsonAll on each entity. It handles its own JSON errors.
                    for (Iterator<FileCommentEntity> it = response.comments.iterator(); it.hasNext(); ) {
                        comment = it.next();
                        serializeComment(comment, fileId);
                    }

                    // All comments go in one bulkInsert after every entity has been serialized.
                    ContentValues[] contentValues = response.comments.toContentValues();
                    getContentResolver().bulkInsert(FileCommentEntity.CONTENT_URI, contentValues);
                }
            }

            // Wraps the response even when it is null or unsuccessful, so getComments never falls
            // through to the success flag.
            serviceResult = new ServiceResult(response);
        }
        else if (actionEqual(Action_FileCommentsService_addComment, actionId))
        {
            versionId = request.getString(EXTRA_VERSION_ID);
            FileCommentEntity c = null;
            // No comment id, or an empty one, means a brand new comment built from the message
            // extras.
            if(!request.containsKey(EXTRA_DUMMY_COMMENT_ID) || request.getString(EXTRA_DUMMY_COMMENT_ID).isEmpty())
            {
                String message = request.getString(EXTRA_COMMENT_MESSAGE);
                String sheetGuid = request.getString(EXTRA_SHEET_GUID);
                String cameraJson = request.getString(EXTRA_CAMERA_JSON);
                String svg = request.getString(EXTRA_MARKUP_SVG_PATH);
                String scr = request.getString(EXTRA_MARKUP_SCREENSHOT_PATH);
                List<FileCommentObjectInfo> objectInfos = (List<FileCommentObjectInfo>)(request.getSerializable(EXTRA_OBJECT_INFO));
                List<FileCommentPointInfo> pointInfos = (List<FileCommentPointInfo>)(request.getSerializable(EXTRA_POINT_INFO));

                OxygenUser user = new OxygenUser();
                // The local copy carries the current account's full name as its author until the
                // server's copy replaces it.
                user.name = appComponents.getAccountInfo().userInfo.getFullName();

                // The local id is the current time in milliseconds; the row is later found and
                // deleted by this id.
                long commentId = System.currentTimeMillis();
                c = new FileCommentEntity (commentId, user, fileId, versionId, message,
                        sheetGuid, cameraJson, svg, scr, objectInfos, pointInfos);

                // Run before toContentValues so the stored row includes fileId and the JSON
                // snapshot.
                serializeComment(c, fileId);

                ContentValues contentValues = c.toContentValues();
                getContentResolver().insert(FileCommentEntity.CONTENT_URI, contentValues);
            }
            else{
                // Retry path: reloads the stored row by _id and resets it to syncing and not
                // failed before the repost.
                Cursor cursor = getContentResolver().query(FileCommentEntity.CONTENT_URI, null,
                        "_id = ? ",
                        new String[]{request.getString(EXTRA_DUMMY_COMMENT_ID)}, null);
                if(cursor!=null && cursor.moveToFirst())
                {
                    c = BaseEntity.createFromCursor(FileCommentEntity.class, cursor);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("file_comment__IS_SYNCING", true);
                    contentValues.put("file_comment__IS_FAILED", false);
                    getContentResolver().update(FileCommentEntity.CONTENT_URI, contentValues,
                            "_id = ? ", new String[]{c.id});
                }
            }

            if (c == null) {
                // The retry row was not found, so there is nothing to post.
                return ServiceResult.generalError();
            }

            // Markup files are read only when a path is set; readFileBytes throws IOException for
            // a missing or unreadable file, which the catch below turns into a failed row.
            try {
                byte[] svg = null;
                if ( c.markupSvgPath != null )
                {
                    svg = readFileBytes(c.markupSvgPath);
                }
                byte[] scr = null;
                if ( c.markupScreenshotPath != null )
                {
                    scr = readFileBytes(c.markupScreenshotPath);
                }

                SingleFileCommentResponse response = commentsApi.postComment( c.message,
                        c.sheetGuid, c.cameraJson, svg, scr,
                        c.fileCommentObjectInfo, c.fileCommentPointInfo,
                        fileEntity.getAction(NovaActions.NovaActionsEnum.postCommentViewer));

                if (response != null && response.isSuccess()) {
                    // parse response
                    Uri notifyOffUri = Uri.parse(FileCommentEntity.CONTENT_URI + "?WITHOUT_NOTIFY");
                    // The local row is removed by its temporary id and replaced with the server's
                    // comment, which carries its own id.
                    int rowsDeleted = getContentResolver().delete(notifyOffUri, "_id = ? ", new String[] {c.id});

                    FileCommentEntity resComment = response.comment_info;
                    serializeComment(resComment, fileId);

                    ContentValues contentValues = resComment.toContentValues();
                    getContentResolver().insert(FileCommentEntity.CONTENT_URI, contentValues);
                }
                else{
                    // Marks the row failed and not syncing so retryFailedComments picks it up
                    // later.
                    ContentValues values = new ContentValues();
                    values.put("file_comment__IS_SYNCING", false);
                    values.put("file_comment__IS_FAILED", true);
                    getContentResolver().update(FileCommentEntity.CONTENT_URI, values,
                            "_id = ? ", new String[]{c.id});
                }

                serviceResult = new ServiceResult(response);
            } catch (IOException e) {
                // Same failed marking as an unsuccessful response; with serviceResult null and
                // success false, the caller gets a general error.
                ContentValues values = new ContentValues();
                values.put("file_comment__IS_SYNCING", false);
                values.put("file_comment__IS_FAILED", true);
                getContentResolver().update(FileCommentEntity.CONTENT_URI, values,
                        "_id = ? ", new String[]{c.id});
                serviceResult = null;
            }
        }
        else if (actionEqual(Action_FileCommentsService_addReply, actionId)) {

            // Without a parent id, or when the parent row is missing or canReply is false, nothing
            // is posted and a general error results.
            if(request.containsKey(EXTRA_PARENT_ID))
            {
                final String parentId = request.getString(EXTRA_PARENT_ID);
                FileCommentEntity parentComment = BaseEntity.queryEntityById(FileCommentEntity.class,
                        FileCommentEntity.CONTENT_URI, getContentResolver(), parentId);

                if(parentComment!= null && parentComment.canReply()) {
                    final String reply = request.getString(EXTRA_COMMENT_MESSAGE);
                    // The reply is posted to the link held by the parent comment, not to a
                    // file-level endpoint.
                    SingleFileCommentResponse response = commentsApi.postReply( reply, parentComment.getReplyOnCommentAction());

                    if (response == null || !response.isSuccess()) {
                        serviceResult = new ServiceResult(response);
                    } else {
                        // The parent row is read again after the network call and the reply is
                        // added to that copy.
                        Cursor cursor = getContentResolver().query(FileCommentEntity.CONTENT_URI, null,
                                "_id = ? ", new String[] {parentId}, null);

                        if (cursor != null && cursor.moveToFirst()) {
                            parentComment = BaseEntity.createFromCursor(FileCommentEntity.class, cursor);

                            if (parentComment != null) {
                                FileCommentEntity replyCommentInfo = response.comment_info;
                                if (replyCommentInfo != null)
                                    replyCommentInfo.fileId = fileId;

                                // Index 0 puts the new reply ahead of the existing ones; the
                                // parent is then re-serialized because its replies are stored
                                // inside its JSON.
                                parentComment.replies.add(0, replyCommentInfo);
                                serializeComment(parentComment, fileId);

                                Uri notifyOffUri = Uri.parse(FileCommentEntity.CONTENT_URI + "?WITHOUT_NOTIFY");
                                getContentResolver().update(notifyOffUri, parentComment.toContentValues(),
                                        "_id = ? ", new String[]{parentId});

                                // No serviceResult is set on this path, so a stored reply returns
                                // ServiceResult.empty.
                                success = true;
                            }
                        }
                    }
                }
            }
        }
        else if (actionEqual(Action_FileCommentsService_deleteComment, actionId)) {
            // Both the comment id and the server action are required; otherwise a general error is
            // returned.
            if(request.containsKey(EXTRA_DUMMY_COMMENT_ID) && request.containsKey(EXTRA_SINGLE_ACTION))
            {
                final String deletedCommentId = request.getString(EXTRA_DUMMY_COMMENT_ID);
                // block the comment until the delete request finishes
                setCommentBlocked(deletedCommentId, true);

                BaseResponse response = commentsApi.executeSingleAction(
                        (NovaActions.NovaSingleAction) request.getSerializable(EXTRA_SINGLE_ACTION),
                        BaseResponse.class, commentsApi.getRequestConfig());
                if (response == null || !response.isSuccess()) {
                    // The server refused or failed, so the row is unblocked and stays in place; on
                    // success it is deleted.
                    setCommentBlocked(deletedCommentId, false);
                } else {
                    Uri notifyOffUri = Uri.parse(FileCommentEntity.CONTENT_URI + "?WITHOUT_NOTIFY");
                    int rowsDeleted = getContentResolver().delete(notifyOffUri,
                                                "_id = ? ",
                                                new String[]{deletedCommentId});
                }
                serviceResult = new ServiceResult(response);
            }
        }
        else if (actionEqual(Action_FileCommentsService_downloadSvgs, actionId)) {
            // Each item not already in local storage is downloaded to its storage path and
            // counted; success is set whether or not anything was downloaded.
            int downloadedFilesCount = 0;
            ArrayList<DownloadMarkupData> data = (ArrayList<DownloadMarkupData>) request.getSerializable(
                    EXTRA_DOWNLOAD_MARKUP_DATA);
            for (DownloadMarkupData item : data) {
                if( !item.isMarkupInLocalStorage(this) ) {
                    AppHelper.downloadUrlToFile(item.remoteUrl, item.storageUrl(this), null, false);
                    downloadedFilesCount++;
                }
            }
            if (downloadedFilesCount > 0) {
                String msg = "Number of downloaded SVGs:" + downloadedFilesCount;
            }
            success = true;
        }

        if (serviceResult != null)
            return serviceResult;
        else if (success)
            return ServiceResult.empty();
        else
            return ServiceResult.generalError();
    }

    /**
     * Writes only the IS_BLOCKED column of the row with this _id, using the WITHOUT_NOTIFY form of
     * the content URI.
     */
    public final void setCommentBlocked(final String deletedCommentId, boolean blocked) {
        Uri notifyOffUri = Uri.parse(FileCommentEntity.CONTENT_URI + "?WITHOUT_NOTIFY");
        ContentValues values = new ContentValues();
        values.put("file_comment__IS_BLOCKED", blocked);
        getContentResolver().update(notifyOffUri, values,
                "_id = ? ", new String[] {deletedCommentId});
    }

    /**
     * Sets fileId on the entity and the comment id on its markup data, then stores a
     * pretty-printed JSON of the whole entity in contentJsonAll; on a JSON error the stack trace
     * is printed and contentJsonAll keeps its previous value.
     */
    public final void serializeComment(FileCommentEntity entity, final String fileId) {
        if ( entity != null ) {
            entity.fileId = fileId;
            if( entity.downloadMarkupData != null ) {
                entity.downloadMarkupData.commentId = entity.id;
            }
        }

        if (jsonWriter == null) {
            ObjectMapper mapper = new ObjectMapper();
            jsonWriter = mapper.writer().withDefaultPrettyPrinter();
        }
        try {
            // The JSON is written after fileId and the markup comment id are set, so both appear
            // in the snapshot.
            String json = jsonWriter.writeValueAsString(entity);
            entity.contentJsonAll = json;
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole file into memory in 8192-byte chunks; an empty file yields a zero-length
     * array, while a missing path, a directory, or a file that cannot be opened ends in an
     * IOException.
     */
    public final byte[] readFileBytes(String filePath) throws IOException {
        byte[] fileBuffer = null;
        File localAsset = new File(filePath);
        if (localAsset.exists() && localAsset.isFile())
        {
            InputStream inputStream = null;
            try {
                inputStream = new BufferedInputStream(new FileInputStream(localAsset), 8192);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            if(inputStream!=null)
            {
                ByteArrayOutputStream out = null;
                try {
                    byte[] buffer = new byte [8192];
                    int bytesRead = 0;
                    out = new ByteArrayOutputStream();
                    // read returns -1 at end of file, which ends the copy loop.
                    while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
                        out.write(buffer, 0, bytesRead);
                    }
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                finally {
                    // The input stream is closed in finally whether the copy succeeded or not.
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    fileBuffer = out.toByteArray();
                }
            }
        }

        if (fileBuffer == null) {
            String msg = "Unable to read file from storage, path = " + filePath;
            // The thrown message omits the path built above.
            throw new IOException("Unable to read file from storage.");
        }
        return fileBuffer;
    }

    /**
     * Replaces the whole LmvExternalDataEntity table with the ids from the asset at assetPath,
     * tagging each row with the model's url and mimeType.
     */
    public final void importExternalIds(String assetPath, AssetDownloader.DownloadRequest model) {
        // A null selection deletes every row, so only the most recent model's ids remain.
        final int objectsDeleted = getContentResolver().delete(LmvExternalDataEntity.CONTENT_URI, null, null);
        final String deleteMsg = "Deleted " + objectsDeleted + " object ids from before";
        try
        {
            RandomAccessFile file = new RandomAccessFile(assetPath, "r");
            // The buffer is sized to the file's full length, cast to int, and filled in one
            // readFully call.
            byte[] fileBytes = new byte[(int) file.getChannel().size()];
            try {
                file.readFully(fileBytes);
                // Decoded with the platform default charset and parsed as a JSON array of any
                // element type.
                String json = new String(fileBytes);
                Object[] ids = AppUtils.readValue(json, Object[].class);
                if(ids!=null && ids.length>0)
                {
                    long index = 0;
                    BaseApiEntitiesList<LmvExternalDataEntity> idEntities = new BaseApiEntitiesList<>();
                    for(Object id : ids)
                    {
                        // Each element becomes a row with its position as index and its text form
                        // as the id, so ["a", 7] yields rows (0, "a") and (1, "7").
                        final LmvExternalDataEntity entity = new LmvExternalDataEntity(
                                index, model.url, model.mimeType, String.valueOf(id));
                        idEntities.add(entity);
                        index++;
                    }
                    final int insertedCount = getContentResolver().bulkInsert(LmvExternalDataEntity.CONTENT_URI,
                            idEntities.toContentValues());
                    final String msg = "Finished inserting external ids : " + insertedCount;
                }
            } finally {
                file.close();
            }
        }
        catch (Throwable e){
            final String msg = "Failed reading external ids : " + e.getMessage();
        }
    }
}
