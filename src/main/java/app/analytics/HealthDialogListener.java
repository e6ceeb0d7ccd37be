/*
 * Relays the alert dialog's checkbox to HealthStatusFetcher, storing the inverse of its checked
 * state as the alert preference of the owning PreferenceStore.
 */
package app.analytics;

import app.prefs.PreferenceStore;
import com.evrinex.a360.ui.fragments.healthdashboard.AlertDialogFragment;

public class HealthDialogListener implements AlertDialogFragment.CheckedChangeListener {

    public final PreferenceStore owner;

    public HealthDialogListener(PreferenceStore owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckChanged(boolean checked) {
        HealthStatusFetcher.updateAlertPreference(owner, !checked);
    }
}
