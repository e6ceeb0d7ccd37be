/*
 * Asks for a public link's password. The listener field's interface is empty, so both buttons cast
 * it to PublicLinkLaunchArgs and use its activity, launch data and flag. Confirming shows the
 * launcher's progress bar and fetches the link data with the typed password. Cancelling tracks the
 * refusal, clears the launch data and starts the next activity with the flag inverted. Both
 * buttons dismiss the dialog.
 */
package app.storage.content;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import app.analytics.AnalyticsTracker;
import app.launcher.callbacks.PublicLinkLaunchArgs;
import com.evrinex.a360.ui.activities.launcher.A360LauncherActivity;
import com.evrinex.bim360team.R;

public class PasswordDialogFragment
        extends DialogFragment {
        public interface PasswordDialogListener {

        }

    /**
     * When set, this must be a PublicLinkLaunchArgs, since both button handlers cast it; when
     * null, the buttons only dismiss.
     */
    public PasswordDialogListener onPasswordEnteredListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.fragment_password_protection, null);
        // Final so the positive-button handler can read the typed text.
        final EditText passwordText = (EditText)v.findViewById(R.id.PasswordText);

        // use the inflated layout as the dialog's content view
        dialog.setView(v);
        dialog.setTitle(R.string.public_link_enter_password_title);

        dialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onPasswordEnteredListener != null) {
                    String password = passwordText.getText().toString();
                    PublicLinkLaunchArgs listener = (PublicLinkLaunchArgs)PasswordDialogFragment.this.onPasswordEnteredListener;
                    // The progress bar is shown before the fetch starts.
                    listener.activity.findViewById(R.id.activity_launcher_progress_bar).setVisibility(View.VISIBLE);
                    A360LauncherActivity.fetchPublicLinkData(listener.activity, listener.launchData, password, listener.flag);
                }

                // Dismissed whether or not a listener is set.
                dismiss();
            }
        });

        dialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onPasswordEnteredListener != null) {
                    PublicLinkLaunchArgs listener = (PublicLinkLaunchArgs)PasswordDialogFragment.this.onPasswordEnteredListener;
                    AnalyticsTracker.trackPasswordProtected(listener.activity, R.string.analytics_event_name_url_scheme_public_link, null, true);
                    // Clears the activity's launch data before it moves on, and passes the negated
                    // flag.
                    listener.activity.launchData = null;
                    listener.activity.startNextActivity(!listener.flag);
                }

                dismiss();
            }
        });

        return dialog.create();

    }
}
