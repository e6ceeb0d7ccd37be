/*
 * Storage entity for folders, stored in the FolderEntity table. It exposes folder-specific actions
 * from the action list, looks up the drive root folder, and turns raw database codes into enums
 * after a cursor load. savePreviousLocalData copies local sync and upload state from the stored
 * row into a freshly received copy. QueryFolderById plugs folders into the generic asynchronous
 * lookup by id.
 */
package com.evrinex.sdk.model.entities;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.model.entities.activity.BaseHubEntity;

import app.download.AppUtils;

import java.io.Serializable;

public class FolderEntity extends StorageEntity implements Serializable {

    public static final long serialVersionUID = 5283779038742126629L;

    public static final String TABLE_NAME = "FolderEntity";
    public static final Uri CONTENT_URI = BaseEntity.formUri(TABLE_NAME, BaseHubEntity.AUTHORITY);

    public static class COLUMNS extends StorageEntity.COLUMNS {

    }

    @Override
    public NovaActions.NovaSingleAction getDeleteAction() {
        return getAction(NovaActions.NovaActionsEnum.deleteFolder);
    }

    public boolean canInviteToFolder() {
        // True when the inviteToFolder action lookup returns an action.
        return getAction(NovaActions.NovaActionsEnum.inviteToFolder, false) != null;
    }

    public NovaActions.NovaSingleAction getUploadFileAction() {
        return getAction(NovaActions.NovaActionsEnum.uploadFile);
    }

    public FolderEntity() {
        super();
        // Every folder created through this constructor starts with type 0.
        type = 0;
    }

    /**
     * Returns the first folder whose entity source is the Nitrogen code and whose parent is the
     * fixed root storage id, or null when there is none. The array named projection is actually
     * the selection arguments, and the cursor is closed in the finally block.
     */
    public static FolderEntity getDriveFolder(ContentResolver contentResolver) {
        FolderEntity folder = null;
        Cursor cursor = null;
        try {
            String query = "entity_source =? and parent =? ";
            String[] projection = {String.valueOf(StorageEntity.EntitySource.Nitrogen.getCode()), "A360_Android_root_storage_ID"};
            cursor = contentResolver.query(CONTENT_URI, null, query, projection, null);
            if (cursor != null && cursor.moveToFirst()) {
                folder = BaseEntity.createFromCursor(FolderEntity.class, cursor);
            }
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return folder;
    }

    @Override
    public void OnInitiatingFromCursor() {
        super.OnInitiatingFromCursor();
        setEntityFields();
    }

    public void setEntityFields() {
        // A null raw code leaves entitySource as it was.
        if (entitySourceRaw != null) {
            entitySource = StorageEntity.EntitySource.findByCode(entitySourceRaw);
        }
    }

    @Override
    public String tableName() {
        return TABLE_NAME;
    }

    @Override
    public Uri contentUri() {
        return CONTENT_URI;
    }

    public boolean isFolderLevelProject() {
        // Compares the raw community type code with the FolderLevel code, so a folder counts as a
        // folder-level project only on an exact match.
        return communityTypeRaw == ProjectEntity.CommunityType.FolderLevel.getCode();
    }

    /**
     * Used before a server copy overwrites the stored row, so that local state survives. The sync
     * and upload fields are always taken from the stored row. parent is taken only when this copy
     * has none and the stored one is non-empty, so a server copy with parent null keeps the stored
     * parent. It returns true only when a stored row with this id was found.
     */
    public boolean savePreviousLocalData(ContentResolver contentResolver) {
        boolean ret = false;
        final String[] projection = {
                "parent",
                "IS_SYNCING",
                "SYNCING_TYPE",
                "upload_status",
        };
        Cursor cursor = null;
        FolderEntity oldEntity = null;
        try {
            // Only these four columns are queried, so the other fields of oldEntity are not loaded
            // and are never copied.
            cursor = contentResolver.query(FolderEntity.CONTENT_URI, projection, "FolderEntity._id = ?", new String[]{id}, null);
            if (cursor != null && cursor.moveToFirst()) {
                oldEntity = BaseEntity.createFromCursor(FolderEntity.class, cursor);
                if (oldEntity != null) {
                    if (this.parent == null && !TextUtils.isEmpty(oldEntity.parent)) {
                        this.parent = oldEntity.parent;
                    }
                    this.isSyncing = oldEntity.isSyncing;
                    this.syncingType = oldEntity.syncingType;
                    this.uploadStatus = oldEntity.uploadStatus;
                    ret = true;
                }
            }
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return ret;
    }

    public static class QueryFolderById extends BaseCommonEntity.QueryEntityById<FolderEntity> {
        public QueryFolderById(ContentResolver contentResolver, BaseCommonEntity.QueryEntityById.QueryEntityByIdListener queryEntityByIdListener) {
            super(contentResolver, queryEntityByIdListener);
        }

        public String TAG = "QueryFolderById";

        @Override
        public void startQuery(String id) {
            // Queries StorageEntity.CONTENT_URI by _id rather than this class's own uri, and the
            // matching row is then built as a FolderEntity through getEntityClass.
            startQuery(QUERY_ENTITY_BY_ID_TOKEN, null, StorageEntity.CONTENT_URI, null, "_id =? ", new String[]{
                    id}, null);
        }

        @Override
        public Class<FolderEntity> getEntityClass() {
            return FolderEntity.class;
        }

    }
}
