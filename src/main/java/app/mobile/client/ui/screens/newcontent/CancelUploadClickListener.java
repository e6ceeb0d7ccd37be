/*
 * Dialog button listener that reports the assembly choice for the stored file extension as
 * declined, then passes the stored activity to the activity class's static cancel handler.
 */
package app.mobile.client.ui.screens.newcontent;

import android.content.DialogInterface;

import app.analytics.AnalyticsTracker;

import com.evrinex.a360.ui.activities.newContent.NewContentUploadFileActivity;
import com.evrinex.bim360team.R;

/**
 * Records the choice with flag false, then runs the activity's cancel-button handler.
 */
public class CancelUploadClickListener implements DialogInterface.OnClickListener {
    public final NewContentUploadFileActivity activity;
    public final String extension;

    public CancelUploadClickListener(NewContentUploadFileActivity activity, final String extension) {
        this.activity = activity;
        this.extension = extension;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is never checked, so any button this listener is attached to records
        // false and then cancels.
        AnalyticsTracker.trackDataAssembly(this.activity, R.string.analytics_value_source_other_app, this.extension, false);
        NewContentUploadFileActivity.onCancelButtonClicked(this.activity);
    }
}
