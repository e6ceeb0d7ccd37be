/*
 * User profile model read from JSON, such as the owner object that StorageEntity parses. Its
 * fields are bound through DbBinder to a table reached via the main content provider. getFullName
 * builds a display name from whichever name parts are present.
 */
package com.evrinex.sdk.model.entities;

import android.net.Uri;
import android.text.TextUtils;

import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.helpers.model.db.DbPrimaryKey;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.controller.content_provider.MainContentProvider;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class UserInfoEntity extends BaseEntity implements Serializable {
	
	public static final long serialVersionUID = -238875329978800109L;

	public static final String AUTHORITY = MainContentProvider.authority;
	
	public static final Uri CONTENT_URI = BaseEntity.formUri( UserInfoEntity.TABLE_NAME, AUTHORITY );



	@DbPrimaryKey
	@DbBinder( dbName = UserInfoEntity.COLUMNS.ID, isNullable = false)
	public String id;
	
	@DbBinder( dbName = UserInfoEntity.COLUMNS.EMAIL )
	@JsonProperty( "email" )
	public String email;
	
	@DbBinder( dbName = UserInfoEntity.COLUMNS.FIRST_NAME )
	@JsonProperty( "first_name" )
	public String firstName;

	@DbBinder( dbName = UserInfoEntity.COLUMNS.LAST_NAME )
	@JsonProperty( "last_name" )
	public String lastName;

	@DbBinder( dbName = UserInfoEntity.COLUMNS.AVATAR )
	public String avatar;

	
	public static final String TABLE_NAME = "UserInfoEntity";
	
	public static class COLUMNS extends BaseNovaModel.COLUMNS {
		/**
		 * The table name is prefixed, so the column is "UserInfoEntity__id", unlike the other
		 * columns.
		 */
		public static final String ID = TABLE_NAME + "__id";
		public static final String EMAIL = "email";
		public static final String FIRST_NAME = "firstName";
		public static final String LAST_NAME = "lastName";
		public static final String AVATAR = "avatar";
		

	}

	@JsonIgnore
	public String getFullName() {
		
		StringBuilder sb = new StringBuilder("");
		if (!TextUtils.isEmpty(this.firstName)) {
			
			if (TextUtils.isEmpty(this.lastName)) {
				sb.append(this.firstName);
			} else {
				sb.append(this.firstName).append(" ").append(this.lastName);
			}
		} else if (!TextUtils.isEmpty(this.lastName)) {
			sb.append(this.lastName);
		}			
		
		return sb.toString();
	}

	@Override
	public String tableName() {
		return UserInfoEntity.TABLE_NAME;
	}

	@Override
	public Uri contentUri() {
		return UserInfoEntity.CONTENT_URI;
	}

}
