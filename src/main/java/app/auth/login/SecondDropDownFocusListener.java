package app.auth.login;

import android.view.View;

public class SecondDropDownFocusListener implements View.OnFocusChangeListener {

    public final AbstractLoginActivity activity;

    public SecondDropDownFocusListener(AbstractLoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            // Same as the first listener, but toggles the sign-up email field's suggestion list.
            activity.signUpEmailField.showDropDown();
        }
        else {
            activity.signUpEmailField.dismissDropDown();
        }
    }
}
