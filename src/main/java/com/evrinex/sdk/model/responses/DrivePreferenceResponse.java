/*
 * Reply saying whether the drive should be shown and which folder it uses. showDrive is a
 * primitive boolean, so it stays false when the key is absent.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class DrivePreferenceResponse extends BaseResponse implements Serializable {

    public static final long serialVersionUID = -4944073015846906168L;

    @JsonProperty("show_drive")
    public boolean showDrive;

    @JsonProperty("drive_folder")
    public FolderEntity driveFolder;
}
