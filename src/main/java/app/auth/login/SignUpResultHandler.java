/*
 * Handles the result of a native sign-up request for a login activity. On success it sends sign-up
 * analytics, including a timing event based on startTime, and then completes the login. On failure
 * it sends a failure event when the network is available and passes the error to the activity. A
 * failure whose bundle carries either hub-related flag is handled on its own path: the sign-up
 * form is hidden, the entered credentials are copied to the sign-in fields, and an alert offers to
 * log in. Every path dismisses the activity's sign-up progress dialog if it is showing.
 */
package app.auth.login;

import android.content.DialogInterface;
import android.os.Bundle;

import app.analytics.AnalyticsTracker;
import app.analytics.AuthMode;
import app.download.analytics.Analytics;
import app.prefs.util.config.NetworkExecutor;
import app.service.ErrorResultCallback;
import app.ui.util.ViewUtils;

import android.support.v7.app.AlertDialog;

import com.evrinex.bim360team.R;

public class SignUpResultHandler implements ErrorResultCallback {
    public final AbstractLoginActivity activity;
    /**
     * Baseline time given to AnalyticsTracker.withElapsedTime in onSuccess when building the
     * sign-up timing event.
     */
    public final long startTime;

    public SignUpResultHandler(final AbstractLoginActivity activity, final long startTime) {
        this.activity = activity;
        this.startTime = startTime;
    }

    @Override
    public void onFailure(final int errorCode, final String errorMessage) {
        // Only the analytics event depends on connectivity; the error is passed to the activity
        // and the dialog is dismissed either way.
        if (NetworkExecutor.isNetworkAvailable(activity)) {
            ViewUtils.sendSignUpFailedEvent(activity, errorCode, R.string.analytics_value_step_sign_up, R.string.analytics_value_login_type_native);
        }
        activity.handleLoginError(errorCode, errorMessage);

        // The dialog may never have been created, so the null check comes first; isShowing skips
        // dismissing a dialog that is already hidden.
        if (activity.signUpProgressDialog != null && activity.signUpProgressDialog.isShowing()) {
            activity.signUpProgressDialog.dismiss();
        }
    }

    @Override
    public void onFailureWithResult(int errorCode, String errorMessage, Bundle bundle) {
        boolean handledGetHubsResponse = false;
        // With a null bundle the flag stays false, so the generic onFailure path below runs.
        if (bundle != null) {
            // Either flag on its own selects this path; a missing key reads as false.
            if (bundle.getBoolean(
                    "HubServiceRESPONSE_ACCOUNT_CREATION_FAILED_ON_GET_HUBS",
                    false
            ) || bundle.getBoolean(
                    "HubServiceBUNDLE_EXTRA_ACCOUNT_CREATION_FAILED_ON_CREATE_FIRST_HUB", false)) {
                handledGetHubsResponse = true;
            }

            // On this path handleLoginError is not called; the user is moved to sign-in instead.
            if (handledGetHubsResponse) {
                if (NetworkExecutor.isNetworkAvailable(activity)) {
                    ViewUtils.sendSignUpFailedEvent(activity, errorCode, R.string.analytics_value_step_get_hubs_list,
                            R.string.analytics_value_login_type_native);
                }

                if (activity.signUpProgressDialog != null && activity.signUpProgressDialog.isShowing()) {
                    activity.signUpProgressDialog.dismiss();
                }

                // Re-enable the Sign Up/Sign In buttons.
                activity.showButtons();

                activity.fromSignUpAlert = true;
                activity.setSignUpVisible(false, true);

                final android.support.v4.util.ArrayMap<String, String> properties = new android.support.v4.util.ArrayMap<String, String>();
                properties.put(activity.getString(R.string.analytics_key_source),
                        activity.getString(R.string.analytics_value_source_sign_up_failed));
                properties.put(activity.getString(R.string.analytics_key_login_type),
                        activity.getString(R.string.analytics_value_login_type_native));
                Analytics.dispatchEvent(
                        activity,
                        Analytics.Severity.INFO,
                        activity.getString(R.string.analytics_event_name_screen_sign_in),
                        false,
                        properties
                );

                // Copies the contact and password typed during sign-up into the sign-in fields, so
                // the sign-in form holds the same credentials when the alert's login button calls
                // attemptLogin.
                activity.emailField.setText(activity.signUpContactField.getText().toString());
                activity.passwordField.setText(activity.signUpPasswordField.getText().toString());
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                String textToPass = ViewUtils.getAppNameString(activity.getResources(),
                        R.string.register_account_created_but_not_logged_in);
                // Alert message
                builder.setMessage(textToPass);
                builder.setPositiveButton(R.string.title_activity_login,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.attemptLogin();
                            }
                        }
                );
                // A null listener means Cancel only closes the alert, leaving the sign-in form
                // filled in.
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
            }
        }

        // Covers a null bundle and a bundle with neither flag set, reporting the failure under the
        // sign-up step instead of the hub-list step.
        if (!handledGetHubsResponse) {
            onFailure(errorCode, errorMessage);
        }
    }

    @Override
    public void onSuccess(final Bundle result) {
        ViewUtils.sendAuthEvent(
                activity,
                R.string.analytics_value_type_manual,
                AuthMode.SIGN_UP,
                R.string.analytics_value_source_sign_up_screen,
                R.string.analytics_value_login_type_native
        );

        ViewUtils.sendSignUpUserProperty(activity);
        final android.support.v4.util.ArrayMap<String, String> propertiesMap = new android.support.v4.util.ArrayMap<String, String>();
        propertiesMap.put(activity.getString(R.string.analytics_key_login_type),
                activity.getString(R.string.analytics_value_login_type_native));
        // The same map goes to the timing setup and then to the dispatched event, so both carry
        // the native login type.
        AnalyticsTracker.withElapsedTime(activity, propertiesMap, startTime);
        Analytics.dispatchEvent(activity, Analytics.Severity.INFO,
                activity.getString(R.string.analytics_event_name_time_sign_up),
                false, propertiesMap);

        // The progress dialog is dismissed after completeLogin, as on the failure paths where it
        // is dismissed after the error handling.
        activity.completeLogin();

        if (activity.signUpProgressDialog != null && activity.signUpProgressDialog.isShowing()) {
            activity.signUpProgressDialog.dismiss();
        }
    }
}
