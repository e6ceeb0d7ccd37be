/*
 * A folder entity whose constructor sets its type to the project code (2).
 */
package com.evrinex.sdk.model.entities;

public class StorageProjectEntity extends FolderEntity {

	public StorageProjectEntity() {
		super();
		this.type = STORAGE_TYPE_PROJECT;
	}

}
