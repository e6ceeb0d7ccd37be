/*
 * Closes the retirement notice and, when a package is named, opens that package's page in the
 * installed app store. If no store is present, the tap only closes the notice.
 */
package app.analytics;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.evrinex.a360.ui.fragments.healthdashboard.AlertDialogFragment;

/**
 * The positive button of the app retirement notice: closes the notice and, when an app to move to
 * is named (its package), opens that app's store page.
 */
public class RetirementActionListener implements View.OnClickListener {

    public final String packageName;
    public final AlertDialogFragment dialog;
    public final Activity activity;

    public RetirementActionListener(String packageName, AlertDialogFragment dialog, Activity activity) {
        this.packageName = packageName;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Allowing state loss keeps the dismiss from throwing if the activity has already saved
        // its state.
        dialog.dismissAllowingStateLoss();
        // Without a package, the button only closes the notice.
        if (packageName == null) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // no app store on this device: the notice is just closed
        }
    }
}
