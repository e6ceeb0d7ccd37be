/*
 * Describes one manifest JSON tied to a model, stored as a row of the ManifestJson table behind
 * MainContentProvider. Each field is bound to its column by @DbBinder, and COLUMNS repeats the
 * same names for use in queries. Instances come from the no-argument constructor, from four known
 * values, or as a copy of a downloader AssetEntry.
 */
package com.evrinex.sdk.model.entities;

import android.net.Uri;

import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.controller.content_provider.MainContentProvider;
import com.evrinex.sdk.model.entities.activity.BaseHubEntity;

import app.download.AssetDownloader;

public class ManifestJson extends BaseHubEntity {
    public static final String TABLE_NAME = "ManifestJson";
    @DbBinder(dbName = "asset_name")
    public String assetName;
    @DbBinder(dbName = "_id")
    public String id;
    @DbBinder(dbName = "json_local_uri")
    public String localUri;
    @DbBinder(dbName = "model_guid")
    public String model_guid;
    @DbBinder(dbName = "json_url")
    public String url;
    @DbBinder(dbName = "model_url")
    public String modelUrl;
    @DbBinder(dbName = "json_name")
    public String jsonName;
    public static final Uri CONTENT_URI = BaseEntity.formUri(TABLE_NAME, MainContentProvider.authority);

    public ManifestJson() {
    }

    /**
     * Leaves id, localUri and url null, so only the model and name columns get values.
     */
    public ManifestJson(String modelUrl, String modelGuid, String jsonName, String assetName) {
        this.modelUrl = modelUrl;
        this.model_guid = modelGuid;
        this.jsonName = jsonName;
        this.assetName = assetName;
    }

    /**
     * Copies the download source, names and local path from the entry, so the row records where
     * the file was saved.
     */
    public ManifestJson(AssetDownloader.AssetEntry assetEntry) {
        this.modelUrl = assetEntry.sourceUrl;
        this.model_guid = assetEntry.mimeType;
        this.jsonName = assetEntry.relativePath;
        this.assetName = assetEntry.assetName;
        this.localUri = assetEntry.localPath;
        this.url = assetEntry.url;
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
        public static final String ASSET_NAME = "asset_name";
        public static final String ID = "_id";
        public static final String JSON_LOCAL_URI = "json_local_uri";
        public static final String JSON_NAME = "json_name";
        public static final String JSON_URL = "json_url";
        public static final String MODEL_GUID = "model_guid";
        public static final String MODEL_URL = "model_url";
    }
}
