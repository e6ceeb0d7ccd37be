/*
 * Handles clicks on the launcher's retry control. It hides the retry view, shows the progress bar,
 * logs a debug analytics event and then runs the migration step again.
 */
package app.launcher.callbacks;

import android.view.View;

import com.evrinex.a360.ui.activities.launcher.A360LauncherActivity;
import com.evrinex.bim360team.R;

import app.download.analytics.Analytics;
import app.prefs.util.config.NetworkExecutor;

public class RetryClickListener implements View.OnClickListener {

    public final A360LauncherActivity activity;

    public RetryClickListener(A360LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.findViewById(R.id.activity_launcher_retry).setVisibility(View.INVISIBLE);
        activity.findViewById(R.id.activity_launcher_progress_bar).setVisibility(View.VISIBLE);
        // The event is logged only when the network is available, but the migration retry on the
        // last line runs either way.
        if (NetworkExecutor.isNetworkAvailable(activity))
            Analytics.logEvent(activity, Analytics.Severity.INFO,
                    R.string.analytics_event_name_debug_launcher_maintenance_retry_clicked, null);
        A360LauncherActivity.proceedWithMigration(activity, true);
    }
}
