/*
 * Collects a server choice, site name, user name and password, then sends a Buzzsaw login request
 * through ExternalLoginService with that server's two base URLs. The intent's extras give an
 * optional message and prefilled fields. The server list comes from the application, and each
 * server's server field is its spinner label. attemptLogin checks the form, sends the request once
 * at a time and either finishes with RESULT_OK or re-enables the button and shows the error.
 */
package com.evrinex.a360.ui.activities.Login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evrinex.a360.A360Application;
import com.evrinex.bim360team.R;
import com.evrinex.sdk.controller.ExternalStorage.ExternalStorageHelper;
import com.evrinex.sdk.controller.service.account.ExternalLoginService;

import java.util.ArrayList;

import app.account.AppHelper;
import app.base.BaseA360Activity;
import app.download.AppUtils;
import app.service.ResultCallback;

/**
 * Signs in to an external storage site: the user picks one of the configured servers, gives the
 * site name, user name and password, and ExternalLoginService stores the site and its root
 * folder. The activity ends with RESULT_OK once the site is connected.
 */
public class BuzzsawLoginActivity extends BaseA360Activity {

    /**
     * The extra keys are prefixed with the class name so they cannot clash with extras from other
     * screens. Use createIntent rather than filling these by hand.
     */
    public static final String EXTRA_MESSAGE = BuzzsawLoginActivity.class.getName() + ".EXTRA_MESSAGE";
    public static final String EXTRA_FROM_SITE_DETAILS = BuzzsawLoginActivity.class.getName() + ".EXTRA_FROM_SITE_DETAILS";
    public static final String EXTRA_SITE_NAME = BuzzsawLoginActivity.class.getName() + ".EXTRA_SITE_NAME";
    public static final String EXTRA_USER_NAME = BuzzsawLoginActivity.class.getName() + ".EXTRA_USER_NAME";

    public Spinner serverSpinner;
    public EditText siteNameField;
    public EditText userNameField;
    public EditText passwordField;
    public View signInButton;
    /**
     * The same list and order as the spinner's adapter, so a spinner position indexes straight
     * into it.
     */
    public ArrayList<ExternalStorageHelper.ServerDetails> servers;
    /**
     * True from sending the request until its callback answers. It guards against a second tap
     * sending a second login.
     */
    public boolean loginInProgress;

    /**
     * @param message         shown above the form, e.g. why the site asks to sign in again; may be null
     * @param fromSiteDetails true when opened from a site's details rather than by opening its folder
     * @param siteName        prefilled site name; may be null
     * @param userName        prefilled user name; may be null
     */
    public static Intent createIntent(Context context, String message, boolean fromSiteDetails,
                                      String siteName, String userName) {
        Intent intent = new Intent(context, BuzzsawLoginActivity.class);
        intent.putExtra(EXTRA_MESSAGE, message);
        // The flag is written here, but onCreate never reads it back.
        intent.putExtra(EXTRA_FROM_SITE_DETAILS, fromSiteDetails);
        intent.putExtra(EXTRA_SITE_NAME, siteName);
        intent.putExtra(EXTRA_USER_NAME, userName);
        return intent;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_external_site_login;
    }

    @Override
    public int getMenuResId() {
        return 0;
    }

    @Override
    public boolean shouldLoadHealthStatus() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        serverSpinner = findViewById(R.id.external_site_login_server);
        siteNameField = findViewById(R.id.external_site_login_site_name);
        userNameField = findViewById(R.id.external_site_login_user_name);
        passwordField = findViewById(R.id.external_site_login_password);
        signInButton = findViewById(R.id.external_site_login_sign_in);
        TextView messageText = findViewById(R.id.external_site_login_message);

        String message = getIntent().getStringExtra(EXTRA_MESSAGE);
        if (!TextUtils.isEmpty(message)) {
            messageText.setText(message);
            messageText.setVisibility(View.VISIBLE);
        } else {
            messageText.setVisibility(View.GONE);
        }
        // Prefill only on a fresh start: after recreation the EditTexts restore what the user
        // typed, and the extras must not overwrite it.
        if (savedInstanceState == null) {
            String siteName = getIntent().getStringExtra(EXTRA_SITE_NAME);
            String userName = getIntent().getStringExtra(EXTRA_USER_NAME);
            if (siteName != null) {
                siteNameField.setText(siteName);
            }
            if (userName != null) {
                userNameField.setText(userName);
            }
        }

        // A null list from the application becomes an empty one, so the loop and adapter below
        // still work. With no servers, the spinner is empty and attemptLogin stops at the position
        // check.
        servers = ((A360Application) getApplication()).getBuzzsawServers();
        if (servers == null) {
            servers = new ArrayList<>();
        }
        ArrayList<String> serverNames = new ArrayList<>();
        for (ExternalStorageHelper.ServerDetails server : servers) {
            serverNames.add(server.server);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, serverNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        serverSpinner.setAdapter(adapter);

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
    }

    public void attemptLogin() {
        // Ignores taps while a login is outstanding, even though the button is also disabled.
        if (loginInProgress) {
            return;
        }
        // The site and user names are trimmed, so "  " counts as empty. The password is taken
        // exactly as typed, spaces included.
        String siteName = siteNameField.getText().toString().trim();
        String userName = userNameField.getText().toString().trim();
        String password = passwordField.getText().toString();
        // The fields are checked in screen order: the first empty one gets the error and the
        // focus, and nothing is sent.
        if (siteName.isEmpty()) {
            siteNameField.setError(getString(R.string.error_field_required));
            siteNameField.requestFocus();
            return;
        }
        if (userName.isEmpty()) {
            userNameField.setError(getString(R.string.error_field_required));
            userNameField.requestFocus();
            return;
        }
        if (password.isEmpty()) {
            passwordField.setError(getString(R.string.error_field_required));
            passwordField.requestFocus();
            return;
        }
        int position = serverSpinner.getSelectedItemPosition();
        // getSelectedItemPosition is -1 when nothing is selected, for example with an empty server
        // list. Both ends are checked before the get below.
        if (position < 0 || position >= servers.size()) {
            Toast.makeText(this, R.string.external_site_login_no_server, Toast.LENGTH_LONG).show();
            return;
        }
        ExternalStorageHelper.ServerDetails server = servers.get(position);

        // The flag and the disabled button are set before the request is sent, so the form cannot
        // submit twice while waiting.
        loginInProgress = true;
        signInButton.setEnabled(false);
        AppUtils.hideKeyboard(this);
        // The request carries the storage type and the chosen server's site and backend base URLs.
        // The callback is the only place the request's result arrives.
        AppHelper.sendWithCallback(this,
                ExternalLoginService.createLoginIntent(this, userName, password, siteName,
                        ExternalLoginService.StorageType.Buzzsaw, server.site_base_url, server.site_backend_base_url),
                new ResultCallback() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        // The button stays disabled on success because the activity finishes
                        // straight after.
                        loginInProgress = false;
                        Toast.makeText(BuzzsawLoginActivity.this, R.string.external_site_login_connected, Toast.LENGTH_SHORT).show();
                        setResult(Activity.RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        // Both the flag and the button are reset so the user can correct the form
                        // and try again. An empty error message falls back to a generic failure
                        // text.
                        loginInProgress = false;
                        signInButton.setEnabled(true);
                        Toast.makeText(BuzzsawLoginActivity.this,
                                TextUtils.isEmpty(errorMessage) ? getString(R.string.external_site_login_failed) : errorMessage,
                                Toast.LENGTH_LONG).show();
                    }
                });
    }
}
