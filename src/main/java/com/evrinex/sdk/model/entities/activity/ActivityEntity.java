/*
 * Abstract base for activity feed items in the Activities table. Jackson picks the concrete
 * subclass from the JSON type property. The nested actions and permissions objects are kept as raw
 * JSON strings and parsed lazily into NovaActions and NovaPermissions on first use. When a row is
 * loaded from a cursor, OnInitiatingFromCursor parses the stored comments JSON through one shared
 * mapper and builds the actions. Before a freshly fetched copy is written, savePreviousData copies
 * local-only fields over from the stored row.
 */
package com.evrinex.sdk.model.entities.activity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.helpers.model.db.DbForeignKey;
import com.evrinex.helpers.model.db.DbPrimaryKey;
import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.model.entities.EntityInitFullyFromJsonFieldInCursor;
import com.evrinex.helpers.model.entities.EntityParseThisJsonField;
import com.evrinex.sdk.model.entities.BaseNovaModel;
import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.entities.NovaPermissions;
import com.evrinex.sdk.model.entities.UploadStatus;
import com.evrinex.sdk.model.entities.UserInfoEntity;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.download.AppUtils;
import app.res.ResourceIds2;

import java.io.IOException;
import java.io.Serializable;

/**
 * Codes "2" and "6" both deserialize to FileAct, which picks between them in getEntityType from
 * numOfFiles. A type value with no mapping deserializes to DummyAct through defaultImpl.
 */
@JsonSubTypes(value = {
        @JsonSubTypes.Type(name = ActivityEntity.ACTIVITY_TYPE_MESSAGE, value = MessageAct.class)
        , @JsonSubTypes.Type(name = ActivityEntity.ACTIVITY_TYPE_LINK, value = LinkAct.class)
        , @JsonSubTypes.Type(name = ActivityEntity.ACTIVITY_TYPE_FILE, value = FileAct.class)
        , @JsonSubTypes.Type(name = ActivityEntity.ACTIVITY_TYPE_MULTI_FILE, value = FileAct.class)
        , @JsonSubTypes.Type(name = ActivityEntity.ACTIVITY_TYPE_EVENT, value = EventAct.class)
        , @JsonSubTypes.Type(name = ActivityEntity.ACTIVITY_TYPE_UPDATE, value = UpdateAct.class)
        , @JsonSubTypes.Type(name = ActivityEntity.ACTIVITY_TYPE_WIKI, value = WikiAct.class)
})
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, defaultImpl = DummyAct.class, include = JsonTypeInfo.As.PROPERTY, property = ActivityEntity.TYPE_FIELD_NAME)
@EntityInitFullyFromJsonFieldInCursor
public abstract class ActivityEntity extends BaseHubEntity implements Serializable {

    public static final long serialVersionUID = -8799231639525346990L;
    // Type codes are strings because they are compared with the JSON type property. "99" has no
    // JSON mapping and is only returned by DummyAct.
    public static final String ACTIVITY_TYPE_MESSAGE = "0";
    public static final String ACTIVITY_TYPE_LINK = "1";
    public static final String ACTIVITY_TYPE_FILE = "2";
    public static final String ACTIVITY_TYPE_EVENT = "3";
    public static final String ACTIVITY_TYPE_UPDATE = "4";
    public static final String ACTIVITY_TYPE_WIKI = "5";
    public static final String ACTIVITY_TYPE_MULTI_FILE = "6";
    public static final String ACTIVITY_TYPE_DUMMY = "99";
    public static final String TYPE_FIELD_NAME = "type";
    public static final String TABLE_NAME = "Activities";
    public static final Uri CONTENT_URI = BaseEntity.formUri(TABLE_NAME, BaseHubEntity.AUTHORITY);
    // Shared by every instance and null until the first cursor load creates it.
    public static ObjectMapper sJsonMapper;
    // Parsed cache of actionsJson, built by getNovaActions; ignored by Jackson.
    @JsonIgnore
    public NovaActions novaActions;
    // Parsed cache of permissionsJson, built on the first hasPermission call.
    @JsonIgnore
    public NovaPermissions novaPermissions;

