/*
 * Holds one wiki page as a row of the WikiEntity table under the hub authority. Title, owner,
 * project, timestamps and counts map both to JSON keys and to columns. The actions object arrives
 * as nested JSON and is kept as text by setActions. getNovaActions parses it once and caches the
 * result, and getAction and getContentAction look actions up through that cache. ownerEntity
 * carries the owner's user info in memory only.
 */
package com.evrinex.sdk.model.entities.activity;

import android.net.Uri;

import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.helpers.model.db.DbForeignKey;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.model.entities.BaseNovaModel;
import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.entities.UserInfoEntity;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;

public class WikiEntity extends BaseNovaModel implements Serializable {
    public static final String TABLE_NAME = "WikiEntity";
    public static final Uri CONTENT_URI = BaseEntity.formUri(TABLE_NAME, BaseHubEntity.AUTHORITY);
    public static final long serialVersionUID = 3010753208281835273L;

    @DbBinder(dbName = COLUMNS.TITLE)
    @JsonProperty("title")
    public String title;

    /**
     * Links to the UserInfoEntity table through its UserInfoEntity__id column.
     */
    @DbBinder(dbName = COLUMNS.OWNER_ID)
    @DbForeignKey(dbColumnName = "UserInfoEntity__id", dbTableName = "UserInfoEntity")
    @JsonProperty("owner")
    public String ownerId;

    @DbBinder(dbName = COLUMNS.IN_PROJECT)
    @JsonProperty("in_project")
    public String inProjectId;

    @DbBinder(dbName = COLUMNS.CREATED_MS)
    @JsonProperty("created_ms")
    public long createdMs;

    @DbBinder(dbName =COLUMNS.MODIFIED_MS)
    @JsonProperty("modified_ms")
    public long modifiedMs;

    /**
     * Boxed, so a count missing from JSON stays null, while numOfLikes below falls back to 0.
     */
    @DbBinder(dbName = COLUMNS.NUM_OF_COMMENTS)
    @JsonProperty("num_of_comments")
    public Integer numOfComments;

    @DbBinder(dbName = COLUMNS.NUM_OF_LIKES)
    @JsonProperty("num_of_likes")
    public int numOfLikes;

    /**
     * Actions as JSON text, written only by setActions; ignored by Jackson in both directions.
     */
    @DbBinder(dbName = COLUMNS.ACTIONS_JSON)
    @JsonIgnore
    public String actionsJson;

    public UserInfoEntity ownerEntity;


    /**
     * Parsed cache of actionsJson; it is not rebuilt when setActions stores new JSON.
     */
    @JsonIgnore
    public NovaActions novaActions;

    /**
     * Every lookup goes through the lazily built cache, so the first call parses actionsJson.
     */
    public NovaActions.NovaSingleAction getAction(NovaActions.NovaActionsEnum actionName){
        return getNovaActions().getActionByActionName(actionName);
    }

    public NovaActions.NovaSingleAction getContentAction(){
        return getAction(NovaActions.NovaActionsEnum.content);
    }

    /**
     * Builds the cache from whatever actionsJson holds at the first call, including null.
     */
    public NovaActions getNovaActions() {
        if (novaActions == null) {
            novaActions = new NovaActions(this.actionsJson);
        }
        return novaActions;
    }

    @JsonSetter("actions")
    public void setActions(JsonNode actions){
        this.actionsJson = actions.toString();
    }


    @Override
    public String tableName() {
        return TABLE_NAME;
    }

    @Override
    public Uri contentUri() {
        return CONTENT_URI;
    }


    /**
     * Extends the hub column set, so HUB_ID is also among these names. ACTIONS is the JSON key and
     * ACTIONS_JSON the column that stores its text.
     */
    public static class COLUMNS extends BaseHubEntity.COLUMNS {
        public static final String TITLE = "title";
        public static final String OWNER_ID = "wiki__owner_id";
        public static final String IN_PROJECT = "in_project";
        public static final String CREATED_MS = "wiki__created";
        public static final String MODIFIED_MS = "wiki__modified_ms";
        public static final String NUM_OF_COMMENTS = "wiki__num_of_comments";
        public static final String NUM_OF_LIKES = "wiki__num_of_likes";
        public static final String ACTIONS = "actions";
        public static final String ACTIONS_JSON = "actions_json";
    }
}
