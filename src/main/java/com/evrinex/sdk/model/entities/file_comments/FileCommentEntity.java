/*
 * Models a file comment that is both parsed from server JSON by Jackson and stored as a row of the
 * FileComment table, with nested replies, markup data, attachments, cut planes and object and
 * point info. DbBinder fields map to columns, and contentJsonAll is the field marked for parsing
 * when an entity is built from a cursor. After a cursor read, OnInitiatingFromCursor rebuilds the
 * actions wrapper and hands the id to the markup data. The server's actions node is kept as raw
 * JSON in actionsJson and wrapped lazily in NovaActions, whose entries decide canDelete and
 * canReply.
 */
package com.evrinex.sdk.model.entities.file_comments;

import android.net.Uri;
import android.text.TextUtils;

import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.helpers.model.db.DbPrimaryKey;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.model.entities.EntityInitFullyFromJsonFieldInCursor;
import com.evrinex.helpers.model.entities.EntityParseThisJsonField;
import com.evrinex.sdk.model.entities.BaseNovaModel;
import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.entities.activity.BaseHubEntity;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@EntityInitFullyFromJsonFieldInCursor
public class FileCommentEntity extends BaseHubEntity implements Serializable {
    public static final long serialVersionUID = -879925769525346990L;
    public static final String TAG = FileCommentEntity.class.getSimpleName();
    public static final String TABLE_NAME = "FileComment";
    /**
     * AUTHORITY comes from a supertype; the URI is built from it and the table name.
     */
    public static final Uri CONTENT_URI = BaseEntity.formUri(TABLE_NAME, AUTHORITY);

    /**
     * Most names carry the file_comment__ prefix; VERSION_ID and ACTIONS do not.
     */
    public static class COLUMNS extends BaseNovaModel.COLUMNS {
        public static final String FILE_URN = "file_comment__fileUrn";
        public static final String CREATED_MS = "file_comment__createdMs";
        //indicates if comment is synced or not
        public static final String IS_SYNCING = "file_comment__IS_SYNCING";
        public static final String IS_FAILED = "file_comment__IS_FAILED";
        public static final String STATUS = "file_comment__status";
        public static final String INDEX = "file_comment__index";
        public static final String MESSAGE = "file_comment__message";
        public static final String FILE_ID = "file_comment__fileId";
        /**
         * The versionId field binds to this same literal rather than to the constant.
         */
        public static final String VERSION_ID = "version_id";
        public static final String SHEET_GUID = "file_comment__sheetGuid";
        public static final String ACTIONS = "actions";
        public static final String ACTIONS_JSON = "file_comment__ACTIONS_JSON";
        public static final String JSON_ALL = "file_comment__JSON_ALL";
        public static final String IS_BLOCKED = "file_comment__IS_BLOCKED";
        public static final String OBJECT_INFO_TYPE = "file_comment__object_info_type";
    }

    /**
     * In the local-create constructor this value also becomes the id.
     */
    @DbBinder(dbName = COLUMNS.CREATED_MS)
    @JsonProperty("created_ms")
    public Long createdMs;
    /**
     * Not read straight from JSON; setVersionId fills it from the file_info object.
     */
    @DbBinder(dbName = "version_id")
    @JsonIgnore
    public String versionId;
    @DbBinder(dbName = COLUMNS.FILE_ID)
    @JsonIgnore
    public String fileId;
    @DbBinder(dbName = COLUMNS.STATUS)
    @JsonProperty("status")
    public Integer status;
    @DbBinder(dbName = COLUMNS.INDEX)
    @JsonProperty("index")
    public Integer index;
    @DbBinder(dbName = COLUMNS.MESSAGE)
    @JsonProperty("message")
    public String message;
    @DbBinder(dbName = COLUMNS.SHEET_GUID)
    @JsonProperty("sheet_guid")
    public String sheetGuid;
    /**
     * Holds the local SVG path for comments made on the device, otherwise the server's markup_svg
     * value.
     */
    @JsonProperty("markup_svg")
    // TODO: check if it can be changed to downloadMarkupData.url
    public String markupSvgPath;
    /**
     * True for comments built with the local-create constructor; false by default for parsed ones.
     */
    @DbBinder(dbName = COLUMNS.IS_SYNCING)
    @JsonIgnore
    public boolean isSyncing;
    @DbBinder(dbName = COLUMNS.IS_FAILED)
    @JsonIgnore
    public boolean isFailed;
    @DbBinder(dbName = COLUMNS.IS_BLOCKED)
    @JsonIgnore
    public boolean isBlocked = false;
    /**
     * Neither serialized nor bound to a column, so it is Regular after every parse or cursor read.
     */
    @JsonIgnore
    public CommentAdapterType commentAdapterType = CommentAdapterType.Regular;

    public FileCommentEntity() {
    }

