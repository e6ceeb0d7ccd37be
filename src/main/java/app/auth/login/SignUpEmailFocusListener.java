/*
 * Opens the sign-up email field's suggestion drop-down when the field gains focus and closes it
 * when focus leaves; the activity passed in must already have signUpEmailField set by then.
 */
package app.auth.login;

import android.view.View;

public class SignUpEmailFocusListener implements View.OnFocusChangeListener {

    public final AbstractLoginActivity activity;

    public SignUpEmailFocusListener(AbstractLoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            // Same as SignInEmailFocusListener, but toggles the sign-up email field's suggestion list.
            activity.signUpEmailField.showDropDown();
        }
        else {
            activity.signUpEmailField.dismissDropDown();
        }
    }
}
