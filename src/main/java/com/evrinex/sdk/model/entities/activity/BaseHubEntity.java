/*
 * Base for entities keyed by both their id and a hub id, with the hub_id column marked as part of
 * the primary key. queryEntityById loads one such entity by both keys. When no hub id is given, it
 * falls back to the plain id lookup in BaseEntity.
 */
package com.evrinex.sdk.model.entities.activity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.helpers.model.db.DbPrimaryKey;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.controller.content_provider.MainContentProvider;

import app.download.AppUtils;

import java.io.Serializable;

public abstract class BaseHubEntity extends BaseEntity implements Serializable {

    public static final String AUTHORITY = MainContentProvider.authority;

    @DbPrimaryKey
    @DbBinder(dbName = COLUMNS.HUB_ID)
    public String hubId;

    /**
     * Returns null when no row matches. When several rows match, only the first one is mapped.
     */
    public static <T> T queryEntityById(Class<T> clazz, Uri contentUri, ContentResolver contentResolver, String entityId, String hubId) {
        //if hubid not being used, use just _id.
        if (TextUtils.isEmpty(hubId)) {
            // A null or empty hubId means the hub key is not in use, so only _id is matched.
            return BaseEntity.queryEntityById(clazz, contentUri, contentResolver, entityId);
        }
        Cursor cursor = null;
        T toReturn = null;
        try{
            cursor = contentResolver.query(contentUri,null, "_id =? AND hub_id =? ",new String[]{entityId,hubId},null);
            if (cursor != null && cursor.moveToFirst()) {
                toReturn = createFromCursor(clazz,cursor);
            }
        }finally{
            // The cursor is closed even when mapping the row throws.
            AppUtils.closeCursor(cursor);
        }

        return toReturn;
    }

    public static class COLUMNS extends BaseEntity.COLUMNS {
        public static final String HUB_ID = "hub_id";
    }

}
