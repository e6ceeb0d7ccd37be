/*
 * Upload states with fixed integer codes 0 to 5; StorageEntity stores the code in its
 * upload_status column, and getStatusStr gives the same code as text.
 */
package com.evrinex.sdk.model.entities;

public enum UploadStatus {
    NONE(0), PENDING(1), SYNCING(2), FAILED(3), COMPLETED(4), ALREADY_EXISTS(5);

    public final int status;

    private UploadStatus(int status) {
        this.status = status;
    }

    public int getStatusCode(){
        return status ;
    }

    public String getStatusStr() {
        return String.valueOf(status);
    }
}
