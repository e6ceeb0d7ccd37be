/*
 * Builds one MigrateStorageItem per file, in list order; for example, two files give two entries,
 * each typed "File".
 */
package com.evrinex.sdk.model.requests;

import com.evrinex.sdk.model.entities.FileEntity;

import java.util.ArrayList;

public class MigrateStorageRequest {
    public final ArrayList<MigrateStorageItem> migrationItems;

    public MigrateStorageRequest(ArrayList<FileEntity> pArrFiles) {
        migrationItems = new ArrayList<>();
        // Null or empty input leaves migrationItems as an empty list rather than null.
        if ((pArrFiles != null) && (pArrFiles.size() > 0)) {
            for (FileEntity curFile : pArrFiles) {
                migrationItems.add(new MigrateStorageItem(curFile));
            }
        }
    }
}
