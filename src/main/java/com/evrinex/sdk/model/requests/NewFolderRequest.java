/*
 * Holds the name of the folder to create in folder_name.
 */
package com.evrinex.sdk.model.requests;

public class NewFolderRequest {
    public String folder_name;

    public NewFolderRequest(String folderName) {
        this.folder_name = folderName;
    }
}
