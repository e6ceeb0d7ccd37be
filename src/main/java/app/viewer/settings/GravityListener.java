/*
 * Recomputes the walkthrough mode from both switches whenever gravity is toggled, then notifies
 * the settings listener.
 */
package app.viewer.settings;

import android.widget.CompoundButton;

public class GravityListener implements CompoundButton.OnCheckedChangeListener {
    public final ViewerSettingsDialog dialog;


    public GravityListener(ViewerSettingsDialog dialog) {
        this.dialog = dialog;
    }


    @Override
    public void onCheckedChanged(
            CompoundButton buttonView,
            boolean isChecked) {
        ViewerSettingsDialog.updateWalkthroughMode(dialog);
        ViewerSettingsDialog.notifySettingsChanged(dialog);

    }
}
