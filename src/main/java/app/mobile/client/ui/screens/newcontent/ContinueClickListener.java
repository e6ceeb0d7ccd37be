package app.mobile.client.ui.screens.newcontent;

import android.content.DialogInterface;

import app.analytics.AnalyticsTracker;

import com.evrinex.a360.ui.activities.newContent.NewContentUploadFileActivity;
import com.evrinex.bim360team.R;

/**
 * Records the choice with flag false, then runs the activity's cancel-button handler.
 */
public class ContinueClickListener implements DialogInterface.OnClickListener {
    public final NewContentUploadFileActivity activity;
    public final String sourceName;

    public ContinueClickListener(NewContentUploadFileActivity activity, final String sourceName) {
        this.activity = activity;
        this.sourceName = sourceName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AnalyticsTracker.trackDataAssembly(this.activity, R.string.analytics_value_source_other_app, this.sourceName, false);
        NewContentUploadFileActivity.onCancelButtonClicked(this.activity);
    }
}
