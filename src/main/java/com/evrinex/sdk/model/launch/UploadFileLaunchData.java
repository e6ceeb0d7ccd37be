/*
 * Launch payload with no fields; its UPLOAD_FILE type, which requires login, is the whole message.
 */
package com.evrinex.sdk.model.launch;

public class UploadFileLaunchData extends LaunchData{

    public UploadFileLaunchData() {
        super(LaunchType.UPLOAD_FILE);
    }
}
