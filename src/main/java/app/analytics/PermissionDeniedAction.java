/*
 * Dismisses the rationale dialog and posts a denied result on SelectionBus. The request's ordinal
 * is used as the code, so the waiting screen handles it like a real system answer.
 */
package app.analytics;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import app.bus.SelectionBus;

/**
 * "No thanks" on the permission rationale dialog: answers the request as denied, the way a system
 * permission result is posted (SelectionBus, the request's code), so its screen shows why it
 * cannot go on.
 */
public class PermissionDeniedAction implements DialogInterface.OnClickListener {

    private final Activity activity;
    private final PermissionRequest request;

    public PermissionDeniedAction(Activity activity, PermissionRequest request) {
        this.activity = activity;
        this.request = request;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The null permissions array and the single PERMISSION_DENIED entry follow the shape of a
        // system permission result.
        SelectionBus.postSelection(request.ordinal(), null, new int[]{PackageManager.PERMISSION_DENIED});
    }
}