    /**
     * Builds a comment made on the device: the id is createdMs as a string (42L gives "42"), and
     * isSyncing is set. The list arguments replace the empty defaults and may be null; the helpers
     * below null-check them.
     */
    public FileCommentEntity(long createdMs, OxygenUser oxygenUser, String fileId, String versionId, String comment, String sheetGUid, String cameraJson, String svgPathAtLocalStorage, String screenshotPathAtLocalStorage, List<FileCommentObjectInfo> fileCommentObjectInfo, List<FileCommentPointInfo> fileCommentPointInfo) {
        this.createdMs = createdMs;
        this.id = String.valueOf(createdMs);
        this.oxygenUser = oxygenUser;
        this.fileId = fileId;
        this.versionId = versionId;
        this.message = comment;
        this.sheetGuid = sheetGUid;
        this.cameraJson = cameraJson;
        this.markupSvgPath = svgPathAtLocalStorage;
        this.markupScreenshotPath = screenshotPathAtLocalStorage;
        this.fileCommentObjectInfo = fileCommentObjectInfo;
        this.fileCommentPointInfo = fileCommentPointInfo;
        this.isSyncing = true;
    }

    @Override
    public Uri contentUri() {
        return CONTENT_URI;
    }

    @Override
    public String tableName() {
        return TABLE_NAME;
    }

    //this is the type of the adapter: different in case the adapter is used in a comment adapter  or header adapter.
    public enum CommentAdapterType {
        Header, Regular
    }

    /**
     * Non-null primary key column; it comes from the server's id or, for local comments, from
     * createdMs.
     */
    @DbPrimaryKey
    @DbBinder(dbName = "_id", isNullable = false)
    @JsonProperty("id")
    public String id;

    @JsonProperty("oxygen_user")
    public OxygenUser oxygenUser;
    @JsonProperty("attachments")
    public List<Attachment> attachments = new ArrayList<Attachment>();
    @JsonProperty("cutplanes")
    public List<CutPlane> cutPlanes = new ArrayList<CutPlane>();

    @JsonProperty("object_info")
    public List<FileCommentObjectInfo> fileCommentObjectInfo = new ArrayList<FileCommentObjectInfo>();
    @JsonProperty("point_info")
    public List<FileCommentPointInfo> fileCommentPointInfo = new ArrayList<FileCommentPointInfo>();
    /**
     * Replies use the same type, so each reply can carry its own nested replies.
     */
    @JsonProperty("comments")
    public List<FileCommentEntity> replies = new ArrayList<FileCommentEntity>();
    /**
     * Its presence alone makes isMarkupComment and containsMarkup true.
     */
    @JsonProperty("download_markup_data")
    public DownloadMarkupData downloadMarkupData;

    @JsonProperty("markup_screenshot")
    // TODO: check if it can be changed to attachments[0].url
    public String markupScreenshotPath;

    /**
     * Raw actions JSON kept in its own column so NovaActions can be rebuilt from it.
     */
    @DbBinder(dbName = COLUMNS.ACTIONS_JSON)
    @JsonIgnore
    public String actionsJson;

    //json with everything except for actions
    @DbBinder(dbName = COLUMNS.JSON_ALL)
    @JsonIgnore
    @EntityParseThisJsonField
    public String contentJsonAll;


    //
    // helper fields
    //

    @JsonIgnore
    public NovaActions novaActions;

    /**
     * Camera node as JSON text, set by setCamera when parsing or by the constructor.
     */
    public String cameraJson;


    //
    // POJO mappers
    //

    @JsonSetter("actions")
    public void setActions(JsonNode jsonNode) {
        // toString gives the node's JSON text; an already built novaActions is not reset here and
        // keeps the earlier actions.
        this.actionsJson = jsonNode.toString();
    }

    public NovaActions getNovaActions() {
        // Built once from actionsJson and cached; OnInitiatingFromCursor replaces the cached
        // wrapper.
        if (null == novaActions) {
            novaActions = new NovaActions(actionsJson);
        }

        return novaActions;
    }

    @JsonSetter("camera")
    public void setCamera(com.fasterxml.jackson.databind.JsonNode camera) {
        // A null camera keeps the previous value rather than clearing it.
        if (camera != null) {
            this.cameraJson = camera.toString();
        }
    }

    @JsonSetter("file_info")
    public void setVersionId(com.fasterxml.jackson.databind.JsonNode fileInfo) {
        // Expects file_info to carry version_id; only that key is kept, the rest of the object is
        // dropped.
        this.versionId = fileInfo.get("version_id").textValue();
    }

    public boolean isMarkupComment() {
        return downloadMarkupData != null;
    }

    public boolean isImageAttachmentCommentWithoutMessage() {
        // Example: null message, a non-null first attachment and no downloadMarkupData give true;
        // any text or markup gives false.
        return TextUtils.isEmpty(message) && containsAttachments() && !containsMarkup();
    }

    public boolean isSectionComment() {
        // One cut plane or more is enough to count as a section comment.
        return cutPlanes != null && cutPlanes.size() > 0;
    }

    //
    // models stuff
    //

    @Override
    public void OnInitiatingFromCursor() {
        super.OnInitiatingFromCursor();

        // Rebuilt on every cursor read, replacing any wrapper cached by getNovaActions.
        novaActions = new NovaActions(actionsJson);

        // storageUrl appends commentId to the SVG folder path, so this must happen before the
        // markup's local path is first asked for.
        if(downloadMarkupData != null){
            //comment id is not part of the json so we fill it manually
            downloadMarkupData.commentId = this.id;
        }
    }

