/*
 * Base entity adding a type, a name and a thumbnail to the hub model, plus a generic asynchronous
 * lookup by id. The thumbnail is kept in three forms: the raw JSON string stored in the database
 * column, the parsed DownloadFileData, and its url. Parsing is lazy, because rows loaded from the
 * database only fill the JSON string, and getThumbnail parses on first use. Jackson reads the
 * thumbnail object through setThumbnailJson and writes it through getThumbnailData, so the other
 * two forms are excluded from JSON.
 */
package com.evrinex.sdk.model.entities;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.model.responses.DownloadFileData;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;

import app.download.AppUtils;

import java.io.Serializable;

public abstract class BaseCommonEntity extends BaseNovaModel implements Serializable {

    /**
     * An id to version an instance of serializable class.
     */
    public static final long serialVersionUID = 1420148131163828281L;

    /**
     * Derived url of the parsed thumbnail data, or a value set directly through setThumbnail.
     */
    @JsonIgnore
    public String thumbnail;

    public static class COLUMNS extends BaseNovaModel.COLUMNS {
        public static final String TYPE = "type";

        public static final String NAME = "name";

        public static final String THUMBNAIL = "thumbnail";
    }

    @DbBinder(dbName = COLUMNS.TYPE)
    public Integer type;

    @DbBinder(dbName = COLUMNS.NAME)
    public String name;

    /**
     * The only persisted form of the thumbnail. It holds the JSON text of the thumbnail object
     * received from the server.
     */
    @JsonIgnore
    @DbBinder(dbName = COLUMNS.THUMBNAIL)
    public String thumbnailJson;

    @JsonIgnore
    public DownloadFileData thumbnailData;

    /**
     * A parse failure is printed and swallowed, leaving thumbnailData null and thumbnail
     * unchanged. Because thumbnailData stays null, every later getThumbnail call tries to parse
     * again.
     */
    private void setThumbnailData() {
        if (thumbnailJson != null) {
            try {
                thumbnailData = AppUtils.readValue(thumbnailJson, DownloadFileData.class);
                if (thumbnailData != null) {
                    thumbnail = thumbnailData.url;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getThumbnail() {
        // Parses only when JSON exists and has not yet been parsed, which is the case for entities
        // created from a cursor.
        if (thumbnailJson != null && thumbnailData == null) {
            setThumbnailData();
        }
        return thumbnail;
    }

    @JsonSetter("thumbnail")
    public void setThumbnailJson(JsonNode thumbnailJsonNode) {
        if (thumbnailJsonNode != null) {
            // JsonNode.toString yields the node's JSON text, which is what gets stored in the
            // column.
            thumbnailJson = thumbnailJsonNode.toString();
            setThumbnailData();
        }
    }

    @JsonProperty("thumbnail")
    public DownloadFileData getThumbnailData() {
        // Called for its parsing side effect, so serialization emits the parsed object even for
        // database-loaded entities.
        getThumbnail();
        return thumbnailData;
    }

    /**
     * Reads thumbnailData directly without triggering a parse, so for an entity built from a
     * cursor it returns null until getThumbnail or getThumbnailData has run.
     */
    public NovaActions.NovaAuthType getAuthTypeEnum() {
        NovaActions.NovaAuthType retAuthType = null;
        if (thumbnailData != null) {
            retAuthType = NovaActions.NovaAuthType.getAuthType(thumbnailData.authenticationType);
        }
        return retAuthType;
    }

    /**
     * Sets only the url; thumbnailJson and thumbnailData are left as they are.
     */
    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }


    /**
     * Subclasses supply the query in startQuery and the entity class to build. Results arrive in
     * onQueryComplete and are matched by token 281.
     */
    public static abstract class QueryEntityById<T extends BaseCommonEntity> extends AsyncQueryHandler {
        public static final int QUERY_ENTITY_BY_ID_TOKEN = 281;

        public String TAG = "QueryEntityById";

        public QueryEntityByIdListener mQueryEntityByIdListener;

        public abstract void startQuery(String entityId);

        public QueryEntityById(ContentResolver cr, QueryEntityByIdListener queryEntityByIdListener) {
            super(cr);
            mQueryEntityByIdListener = queryEntityByIdListener;
        }

        public abstract Class<T> getEntityClass();

        public interface QueryEntityByIdListener<T extends BaseCommonEntity> {
            void onQueryComplete(T entity);

            void onQueryFailed();
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {
                case QUERY_ENTITY_BY_ID_TOKEN: {
                    // With no listener there is nobody to notify, so the cursor is just closed.
                    if (mQueryEntityByIdListener == null) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        return;
                    }
                    if (cursor == null) {
                        mQueryEntityByIdListener.onQueryFailed();
                        return;
                    }
                    if (!cursor.moveToFirst()) {
                        final String logMesage = "Failed moving cursor to first " + DatabaseUtils.dumpCursorToString(cursor);
                        cursor.close();
                        mQueryEntityByIdListener.onQueryFailed();
                        return;
                    }
                    final T entity = BaseEntity.createFromCursor(getEntityClass(), cursor);
                    // The cursor is closed before the listener runs, so the listener only ever
                    // receives the built entity.
                    cursor.close();
                    if (entity != null) {
                        mQueryEntityByIdListener.onQueryComplete(entity);
                    } else {
                        mQueryEntityByIdListener.onQueryFailed();
                    }
                    break;
                }
                default: {
                    if (cursor != null) {
                        cursor.close();
                    }
                    break;
                }
            }
        }
    }
}
