package com.evrinex.a360.ui.activities;

import app.auth.login.BaseLoginActivity;

/**
 * The web sign-in and sign-up screen: the service's login page in a web view, ended by the
 * redirect to the callback URL that carries the token, all from BaseLoginActivity.
 */
public class WebLoginActivity extends BaseLoginActivity {
}
