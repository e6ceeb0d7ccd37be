/*
 * Builds an alert dialog that asks for a user name and password for a given host and realm. The
 * constructor inflates the form, fills the title and wires four listeners back to this object: the
 * password field's Done action, the positive and negative buttons, and the cancel callback.
 * Callers set proceedTarget and cancelTarget afterwards; the listeners read them only when the
 * user acts, so a null target makes that action do nothing. The dialog is created here but not
 * shown.
 */
package app.viewpager;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evrinex.bim360team.R;

public class HttpAuthDialog {

    public interface ProceedTarget {
        void proceed(String username, String password);
    }

    public interface CancelTarget {
        void cancel();
    }

    public final Context context;

    public final String realm;

    public final String host;

    public AlertDialog dialog;

    public TextView usernameField;

    public TextView passwordField;

    public ProceedTarget proceedTarget;

    public CancelTarget cancelTarget;

    /**
     * Dialog to prompt user for authentication info.
     *
     * @param context
     * @param host
     * @param realm
     */
    public HttpAuthDialog(Context context, String host, String realm) {

        this.context = context;
        this.realm = realm;
        this.host = host;

        View dialogView = LayoutInflater.from(this.context).inflate(R.layout.http_authentication, null);
        usernameField = (TextView) dialogView.findViewById(R.id.username_edit);
        passwordField = (TextView) dialogView.findViewById(R.id.password_edit);
        passwordField.setOnEditorActionListener(new ImeDoneListener(this));
        // The sign-in string is expected to hold the literal markers %s1 and %s2, which are
        // replaced with realm and host by plain text substitution rather than format arguments; a
        // string without them is used unchanged.
        String title = this.context.getText(R.string.action_sign_in_short).toString().replace("%s1", this.realm).replace(
                "%s2", this.host);
        dialog = new AlertDialog.Builder(this.context).setTitle(title).setIconAttribute(android.R.attr.alertDialogIcon)
                                                      .setView(dialogView).setPositiveButton(
                                                              R.string.video_player_dialog_ok,
                                                              new ProceedButtonListener(this)).setNegativeButton(
                R.string.cancel, new CancelButtonListener(this)).setOnCancelListener(
                new CancelListener(this)).create();

        // Make the IME appear when the dialog is displayed if applicable.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

}
