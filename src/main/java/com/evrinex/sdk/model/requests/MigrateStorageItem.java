/*
 * Turns one file entity into a migration entry holding its id and the fixed item type "File". A
 * null entity throws.
 */
package com.evrinex.sdk.model.requests;

import com.evrinex.sdk.model.entities.FileEntity;

public class MigrateStorageItem {
    public final String id;
    public final String itemType;

    public MigrateStorageItem(FileEntity pFileEntity) {
        id = pFileEntity.id;
        itemType = "File";
    }
}
