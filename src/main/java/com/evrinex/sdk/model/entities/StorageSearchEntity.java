/*
 * A database-only record that links a storage item id to a search term, with a source type code,
 * in its own table reached through the hub content provider. Both id and search_term carry
 * @DbPrimaryKey, so one item can be stored once for each search term.
 */
package com.evrinex.sdk.model.entities;

import android.net.Uri;

import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.helpers.model.db.DbPrimaryKey;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.model.entities.activity.BaseHubEntity;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class StorageSearchEntity extends BaseHubEntity {

	@Override
	public Uri contentUri() {
		return CONTENT_URI;
	}

	@Override
	public String tableName() {
		return TABLE_NAME;
	}

	public static class COLUMNS extends BaseHubEntity.COLUMNS {
		public static final String ID = "_id";
		public static final String SEARCH_TERM = "search_term";
		public static final String DATA_SOURCE_TYPE = "data_source_type";
	}
	
    @DbBinder( dbName = COLUMNS.DATA_SOURCE_TYPE )
    @JsonIgnore
    public Integer sourceType;
    
    @DbBinder( dbName = COLUMNS.ID, isNullable = false)
    @DbPrimaryKey
	public String id;
    
    @DbBinder( dbName = COLUMNS.SEARCH_TERM )
    @DbPrimaryKey
	public String search_term;

	/**
	 * getSimpleName runs when the class initialises, and static fields initialise in textual
	 * order, so this must stay above CONTENT_URI or formUri would receive null.
	 */
	public static final String TABLE_NAME = StorageSearchEntity.class.getSimpleName();

	public static final Uri CONTENT_URI = BaseEntity.formUri( TABLE_NAME, BaseHubEntity.AUTHORITY );
	
}
