/*
 * Writes the state of the notice's check box into the session preferences on every change.
 */
package app.analytics;

import com.evrinex.a360.ui.fragments.healthdashboard.AlertDialogFragment;

import app.res.SessionManager;

/**
 * "Do not show again" on the app retirement notice: a checked box stops the notice from showing
 * again (BaseA360Activity reads the same flag).
 */
public class RetirementNoticeListener implements AlertDialogFragment.CheckedChangeListener {

    @Override
    public void onCheckChanged(boolean checked) {
        // Every toggle is written with apply, so the stored value always follows the box's latest
        // state.
        SessionManager.getInstance().prefs.sharedPrefs.edit()
                .putBoolean("app_retirement_dialog_show_again", checked)
                .apply();
    }
}
