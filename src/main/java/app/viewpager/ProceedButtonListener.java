/*
 * Handles the positive button of an HttpAuthDialog by reading both text fields and passing the
 * user name and password to the owner's proceed target.
 */
package app.viewpager;

import android.content.DialogInterface;

public class ProceedButtonListener implements DialogInterface.OnClickListener {

    public final HttpAuthDialog owner;

    public ProceedButtonListener(HttpAuthDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // With no proceed target set, the entered values are dropped and the dialog just closes.
        if (owner.proceedTarget != null) {
            String realm = owner.realm;
            String host = owner.host;
            String username = owner.usernameField.getText().toString();
            String password = owner.passwordField.getText().toString();
            owner.proceedTarget.proceed(username, password);
        }
    }

}
