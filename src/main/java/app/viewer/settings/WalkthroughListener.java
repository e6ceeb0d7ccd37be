/*
 * Keeps the gravity switch in step with the walkthrough switch, then updates the walkthrough mode
 * and notifies the settings listener.
 */
package app.viewer.settings;

import android.widget.CompoundButton;

public class WalkthroughListener implements CompoundButton.OnCheckedChangeListener {
    public final ViewerSettingsDialog dialog;

    public WalkthroughListener(ViewerSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        dialog.gravitySwitch.setEnabled(isChecked);
        if (!isChecked) {
            // If gravity was checked, this fires GravityListener, which recomputes and notifies as
            // well, so the listener can receive two calls.
            dialog.gravitySwitch.setChecked(false);
        }
        ViewerSettingsDialog.updateWalkthroughMode(dialog);
        ViewerSettingsDialog.notifySettingsChanged(dialog);
    }
}
