/*
 * Builds and looks up local records for a connected external storage site through a
 * ContentResolver. createExternalStorageFolder makes a synthetic Buzzsaw folder tied to the site
 * by externalSite. createExternalStorageEntity makes the site record itself. deleteSite removes
 * files, folders and the site record keyed by the same site string. Lookups read
 * ExternalStorageEntity by its EXTERNAL_STORAGE_ID column, either synchronously or through an
 * AsyncQueryHandler callback. isForceLoginBuzzsawNeeded combines a folder check with that lookup.
 */
package com.evrinex.sdk.controller.ExternalStorage;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.text.TextUtils;

import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.controller.service.account.ExternalLoginService;
import com.evrinex.sdk.model.entities.ExternalStorageEntity;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.LastModified;
import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ExternalStorageHelper {

    public static String TAG = ExternalStorageHelper.class.getSimpleName();

    /**
     * The folder id is the site followed by "*bu_0", so site "s1" gives "s1*bu_0". The parent is a
     * fixed root id, so the folder sits at the storage root.
     */
    public static FolderEntity createExternalStorageFolder(String externalSiteName, String site, String actionJson, long lastModified) {
        FolderEntity externalStorageSyntheticFolder = new FolderEntity();
        externalStorageSyntheticFolder.hubId = "ALL";
        externalStorageSyntheticFolder.id = site + "*" + "bu_0";
        externalStorageSyntheticFolder.name = externalSiteName;
        externalStorageSyntheticFolder.lastModified = new LastModified(lastModified);
        externalStorageSyntheticFolder.parent = "A360_Android_root_storage_ID";
        // storage_type is stored as the string "0", not as a number.
        externalStorageSyntheticFolder.storage_type = String.valueOf(0);
        externalStorageSyntheticFolder.entitySource = StorageEntity.EntitySource.Buzzsaw;
        // Both the enum and its raw code are set, so readers of either field see Buzzsaw.
        externalStorageSyntheticFolder.entitySourceRaw = StorageEntity.EntitySource.Buzzsaw.getCode();
        externalStorageSyntheticFolder.actionsJson = actionJson;
        externalStorageSyntheticFolder.externalSite = site;
        return externalStorageSyntheticFolder;
    }

    public static ExternalStorageEntity createExternalStorageEntity(String externalSiteName, String userName, String siteBaseUrl, String siteArtifactsUrl, String tokenAuth, ExternalLoginService.StorageType storageType) {
        ExternalStorageEntity externalEntity = new ExternalStorageEntity();
        externalEntity.hubId = "ALL";
        externalEntity.siteName = externalSiteName;
        externalEntity.userName = userName;
        externalEntity.baseUrl = siteBaseUrl;
        externalEntity.backendUrl = siteArtifactsUrl;
        // The id is the five values joined by dots. For example, site "S", user "u", base "b" and
        // backend "k" give "ALL.S.u.b.k". A null part appears as the text "null", following Java
        // string concatenation.
        externalEntity.storageId = externalEntity.hubId + "." + externalEntity.siteName + "." + externalEntity.userName + "." + externalEntity.baseUrl + "." + externalEntity.backendUrl;
        externalEntity.authToken = tokenAuth;
        // storageType must not be null, because its code is read directly.
        externalEntity.storageType = storageType.storageTypeCode;
        return externalEntity;
    }

    /**
     * Issues three separate deletes. Files and folders are matched on external_site and the site
     * row on EXTERNAL_STORAGE_ID, all with the same site string. The counts are only placed into a
     * local message.
     */
    public static void deleteSite(ContentResolver resolver, String externalSite) {
        int filesDelete = resolver.delete(FileEntity.CONTENT_URI, "external_site = ? ", new String[] {externalSite} );
        int foldersDelete = resolver.delete(FolderEntity.CONTENT_URI, "external_site = ? ", new String[] {externalSite} );
        int siteDelete = resolver.delete(ExternalStorageEntity.CONTENT_URI, "EXTERNAL_STORAGE_ID = ? ", new String[] {externalSite} );
        String msg = "Disconnect + " + externalSite + " delete " + siteDelete + " site, " + filesDelete + " files " + foldersDelete + " and folders" ;
    }

    public static String getExternalStorageAuthToken(ContentResolver resolver, String site) {
        // A null site returns null without querying. An empty site also ends as null, through the
        // isEmpty check in getExternalStorageDetails.
        if (site == null){
            return null;
        }
        ExternalStorageEntity externalStorage = getExternalStorageDetails(resolver,site);
        return externalStorage !=null ? externalStorage.authToken : null;
    }

    /**
     * Jackson maps the snake_case JSON keys onto these fields through the annotations.
     */
    public static class ServerDetails implements Serializable {
        @JsonProperty("server")
        public String server;
        @JsonProperty("site_base_url")
        public String site_base_url;
        @JsonProperty("site_backend_base_url")
        public String site_backend_base_url;
    }

    /**
     * Returns the first matching row, or null for an empty id or no match. The cursor is closed in
     * finally, even when returning from inside the try.
     */
    public static ExternalStorageEntity getExternalStorageDetails(ContentResolver resolver, String storageId) {
        if (TextUtils.isEmpty(storageId))
            return null;
        Cursor c = null;
        try {
            c = resolver.query(ExternalStorageEntity.CONTENT_URI, null, "EXTERNAL_STORAGE_ID = ? ", new String[]{storageId}, null);
            if (c != null && c.moveToFirst()) {
                return BaseEntity.createFromCursor(ExternalStorageEntity.class, c);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * AsyncQueryHandler runs the query off the calling thread and delivers onQueryComplete on the
     * Looper of the thread that created it. The caller's thread therefore needs a Looper. The
     * listener gets null when no row matches.
     */
    public static void getExternalStorageDetailsAsync(ContentResolver resolver, String storageId, final OnStorageDetailsFound listener) {
        AsyncQueryHandler queryHandler = new AsyncQueryHandler(resolver) {
            @Override
            public void onQueryComplete(int token, Object cookie, Cursor cursor) {
                ExternalStorageEntity externalEntity = null;
                try {
                    if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                        externalEntity = BaseEntity.createFromCursor(ExternalStorageEntity.class, cursor);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // The listener is called after the cursor is closed, with either the built entity
                // or null.
                listener.userStorageDetailsFound(externalEntity);
            }
        };
        // The token -1 and null cookie are passed to startQuery but not read by onQueryComplete.
        queryHandler.startQuery(-1, null, ExternalStorageEntity.CONTENT_URI, null, "EXTERNAL_STORAGE_ID = ? ", new String[]{storageId}, null);
    }

    public interface OnStorageDetailsFound {
        void userStorageDetailsFound(ExternalStorageEntity externalEntity);
    }
    /**
     * The result is non-null only for a Buzzsaw folder that has no folderList action and whose
     * site record exists. Every other folder returns null. A null folder throws on the first
     * check.
     */
    public static ExternalStorageEntity isForceLoginBuzzsawNeeded(FolderEntity mFolder, ContentResolver cr) {
        ExternalStorageEntity externalStorage = null;
        if (StorageEntity.EntitySource.Buzzsaw.equals(mFolder.entitySource)) {
            if (mFolder.getAction(NovaActions.NovaActionsEnum.folderList) == null) {
                externalStorage = ExternalStorageHelper.getExternalStorageDetails(cr, mFolder.externalSite);
            }
        }
        return externalStorage;
    }
}
