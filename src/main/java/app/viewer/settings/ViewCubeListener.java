/*
 * Handles the view cube switch. It saves the choice as a preference, logs an on/off analytics
 * event, posts show or hide on the viewer bus and notifies the settings listener.
 */
package app.viewer.settings;

import android.view.View;

import com.evrinex.bim360team.R;
import com.evrinex.lmv.controller.LmvViewerBus;

import java.util.HashMap;
import java.util.Map;

import app.download.analytics.Analytics;

public class ViewCubeListener implements View.OnClickListener {
    public final ViewerSettingsDialog dialog;

    public ViewCubeListener(ViewerSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The saved preference is what the dialog reads back as the switch's starting state, and
        // it defaults to shown.
        if (dialog.app != null) {
            dialog.prefs.putBoolean(R.string.pref_show_view_cube, dialog.viewCubeSwitch.isChecked());
        }

        // Picks the string resource id for the state value, and it is resolved to text just below.
        int showViewCubeAnalyticValue = dialog.viewCubeSwitch.isChecked() ?
                R.string.analytics_value_on :
                R.string.analytics_value_off;

        // A copy, so the state and source keys don't leak into the dialog's shared parameter map.
        Map<String, String> analyticsParams = new HashMap<>(dialog.analyticsParams);
        analyticsParams.put(dialog.getString(R.string.analytics_key_state),dialog.getString(showViewCubeAnalyticValue));
        analyticsParams.put(dialog.getString(R.string.analytics_key_source),dialog.getString(R.string.analytics_value_source_settings));
        Analytics.logEvent(dialog.app,
                Analytics.Severity.INFO,
                R.string.analytics_event_name_viewcube_toggle,
                analyticsParams);

        // The shown viewer takes the choice at once.
        if (dialog.viewCubeSwitch.isChecked()) {
            LmvViewerBus.ViewCubeEvent.postShowViewCube();
        } else {
            LmvViewerBus.ViewCubeEvent.postHideViewCube();
        }

        ViewerSettingsDialog.notifySettingsChanged(dialog);
    }
}