    public UserInfoEntity ownerEntity;

    // Stored as the non-null "_id" column; together with the hubId key from BaseHubEntity it forms
    // the row key.
    @DbBinder(dbName = "_id", isNullable = false)
    @DbPrimaryKey
    public String id;

    @DbBinder(dbName = COLUMNS.ACTIONS_JSON)
    @JsonIgnore
    public String actionsJson;

    @DbBinder(dbName = COLUMNS.PERMISSIONS_JSON)
    @JsonIgnore
    public String permissionsJson;

    @JsonProperty("owner")
    @DbBinder(dbName = COLUMNS.OWNER_ID)
    @DbForeignKey(dbColumnName = "UserInfoEntity__id", dbTableName = "UserInfoEntity")
    public String ownerId;

    @JsonProperty("created_ms")
    @DbBinder(dbName = COLUMNS.CREATED_MS)
    public long createdMs;

    @JsonProperty("modified_ms")
    @DbBinder(dbName = COLUMNS.MODIFIED_MS)
    public long modifiedMs;

    // Boxed so a missing JSON value stays null; savePreviousData treats null or 0 as missing.
    @JsonProperty("sort_time_ms")
    @DbBinder(dbName = COLUMNS.SORT_TIME_MS)
    public Long sortTimeMs;

    @JsonProperty("num_of_comments")
    @DbBinder(dbName = COLUMNS.NUM_OF_COMMENTS)
    public Integer numOfComments;

    @JsonProperty("subject")
    @DbBinder(dbName = COLUMNS.SUBJECT)
    public String subject;

    @DbBinder(dbName = COLUMNS.TYPE)
    public String typeInDb;

    @DbBinder(dbName = COLUMNS.FILE_ACTIVITY_DESCRIPTION)
    public String description;

    // Local-only context of the fetch; ignored by Jackson and carried over from the stored row by
    // savePreviousData.
    @DbBinder(dbName = COLUMNS.FETCHED_FOR_PROJECT_ID)
    @JsonIgnore
    public String fetchedForProjectId;

    @DbBinder(dbName = COLUMNS.FETCHED_FOR_USER_ID)
    @JsonIgnore
    public String fetchedForUserId;

    // Comments as stored JSON text; OnInitiatingFromCursor parses it into comments.
    @DbBinder(dbName = COLUMNS.COMMENTS_JSON)
    public String rawCommentsJson;

    // Marked as the JSON field to parse when the entity is built from a cursor; ignored by Jackson
    // itself.
    @DbBinder(dbName = COLUMNS.JSON_ALL)
    @EntityParseThisJsonField
    @JsonIgnore
    public String contentJsonAll;

    // Filled from the "comments" JSON key, while comments below is filled only on the cursor path.
    @JsonProperty("comments")
    public BaseApiEntitiesList<ActivityCommentsEntity> commentsFullStructure;

    @JsonIgnore
    public BaseApiEntitiesList<ActivityCommentsEntity> comments;

    // Defaults to NONE, which isSuccessfulStatus counts as success, so a newly created activity
    // counts as successful.
    @DbBinder(dbName = COLUMNS.UPLOAD_STATUS)
    @JsonIgnore
    public Integer uploadStatus = UploadStatus.NONE.getStatusCode();

    @Override
    public String tableName() {
        return TABLE_NAME;
    }

    @Override
    public Uri contentUri() {
        return CONTENT_URI;
    }

    // Stores the nested actions object as JSON text for the actions_json column. It does not reset
    // novaActions, so an already built cache stays in use.
    @JsonSetter("actions")
    public void setActions(JsonNode actions) {
        this.actionsJson = actions.toString();
    }

