/*
 * Shared by both orbit radio buttons. The constraint button's state alone decides the mode, and
 * any unchecked state maps to FREE.
 */
package app.viewer.settings;

import android.view.View;

public class OrbitModeListener implements View.OnClickListener {
    public final ViewerSettingsDialog dialog;

    public OrbitModeListener(ViewerSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.settings.orbitMode = dialog.constraintOrbitButton.isChecked() ? ViewerSettings.OrbitMode.CONSTRAINT
                : ViewerSettings.OrbitMode.FREE;
        ViewerSettingsDialog.notifySettingsChanged(dialog);
    }
}
