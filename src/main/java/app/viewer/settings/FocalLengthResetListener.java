/*
 * Resets the 3D focal length from the settings dialog. It clears the displayed value, disables the
 * reset button, logs an analytics event and posts a reset on the viewer bus. It does not touch the
 * shared settings object.
 */
package app.viewer.settings;

import android.view.View;

import com.evrinex.bim360team.R;
import com.evrinex.lmv.controller.LmvViewerBus;

import java.util.HashMap;
import java.util.Map;

import app.download.analytics.Analytics;

public class FocalLengthResetListener implements View.OnClickListener {
    public final ViewerSettingsDialog dialog;

    public FocalLengthResetListener(ViewerSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Only the prefix is shown, with no number after it, until a new focal length is supplied.
        dialog.focalLengthText.setText(R.string.viewer_focal_length_prefix);
        dialog.focalLengthResetButton.setEnabled(false);
        // The dialog's base parameters are copied, so adding the source key leaves the shared map
        // unchanged for other listeners.
        Map<String, String> analyticsParams = new HashMap<>(dialog.analyticsParams);
        analyticsParams.put(dialog.getString(R.string.analytics_key_source), dialog.getString(R.string.analytics_value_source_settings));
        Analytics.logEvent(dialog.app, Analytics.Severity.INFO, R.string.analytics_event_name_viewer_focal_length_reset, analyticsParams);
        LmvViewerBus.FocalLengthEvent.postFocalLengthReset();
    }
}
