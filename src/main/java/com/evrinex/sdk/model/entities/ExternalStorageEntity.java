/*
 * Database record of an external storage site account, stored in its own table through the main
 * content provider's authority. It holds the storage type and id, an auth token, the user name,
 * and the site's base and backend urls.
 */
package com.evrinex.sdk.model.entities;

import android.net.Uri;

import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.helpers.model.db.DbPrimaryKey;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.controller.content_provider.MainContentProvider;
import com.evrinex.sdk.model.entities.activity.BaseHubEntity;

public class ExternalStorageEntity extends BaseHubEntity {
    public static final String TABLE_NAME = "ExternalStorageEntity";
    public static final String AUTHORITY = MainContentProvider.authority;
    public static final Uri CONTENT_URI = BaseEntity.formUri(TABLE_NAME, AUTHORITY);

    /**
     * Extends BaseNovaModel.COLUMNS, so the "_id" name is inherited, although this class itself
     * extends BaseHubEntity and declares no id field.
     */
    public static class COLUMNS extends BaseNovaModel.COLUMNS {
        public static final String EXTERNAL_STORAGE_TYPE = "EXTERNAL_STORAGE_TYPE";
        public static final String EXTERNAL_STORAGE_ID = "EXTERNAL_STORAGE_ID";
        public static final String EXTERNAL_TOKEN = "EXTERNAL_TOKEN";
        public static final String EXTERNAL_USER_NAME = "EXTERNAL_USER_NAME";
        public static final String EXTERNAL_SITE = "EXTERNAL_SITE";
        public static final String SITE_BASE_URL = "SITE_BASE_URL";
        public static final String SITE_BACKEND_URL = "SITE_BACKEND_URL";
    }

    @DbBinder(dbName = COLUMNS.EXTERNAL_STORAGE_TYPE)
    public int storageType;

    /**
     * siteName, userName, baseUrl and backendUrl all carry DbPrimaryKey, so a row is identified by
     * those four values together. The same user on another site, or the same site with a different
     * backend url, gets a separate row.
     */
    @DbBinder(dbName = COLUMNS.EXTERNAL_SITE)
    @DbPrimaryKey
    public String siteName;

    @DbBinder(dbName = COLUMNS.EXTERNAL_STORAGE_ID)
    public String storageId;

    @DbBinder(dbName = COLUMNS.EXTERNAL_TOKEN)
    public String authToken;

    @DbBinder(dbName = COLUMNS.EXTERNAL_USER_NAME)
    @DbPrimaryKey
    public String userName;

    @DbBinder(dbName = COLUMNS.SITE_BASE_URL)
    @DbPrimaryKey
    public String baseUrl;

    @DbBinder(dbName = COLUMNS.SITE_BACKEND_URL)
    @DbPrimaryKey
    public String backendUrl;

    @Override
    public Uri contentUri() {
        return CONTENT_URI;
    }

    @Override
    public String tableName() {
        return TABLE_NAME;
    }

}
