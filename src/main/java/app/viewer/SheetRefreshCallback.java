/*
 * Callback for refreshing a sheet before it is opened. When a bundle arrives it stores the
 * refreshed sheet, if present, and shows the activity's current sheet with the given keepOpen
 * flag. Success does nothing, and failure only logs the error code.
 */
package app.viewer;

import android.os.Bundle;

import com.evrinex.a360.ui.activities.viewer.ViewerActivity;
import com.evrinex.sdk.model.entities.SheetEntity;

import app.util.Log;
import app.service.BundleListenerBase;

public class SheetRefreshCallback extends BundleListenerBase {
    private final ViewerActivity activity;
    private final boolean keepOpen;
    
    public SheetRefreshCallback(ViewerActivity activity, boolean keepOpen) {
        this.activity = activity;
        this.keepOpen = keepOpen;
    }

    @Override
    public void onSuccess(Bundle responseBundle) {
    }

    @Override
    public void onFailure(int errorCode, String errorDesc) {
        String classPrefix = ViewerActivity.CLASS_PREFIX;
        Log.format("refreshSheetBeforeOpening failure : ", errorCode);
    }

    @Override
    public void onBundleReceived(Bundle data) {
        if (data != null && data.containsKey("EXTRA_SHEET_ENTITY")) {
            activity.currentSheet = (SheetEntity)data.getSerializable("EXTRA_SHEET_ENTITY");
        }
        // Runs even when no refreshed sheet came back, falling back to the sheet already current.
        activity.showSheet(activity.currentSheet, keepOpen);
    }
}
