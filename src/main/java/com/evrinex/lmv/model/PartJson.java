/*
 * Database row for one downloaded JSON asset of a model, in table PartJsonUri. Each @DbBinder
 * field maps to a column named in COLUMNS. Rows are built either from an
 * AssetDownloader.AssetEntry or from a sheet id, a GUID and names, and LmvMainDb drops and
 * recreates this table when it upgrades from versions below 2900003.
 */
package com.evrinex.lmv.model;

import android.net.Uri;

import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.lmv.LmvContentProvider;

import app.download.AssetDownloader;

public class PartJson extends BaseEntity {

    /**
     * The table name differs from the class name; LmvMainDb uses this constant when it drops the
     * table.
     */
    public static final String TABLE_NAME = "PartJsonUri";
    public static final Uri CONTENT_URI = formUri(TABLE_NAME, LmvContentProvider.mAuthority);

    @DbBinder(dbName = COLUMNS.ID)
    public String id;

    @DbBinder(dbName = COLUMNS.MODEL_URL)
    public String modelUrl;

    @DbBinder(dbName = COLUMNS.MODEL_GUID)
    public String model_guid;

    @DbBinder(dbName = COLUMNS.DOWNLOAD_ID)
    public Long downloadId;

    @DbBinder(dbName = COLUMNS.JSON_NAME)
    public String jsonName;

    @DbBinder(dbName = COLUMNS.ASSET_NAME)
    public String assetName;

    @DbBinder(dbName = COLUMNS.JSON_URL)
    public String url;

    @DbBinder(dbName = COLUMNS.JSON_LOCAL_URI)
    public String localUri;

    public PartJson() {
    }

    /**
     * The entry's mimeType is stored in model_guid and its sourceUrl in modelUrl; id and
     * downloadId stay null.
     */
    public PartJson(AssetDownloader.AssetEntry assetEntry) {
        this.modelUrl = assetEntry.sourceUrl;
        this.model_guid = assetEntry.mimeType;
        this.jsonName = assetEntry.relativePath;
        this.assetName = assetEntry.assetName;
        this.localUri = assetEntry.localPath;
        this.url = assetEntry.url;
    }

    /**
     * sheet_id goes into modelUrl, which maps to column model_url; id, downloadId, url and
     * localUri stay null.
     */
    public PartJson(String sheet_id, String model_guid, String json_name, String assetName) {
        this.modelUrl = sheet_id;
        this.model_guid = model_guid;
        this.jsonName = json_name;
        this.assetName = assetName;
    }

    @Override
    public String tableName() {
        return TABLE_NAME;
    }

    @Override
    public Uri contentUri() {
        return CONTENT_URI;
    }


    public static class COLUMNS extends BaseEntity.COLUMNS {
        public static final String ID = "_id",
                MODEL_URL = "model_url",
                MODEL_GUID = "model_guid",
                DOWNLOAD_ID = "download_id",
                JSON_NAME = "json_name",
                ASSET_NAME = "asset_name",
                JSON_URL = "json_url",
                JSON_LOCAL_URI = "json_local_uri";
    }

}
