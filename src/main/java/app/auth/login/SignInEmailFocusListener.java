/*
 * Ties the login screen's email suggestion list to focus: it is shown when focus arrives and
 * dismissed when focus leaves.
 */
package app.auth.login;

import android.view.View;
import android.widget.AutoCompleteTextView;

public class SignInEmailFocusListener implements View.OnFocusChangeListener {

    /**
     * The activity's emailField is read at each focus change, so it must be set before any focus
     * change can reach this listener.
     */
    public final AbstractLoginActivity activity;

    public SignInEmailFocusListener(AbstractLoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Acts on the activity's email field, not the focused view, showing its suggestion list
        // only while focused.
        AutoCompleteTextView emailField = activity.emailField;
        if (hasFocus) {
            emailField.showDropDown();
        }
        else {
            emailField.dismissDropDown();
        }
    }
}
