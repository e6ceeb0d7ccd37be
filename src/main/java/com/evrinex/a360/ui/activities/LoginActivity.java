package com.evrinex.a360.ui.activities;

import app.auth.login.AbstractLoginActivity;

/**
 * The native sign-in and sign-up screen: email and password fields, the sign-up form and the
 * account authenticator answer, all from AbstractLoginActivity.
 */
public class LoginActivity extends AbstractLoginActivity {
}
