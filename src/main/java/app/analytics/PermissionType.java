/*
 * Mirrors PermissionRequest constant by constant and copies each request's message resource
 * through request().
 */
package app.analytics;

/**
 * The permission requests as the screens that handle their results name them: the same requests
 * as PermissionRequest, in the same order, so an ordinal is the same request code in both.
 */
public enum PermissionType {
    PERMISSION_EXTERNAL_STORAGE,
    TAKE_PHOTO,
    UPLOAD_FILE_FROM_OUTSIDE,
    CHOOSE_FILE,
    UPLOAD_FILE,
    CONNECT_UPLOAD;

    public final int messageRes;
    public final int stringResId;

    PermissionType() {
        // The lookup uses this constant's ordinal, so PermissionRequest must have at least as many
        // constants. With fewer, this line would throw while the enum is initialized.
        this.messageRes = request().messageRes;
        this.stringResId = messageRes;
    }

    /** The request with the same code. */
    public PermissionRequest request() {
        // For example, CHOOSE_FILE (ordinal 3) maps to PermissionRequest.CHOOSE_FILE.
        return PermissionRequest.values()[ordinal()];
    }
}