    // The JSON key is the capitalized "Permissions"; the value is kept as text for the
    // Permissions_json column.
    @JsonSetter("Permissions")
    public void setPermissions(JsonNode permissions) {
        this.permissionsJson = permissions.toString();
    }

    @Override
    public void OnInitiatingFromCursor() {
        super.OnInitiatingFromCursor();

        if (sJsonMapper == null) {
            // Created once and shared by all instances.
            sJsonMapper = new ObjectMapper(null, null, null);
            // Unknown comment fields are skipped rather than failing the whole parse.
            sJsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // Lets a single comment object be read where a list is expected.
            sJsonMapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
        }

        // If parsing throws, the exception is only printed and comments keeps its earlier value,
        // so callers must allow for a null list.
        if (rawCommentsJson != null) {
            try {
                comments = sJsonMapper.readValue(rawCommentsJson, new TypeReference<BaseApiEntitiesList<ActivityCommentsEntity>>() {
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Builds the actions cache while loading, so later canLike and canComment calls reuse it.
        getNovaActions();

    }

    /**
     * save previous data from DB.
     *
     * @param contentResolver resolver used to read the stored row
     * @param didUpdate whether to keep the stored modified time
     */
    public void savePreviousData(ContentResolver contentResolver, boolean didUpdate) {
        // Reads only the four columns that can be carried over into this object.
        String[] projection = new String[]{COLUMNS.FETCHED_FOR_PROJECT_ID, COLUMNS.FETCHED_FOR_USER_ID, COLUMNS.MODIFIED_MS, COLUMNS.SORT_TIME_MS};
        // Matches on _id alone, not hub_id, so if several rows share the id, the first row
        // returned is used.
        String selection = "Activities._id = ?";
        String[] args = new String[]{id};
        Cursor activitiesCursor = null;
        try {
            activitiesCursor = contentResolver.query(CONTENT_URI, projection, selection, args, null);
            if (activitiesCursor != null && activitiesCursor.moveToFirst()) {
                String previousProjectId = activitiesCursor.getString(activitiesCursor.getColumnIndex(COLUMNS.FETCHED_FOR_PROJECT_ID));
                String previousUserId = activitiesCursor.getString(activitiesCursor.getColumnIndex(COLUMNS.FETCHED_FOR_USER_ID));
                long previousModifyDate = activitiesCursor.getLong(activitiesCursor.getColumnIndex(COLUMNS.MODIFIED_MS));
                long previousSortTime = activitiesCursor.getLong(activitiesCursor.getColumnIndex(COLUMNS.SORT_TIME_MS));

                // The user id is kept only when the stored one is non-empty, while the project id
                // below is kept whenever it is non-null, even if it is empty.
                if (!TextUtils.isEmpty(previousUserId)) {
                    this.fetchedForUserId = previousUserId;
                }

                if (previousProjectId != null) {
                    this.fetchedForProjectId = previousProjectId;
                }

                // The stored modification time wins only on an update and when it is non-zero.
                // Example: didUpdate true, stored 5000, incoming 9000, so modifiedMs becomes 5000.
                if (previousModifyDate != 0 && didUpdate) {
                    modifiedMs = previousModifyDate;
                }

                // Keep the stored sort time when the new object has none.
                if (this.sortTimeMs == null || this.sortTimeMs == 0) {
                    this.sortTimeMs = previousSortTime;
                }
            }
        } finally {
            // Runs even if the query or a read throws.
            AppUtils.closeCursor(activitiesCursor);
        }
    }

    /**
     *
     * @return is the entity is in regular success state.
     */
    public boolean isSuccessfulStatus() {
        // Only COMPLETED and NONE count as success; any other upload code returns false.
        return uploadStatus == UploadStatus.COMPLETED.getStatusCode() ||
               uploadStatus == UploadStatus.NONE.getStatusCode();
    }

    /**
     * get the matching resource id for analytics.
     */
    @JsonIgnore
    public int getAnaltyicsActivityTypeId() {

        // Switches on the subclass's type code, so a FileAct maps to single or multiple depending
        // on numOfFiles.
        switch (getEntityType()) {

            case ACTIVITY_TYPE_MESSAGE:
                return ResourceIds2.analytics_value_activity_type_message;
            case ACTIVITY_TYPE_LINK:
                return ResourceIds2.analytics_value_activity_type_link;
            case ACTIVITY_TYPE_FILE:
                return ResourceIds2.analytics_value_activity_type_file;
            case ACTIVITY_TYPE_MULTI_FILE:
                return ResourceIds2.analytics_value_activity_type_multiple;
            case ACTIVITY_TYPE_EVENT:
                return ResourceIds2.analytics_value_activity_type_event;
            case ACTIVITY_TYPE_UPDATE:
                return ResourceIds2.analytics_value_activity_type_update;
            case ACTIVITY_TYPE_WIKI:
                return ResourceIds2.analytics_value_activity_type_wiki;
        }
        // Reached for DummyAct's "99" or any code without an analytics resource.
        return 0;
    }

    @JsonIgnore
    abstract public String getEntityType();

    // Default is clickable; DummyAct and UpdateAct return false, and FileAct adds its own
    // conditions.
    public boolean isClickable() {
        return true;
    }

    public boolean canLike() {
        return getNovaActions().isActionAvailable(NovaActions.NovaActionsEnum.like);
    }

    // Ability to comment comes from the presence of the postCommentActivity action, not from
    // permissions.
    public boolean canComment() {
        return getPostCommentAction() != null;
    }

    public NovaActions.NovaSingleAction getPostCommentAction() {
        return getNovaActions().getActionByActionName(NovaActions.NovaActionsEnum.postCommentActivity);
    }

    public NovaActions.NovaSingleAction getSelfAction() {
        return getNovaActions().getActionByActionName(NovaActions.NovaActionsEnum.selfActivity);
    }

    // Parses actionsJson once and caches the result; later calls return the same object even if
    // actionsJson changes.
    public NovaActions getNovaActions() {
        if (novaActions == null) {
            novaActions = new NovaActions(this.actionsJson);
        }
        return novaActions;
    }

    // With no permissions JSON, every permission is denied; otherwise the parsed permissions are
    // cached on first use.
    public boolean hasPermission(NovaPermissions.NovaPermissionsEnum permissionName) {
        if (this.permissionsJson == null) {
            return false;
        }
        if (novaPermissions == null) {
            novaPermissions = new NovaPermissions(this.permissionsJson);
        }

        return novaPermissions.isPermissionAllowed(permissionName);
    }

    // ACTIONS and PERMISSIONS match the JSON keys read by the setters, while ACTIONS_JSON and
    // PERMISSIONS_JSON are the columns that store their text.
    public static class COLUMNS extends BaseNovaModel.COLUMNS {
        public static final String ACTIONS = "actions";
        public static final String PERMISSIONS_JSON = "Permissions_json";
        public static final String OWNER_ID = "activity__owner_id";
        public static final String PERMISSIONS = "Permissions";
        public static final String CREATED_MS = "activity__created";
        public static final String MODIFIED_MS = "activity__modified_ms";
        public static final String SORT_TIME_MS = "sort_time_ms";
        public static final String NUM_OF_COMMENTS = "activity__num_of_comments";
        public static final String UPLOAD_STATUS = "upload_status";
        public static final String SUBJECT = "activity__subject";
        public static final String TYPE = "activity__type";
        public static final String FILE_ACTIVITY_DESCRIPTION = "description";
        public static final String FETCHED_FOR_PROJECT_ID = "activity__FETCHED_FOR_PROJECT_ID";
        public static final String FETCHED_FOR_USER_ID = "activity__FETCHED_FOR_USER_ID";
        public static final String COMMENTS_JSON = "activity__comments_json";
        public static final String JSON_ALL = "activity__JSON_ALL";
        public static final String ACTIONS_JSON = "actions_json";

    }
}
