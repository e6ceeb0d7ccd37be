/*
 * Stores links between an external id and a numeric LMV id, together with the file and guid tied
 * to them, in the ExternalIdEntity table. The async lookups only start a query with token 1 on the
 * caller's AsyncQueryHandler, so results arrive in that handler's onQueryComplete and the caller
 * converts the rows. getLmvExternalDataSync instead queries on the calling thread and returns the
 * numeric id directly. toContentValues writes the same four columns the fields are bound to.
 */
package com.evrinex.sdk.model.entities;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.helpers.model.db.DbPrimaryKey;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.model.entities.activity.BaseHubEntity;

import app.download.AppUtils;

import java.util.ArrayList;

public class LmvExternalDataEntity extends BaseHubEntity {
    public static final String TABLE_NAME = "ExternalIdEntity";
    public static final Uri CONTENT_URI = BaseEntity.formUri(TABLE_NAME, BaseHubEntity.AUTHORITY);
    @DbBinder(dbName = COLUMNS.GUID)
    @DbPrimaryKey
    public String guid;
    @DbBinder(dbName = COLUMNS.EXTERNAL_ID)
    public String externalId;
    @DbPrimaryKey
    @DbBinder(isNullable = false, dbName = "_id")
    public Long id;
    @DbBinder(dbName = "file_id")
    @DbPrimaryKey
    public String modelUrl;

    public LmvExternalDataEntity() {
    }

    public static void getLmvFromExternal(AsyncQueryHandler asyncQueryHandler, String externalId) {
        asyncQueryHandler.startQuery(1, null, CONTENT_URI, null, "external_id = ? ", new String[]{externalId}, null);
    }

    public static void getExternalFromLmv(AsyncQueryHandler asyncQueryHandler, Long id) {
        asyncQueryHandler.startQuery(1, null, CONTENT_URI, null, "_id = ? ", new String[]{String.valueOf(id)}, null);
    }

    /**
     * Builds one OR clause per id with matching arguments, so [5, 9] gives "_id = ? OR _id = ? "
     * with args "5" and "9". The list must hold at least one id, because the first one is read
     * unconditionally.
     */
    public static void getExternalFromLmv(AsyncQueryHandler asyncQueryHandler, ArrayList<Long> idList) {
        StringBuilder sb = new StringBuilder();
        String[] selectionArgs = new String[idList.size()];
        sb.append("_id = ?");
        selectionArgs[0] = String.valueOf(idList.get(0));
        if (idList.size() > 1) {
            for (int i = 1; i < idList.size(); i++) {
                sb.append(" OR _id = ? ");
                selectionArgs[i] = String.valueOf(idList.get(i));
            }
        }
        asyncQueryHandler.startQuery(1, null, CONTENT_URI, null, sb.toString(), selectionArgs, null);
    }

    /**
     * Blocking lookup of the LMV id for an external id, using only the first matching row. Returns
     * null when no row matches, when the row cannot be built into an entity, or when its _id is
     * null. The cursor goes to AppUtils.closeCursor in the finally block, even on an early return.
     */
    public static Long getLmvExternalDataSync(ContentResolver contentResolver, String externalId) {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(CONTENT_URI, null, "external_id = ? ", new String[]{externalId}, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                LmvExternalDataEntity lmvExternalDataEntity = BaseEntity.createFromCursor(LmvExternalDataEntity.class, cursor);
                if (lmvExternalDataEntity == null) {
                    return null;
                }
                Long lmvId = lmvExternalDataEntity.id;
                if (lmvId == null) {
                    return null;
                }
                return lmvId;
            }
            return null;
        } finally {
            AppUtils.closeCursor(cursor);
        }
    }

    public LmvExternalDataEntity(Long id, String modelUrl, String guid, String externalId) {
        this.id = id;
        this.modelUrl = modelUrl;
        this.guid = guid;
        this.externalId = externalId;
    }

    @Override
    public Uri contentUri() {
        return CONTENT_URI;
    }

    @Override
    public String tableName() {
        return TABLE_NAME;
    }

    /**
     * Uses literal column names equal to the COLUMNS constants; null fields are put as null
     * values.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", this.id);
        contentValues.put("file_id", this.modelUrl);
        contentValues.put(COLUMNS.GUID, this.guid);
        contentValues.put(COLUMNS.EXTERNAL_ID, this.externalId);
        return contentValues;
    }

    public static class COLUMNS extends BaseEntity.COLUMNS {
        public static final String EXTERNAL_ID = "external_id";
        public static final String FILE_ID = "file_id";
        public static final String GUID = "guid";
        public static final String ID = "_id";
    }
}