    //
    // public helpers
    //

    public NovaActions.NovaAuthType getAuthTypeEnum() {
        // Only the first attachment's auth type counts; with no usable attachment the result is
        // null.
        if (getAttachment() != null)
            return NovaActions.NovaAuthType.getAuthType(getAttachment().authType);
        return null;
    }

    public boolean containsAttachments(){
        // Only the first element is checked: a list whose first entry is null counts as empty even
        // if later entries are set.
        return (attachments != null && attachments.size()>0 && attachments.get(0) != null);
    }

    public Attachment getAttachment(){
        if(containsAttachments())
            return attachments.get(0);
        return null;
    }

    public NovaActions.NovaSingleAction getDeleteCommentAction() {
        // Null when the actions hold no deleteCommentViewer entry; canDelete relies on that.
        return getNovaActions().getActionByActionName(NovaActions.NovaActionsEnum.deleteCommentViewer);
    }

    public NovaActions.NovaSingleAction getReplyOnCommentAction() {
        return getNovaActions().getActionByActionName(NovaActions.NovaActionsEnum.postReplyViewer);
    }

    public boolean canDelete() {
        return getDeleteCommentAction() != null;
    }

    public boolean canReply() {
        return getReplyOnCommentAction() != null;
    }

    public boolean hasActions() {
        // Only the delete action counts; a reply-only comment reports no actions.
        return canDelete();
    }

    public boolean containsMarkup() {
        return null != downloadMarkupData;
    }

    @JsonIgnore
    public FileCommentObjectInfo getExternalObjectsToTranslate() {
        // external object info is returned only when there is no lmv object info
        FileCommentObjectInfo externalOI = getObjectInfo(FileCommentObjectInfo.CommentObjectTypeEnum.ID_TYPE_EXTERNAL, FileCommentObjectInfo.TYPE_OBJECT);
        // Example: an external TYPE_OBJECT entry alone returns that entry; if an LMV TYPE_OBJECT
        // entry is also present, null is returned.
        FileCommentObjectInfo lmvOI = getObjectInfo(FileCommentObjectInfo.CommentObjectTypeEnum.ID_TYPE_LMV, FileCommentObjectInfo.TYPE_OBJECT);
        if (null != externalOI && null == lmvOI)
        {
            return externalOI;
        }
        return null;
    }

    @JsonIgnore
    public boolean hasLmvPart() {
        // checks only the first object info: type TYPE_OBJECT, with id type lmv, and at least one id.
        return fileCommentObjectInfo != null && fileCommentObjectInfo.size() > 0 &&
                fileCommentObjectInfo.get(0).type != null &&
                fileCommentObjectInfo.get(0).type == FileCommentObjectInfo.TYPE_OBJECT &&
                fileCommentObjectInfo.get(0).isObjectTypeLmv() &&
                fileCommentObjectInfo.get(0).id != null &&
                fileCommentObjectInfo.get(0).id.size() > 0;
    }

    @JsonIgnore
    public boolean hasPoint(){
        // Like hasLmvPart, only the first point info is looked at; it needs at least one id.
        return fileCommentPointInfo != null && fileCommentPointInfo.size() > 0 &&
                fileCommentPointInfo.get(0).id != null &&
                fileCommentPointInfo.get(0).id.size() > 0;
    }

    @JsonIgnore
    public FileCommentObjectInfo getObjectInfo(FileCommentObjectInfo.CommentObjectTypeEnum commentObjectType, int type) {
        // Returns the first match in list order; the id type is compared through the enum's
        // numeric code.
        if (fileCommentObjectInfo != null && fileCommentObjectInfo.size() > 0) {
            for (FileCommentObjectInfo oi : fileCommentObjectInfo) {
                if (oi.objectIdType == commentObjectType.code && oi.type == type) {
                    return oi;
                }
            }
        }
        return null;
    }

    @JsonIgnore
    public List<FileCommentObjectInfo> getObjectInfo(FileCommentObjectInfo.CommentObjectTypeEnum commentObjectType) {
        // Always returns a new list, empty when nothing matches, never null.
        List<FileCommentObjectInfo> foundObjectInfo = new ArrayList<FileCommentObjectInfo>();

        if (fileCommentObjectInfo != null && fileCommentObjectInfo.size() > 0) {
            for (FileCommentObjectInfo oi : fileCommentObjectInfo) {
                if (oi.objectIdType == commentObjectType.code) {
                    foundObjectInfo.add(oi);
                }
            }
        }
        return foundObjectInfo;
    }

    public boolean isExploded() {
        if (fileCommentObjectInfo != null) {
            for (FileCommentObjectInfo oi : fileCommentObjectInfo) {
                // Null entries and null scales are skipped; one non-zero scale anywhere makes the
                // comment exploded.
                if (oi!=null && oi.explodeScale!=null && oi.explodeScale!= 0) return true;
            }
        }
        return false;
    }
}
