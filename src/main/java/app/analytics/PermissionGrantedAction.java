/*
 * Dismisses the rationale dialog and asks the system for one permission. The request's ordinal is
 * used as the code, so the answer can be matched back to the PermissionRequest.
 */
package app.analytics;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

/**
 * "OK" on the permission rationale dialog: asks the system for the permission, with the request's
 * code.
 */
public class PermissionGrantedAction implements DialogInterface.OnClickListener {

    private final Activity activity;
    private final String permission;
    private final PermissionRequest request;

    public PermissionGrantedAction(Activity activity, String permission, PermissionRequest request) {
        this.activity = activity;
        this.permission = permission;
        this.request = request;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The system answers through the activity's onRequestPermissionsResult, using this same
        // request code.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, request.ordinal());
    }
}
