/*
 * Database row for one layer of a model, in table LmvLayerEntity, addressed by a content URI built
 * from the provider authority. Fields with @DbBinder map to the column names in COLUMNS. Three
 * fields (id, modelUrl and modelGuid) each carry @DbPrimaryKey.
 */
package com.evrinex.lmv.model;

import android.net.Uri;

import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.helpers.model.db.DbPrimaryKey;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.lmv.LmvContentProvider;

public class LmvLayerEntity extends BaseEntity {
    public static final String TABLE_NAME = "LmvLayerEntity";
    public static final String AUTHORITY = LmvContentProvider.mAuthority;
    public static final Uri CONTENT_URI = formUri(TABLE_NAME, AUTHORITY);


    /**
     * LmvMainDb.getContracts builds its contract instance with this no-argument constructor.
     */
    public LmvLayerEntity() {
    }


    /**
     * model_urn is stored in modelUrl, which maps to column fileId, and model_guid in modelGuid,
     * which maps to column sheetId.
     */
    public LmvLayerEntity(String layerId, String name, String model_urn, String model_guid) {
        this.id = layerId;
        this.name = name;
        this.modelUrl = model_urn;
        this.modelGuid = model_guid;
    }

    @Override
    public Uri contentUri() {
        return CONTENT_URI;
    }

    @Override
    public String tableName() {
        return TABLE_NAME;
    }

    @DbBinder(dbName = COLUMNS.ID, isNullable = false)
    @DbPrimaryKey
    public String id;

    @DbBinder(dbName = COLUMNS.NAME)
    public String name;

    @DbBinder(dbName = COLUMNS.FILE_ID, isNullable = false)
    @DbPrimaryKey
    public String modelUrl;

    @DbBinder(dbName = COLUMNS.SHEET_ID, isNullable = false)
    @DbPrimaryKey
    public String modelGuid;

    public static class COLUMNS extends BaseEntity.COLUMNS {
        public static final String ID = "_id",
                NAME = "name",
                SHEET_ID = "sheetId",
                FILE_ID = "fileId";
    }
}
