/*
 * Activity carrying one or more files. It covers both type codes "2" and "6" and reports which one
 * from the file count.
 */
package com.evrinex.sdk.model.entities.activity;

import com.evrinex.helpers.model.entities.EntityInitFullyFromJsonFieldInCursor;
import com.evrinex.sdk.model.entities.FileEntity;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * File Activity or multiple file activity
 */
@EntityInitFullyFromJsonFieldInCursor
public class FileAct extends ActivityEntity {
    public static final long serialVersionUID = -4703196696564794582L;
    public static final String TAG = "FileAct";

    @JsonProperty("files")
    public ArrayList<FileEntity> files;

    @JsonProperty("num_of_files")
    public int numOfFiles;

    @Override
    public String getEntityType() {

        // The code is derived from the count, not from the JSON type. Example: numOfFiles 1 gives
        // "2"; 3 or 0 gives "6".
        return this.numOfFiles == 1 ? ACTIVITY_TYPE_FILE : ACTIVITY_TYPE_MULTI_FILE;
    }

    /**
     * The file activity must have at least one file.
     */
    public boolean isValidFileAct() {
        // Validity depends on the files list, not on numOfFiles.
        return files != null && !files.isEmpty();
    }

    @Override
    public boolean isClickable() {
        // Clickable only when the list holds exactly one file and numOfFiles is also 1; a list of
        // 1 with numOfFiles 4 is not clickable.
        return isValidFileAct() && files.size() == 1 && numOfFiles == 1;
    }

}
