/*
 * Handles the service reply to a public viewer link request. On success, the
 * OpenPublicLinkResponse from the bundle is stored in the activity's launch data, recorded in
 * analytics, opened through FileOpener, and the launcher activity is finished. On failure, the
 * event is recorded with no file info, the launch data is cleared, a long toast explains the
 * error, and launching continues through proceedWithMigration instead of finishing.
 */
package app.launcher.callbacks;

import android.os.Bundle;
import android.widget.Toast;

import com.evrinex.a360.ui.activities.launcher.A360LauncherActivity;
import com.evrinex.bim360team.R;
import com.evrinex.sdk.controller.service.content.StorageService;
import com.evrinex.sdk.model.errors.ErrorEnum;
import com.evrinex.sdk.model.launch.PublicViewerLaunchData;
import com.evrinex.sdk.model.responses.OpenPublicLinkResponse;

import app.analytics.AnalyticsTracker;
import app.fileactions.FileOpener;
import app.util.Log;
import app.service.ResultCallback;

public class PublicViewerCallback implements ResultCallback {
    public final A360LauncherActivity activity;

    public PublicViewerCallback(A360LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Bundle bundle) {
        // A bundle without this key does nothing at all: nothing is opened and the activity is not
        // finished.
        if (bundle.containsKey(StorageService.resultPublicLinkData)) {
            OpenPublicLinkResponse openPublicLinkResponse = (OpenPublicLinkResponse) bundle
                    .getSerializable(StorageService.resultPublicLinkData);

            if (activity.launchData instanceof PublicViewerLaunchData) {
                ((PublicViewerLaunchData) activity.launchData).data = openPublicLinkResponse;
                AnalyticsTracker.trackPasswordProtected(activity, R.string.analytics_event_name_url_scheme_public_viewer, openPublicLinkResponse.fileInfo, null);
                new FileOpener().openPublicLink(openPublicLinkResponse, activity);
            }
            // This runs whenever the key is present, even when the launch data is not a
            // PublicViewerLaunchData and nothing was opened.
            activity.finish();
        }
    }

    @Override
    public void onFailure(int i, String s) {
        Log.message("getPublicViewerInfo::onServiceFailure ", i);
        AnalyticsTracker.trackPasswordProtected(activity, R.string.analytics_event_name_url_scheme_public_viewer, null, null);
        activity.launchData = null;
        // Only the viewer-manifest-expired code selects the expired message. Every other code,
        // including unknown ones, gets the not-available message.
        int error = (i == ErrorEnum.ErrorViewerManifestExpired.getErrorCode()) ? R.string.fetching_file_is_expired : R.string.fetching_file_is_not_available;
        Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
        A360LauncherActivity.proceedWithMigration(activity, true);
    }
}
