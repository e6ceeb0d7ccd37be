/*
 * Holds one comment on an activity as a row of the ActivityComments table under the shared hub
 * authority. The owner, content and date_ms values come from JSON. The upload flags are local
 * state only: they are stored in the database and skipped by Jackson. activityId ties the row to
 * its parent activity, and ownerEntity carries the owner's user info in memory only, since it has
 * no column.
 */
package com.evrinex.sdk.model.entities.activity;

import android.net.Uri;

import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.model.entities.BaseNovaModel;
import com.evrinex.sdk.model.entities.UserInfoEntity;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ActivityCommentsEntity extends BaseNovaModel {
    public static final String TABLE_NAME = "ActivityComments";
    public static final Uri CONTENT_URI = BaseEntity.formUri(TABLE_NAME, BaseHubEntity.AUTHORITY);


    /**
     * Local flag for a failed upload; it is ignored by Jackson, so server JSON never sets or sends
     * it.
     */
    @JsonIgnore
    @DbBinder(dbName = COLUMNS.DID_UPLOAD_FAILED)
    public boolean didUploadFailed;

    /**
     * Local flag kept in the database while the comment syncs; it is also ignored by Jackson.
     */
    @JsonIgnore
    @DbBinder(dbName = COLUMNS.IS_SYNCING)
    public boolean isSyncing;

    @JsonProperty("owner")
    @DbBinder(dbName = COLUMNS.OWNER_ID)
    public String ownerId;

    @JsonProperty("content")
    @DbBinder(dbName = COLUMNS.CONTENT)
    public String content;

    /**
     * Kept as a string exactly as it arrives in JSON, not as a number.
     */
    @JsonProperty("date_ms")
    @DbBinder(dbName = COLUMNS.DATE_MS)
    public String dateMs;

    /**
     * Has no JSON property annotation and is bound only to the comments__ACTIVITY_ID column.
     */
    @DbBinder(dbName = COLUMNS.ACTIVITY_ID)
    public String activityId;

    public UserInfoEntity ownerEntity;


    @Override
    public String tableName() {
        return TABLE_NAME;
    }

    @Override
    public Uri contentUri() {
        return CONTENT_URI;
    }


    public static class COLUMNS extends BaseNovaModel.COLUMNS {
        public static final String OWNER_ID = "comments__OWNER_ID";
        public static final String CONTENT= "comments__CONTENT";
        public static final String DATE_MS= "comments__DATA_MS";
        public static final String ACTIVITY_ID="comments__ACTIVITY_ID";
        public static final String IS_SYNCING = "IS_SYNCING";
        public static final String DID_UPLOAD_FAILED = "DID_UPLOAD_FAILED";
    }
}
