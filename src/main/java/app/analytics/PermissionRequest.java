/*
 * Pairs each permission request with the string resource that explains it. The position of a
 * constant is its request code, so the order matters more than the names.
 */
package app.analytics;

import com.evrinex.bim360team.R;

/**
 * Why the app asks for a runtime permission. The ordinal is the request code, so a permission
 * result (posted on SelectionBus with that code) finds its request again; PermissionType lists the
 * same requests in the same order.
 */
public enum PermissionRequest {
    /**
     * Reordering the constants, or inserting one, changes every later request code and breaks the
     * match with PermissionType.
     */
    DOWNLOAD_INFO_PANEL(R.string.explain_permission_write_external_storage_download_file),
    TAKE_PHOTO(R.string.explain_permission_of_camera_to_take_photo),
    UPLOAD_FILE_FROM_OUTSIDE(R.string.explain_permission_write_external_storage_upload_shared_file),
    CHOOSE_FILE(R.string.explain_permission_write_external_storage_choose_file),
    /**
     * UPLOAD_FILE and CONNECT_UPLOAD reuse the choose-file explanation.
     */
    UPLOAD_FILE(R.string.explain_permission_write_external_storage_choose_file),
    CONNECT_UPLOAD(R.string.explain_permission_write_external_storage_choose_file);

    /** Why the permission is needed; shown before asking again and when it is denied. */
    public final int rationaleMessage;
    public final int messageRes;
    public final int messageResId;

    /**
     * All three fields hold the same string resource id.
     */
    PermissionRequest(int message) {
        this.rationaleMessage = message;
        this.messageRes = message;
        this.messageResId = message;
    }
}
