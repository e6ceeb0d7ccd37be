/*
 * Dialog button listener for accepting an assembly upload: it sends the analytics event for the
 * stored extension, then writes a public flag on the activity that created it.
 */
package app.mobile.client.ui.screens.newcontent;

import android.content.DialogInterface;

import app.analytics.AnalyticsTracker;

import com.evrinex.a360.ui.activities.newContent.NewContentUploadFileActivity;
import com.evrinex.bim360team.R;

/**
 * Records the choice with flag true and stops the assembly dialog from being shown again. Nothing
 * is closed here.
 */
public class UploadAssemblyClickListener implements DialogInterface.OnClickListener {

    public final NewContentUploadFileActivity activity;
    public final String extension;

    public UploadAssemblyClickListener(NewContentUploadFileActivity activity, final String extension) {
        this.activity = activity;
        this.extension = extension;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AnalyticsTracker.trackDataAssembly(this.activity, R.string.analytics_value_source_other_app, this.extension, true);
        // The which argument is ignored, and the change lives only in this activity object, so it
        // lasts as long as that instance does.
        this.activity.shouldShowAssemblyDialog = false;
    }
}
