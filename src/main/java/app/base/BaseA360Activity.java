/*
 * Provides a base activity that reacts to three kinds of events: a health status fetched on each
 * start, error codes reported by the server, and an expired session. onStart calls
 * fetchHealthStatus, whose result comes back to onHealthStatus. That method either opens a banner
 * activity while maintenance is under way, or shows a scheduled-maintenance dialog fragment chosen
 * from values kept in shared preferences. onStart also reads retirement flags from the session
 * preferences and either opens a blocking activity or shows a notice at most once per 24 hours.
 * onServerError maps known error codes to toasts or dialogs, and subclasses can switch off the
 * health and retirement checks through two overridable flags.
 */
package app.base;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import android.support.v7.app.AlertDialog;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.controller.ConfigService;
import com.evrinex.a360.model.HealthStatus;
import com.evrinex.a360.ui.activities.AppRetirementActivity;
import com.evrinex.a360.ui.activities.Login.BuzzsawLoginActivity;
import com.evrinex.a360.ui.fragments.healthdashboard.AlertDialogFragment;
import com.evrinex.a360.ui.fragments.healthdashboard.MessageBannerActivity;
import com.evrinex.bim360team.R;
import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.sdk.model.entities.HubEntity;
import com.evrinex.sdk.model.errors.ErrorEnum;

import app.analytics.HealthDialogListener;
import app.analytics.HealthScheduleClickListener;
import app.analytics.HealthStatusFetcher;
import app.analytics.RetirementActionListener;
import app.analytics.RetirementLinkListener;
import app.analytics.RetirementNoticeListener;
import app.service.ResultCallback;
import app.res.SessionManager;
import app.service.BaseService;
import app.prefs.PreferenceStore;
import app.account.AppHelper;
import app.download.AppUtils;
import app.res.ResourceIds2;
import app.ui.base.BaseNetworkActivity;
import app.ui.util.ViewUtils;

import java.util.Date;

/**
 * Base activity that shows health dashboard notices, app retirement notices
 * and messages for errors returned by the server.
 */
public abstract class BaseA360Activity extends BaseNetworkActivity<A360Application>
    implements HealthStatusFetcher.Callback {

    public boolean loggingEnabled = false;
    /**
     * Kept so onServerError can tell whether a maintenance dialog is already on screen instead of
     * stacking a second one.
     */
    public AlertDialog maintenanceDialog;
    /**
     * Kept so onAuthenticationRequired shows only one session-expired prompt at a time.
     */
    public AlertDialog sessionExpiredDialog;

    /**
     *  User need to login again
     *
     */
    @Override
    public void onAuthenticationRequired() {
        // Built when no prompt is showing, so a later call after the prompt was dismissed shows a
        // new one.
        if (sessionExpiredDialog == null || !sessionExpiredDialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            sessionExpiredDialog = builder.create();
            builder.setTitle(R.string.force_login_session_expired_title);
            builder.setMessage(R.string.force_login_session_expired_descriptoion);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Both the account info and its user are needed: the user builds the account
                    // to remove and supplies the email used to request fresh credentials. Without
                    // them, pressing OK only closes the prompt.
                    if (networkManager.getAccountInfo() != null
                        && networkManager.getAccountInfo().userInfo != null) {
                        Account account = AppHelper.createAccountFromUser(networkManager, networkManager.getAccountInfo().userInfo);
                        if (account != null) {
                            AccountManager.get(BaseA360Activity.this).removeAccount(account, null, null);
                        }
                        final String userId = networkManager.getAccountInfo().userInfo.email;
                        final Bundle bundle = new Bundle();
                        // The bundle names the configured activity class under
                        // ACCOUNT_AUTHENTICATOR_ACTIVITY, for the authenticator that handles the
                        // update.
                        bundle.putString("ACCOUNT_AUTHENTICATOR_ACTIVITY", networkManager.config.activityClass.getName());
                        Account accountName = AppHelper.createAccountFromName(networkManager, userId);
                        // Because this activity is passed, AccountManager can launch the
                        // authenticator's credential screen itself; no callback is given, so the
                        // outcome is not observed here.
                        AccountManager.get(BaseA360Activity.this).updateCredentials(accountName, getString(ResourceIds2.auth_type),  bundle , BaseA360Activity.this, null, null);
                    }
                }

            });
            builder.setCancelable(false);  // not cancelable
            // show() returns the dialog it creates, and that instance is the one checked on the
            // next call.
            sessionExpiredDialog = builder.show();
        }
    }

    /**
     * Chooses between a live-maintenance banner and an advance notice dialog. Inside the
     * maintenance window it opens MessageBannerActivity; otherwise it decides from the stored last
     * update time, the two-day distance to the start and the show-again preference, and shows at
     * most one tagged dialog.
     */
    @Override
    public void onHealthStatus(HealthStatus healthStatus) {

        final Date currentDate = new Date();
        boolean shouldShow = false;

        if (healthStatus != null && healthStatus.startTime != null
                && healthStatus.endTime != null) {
            // The window check is inclusive at both ends: with start 10:00 and end 12:00, a
            // current time of exactly 12:00 still opens the banner.
            if (currentDate.equals(healthStatus.startTime)
                    || currentDate.equals(healthStatus.endTime)
                    || (currentDate.after(healthStatus.startTime) &&
                        currentDate.before(healthStatus.endTime))) {
                shouldShow = true;
            }
        }

        if (shouldShow) {

            Intent newIntent = new Intent(this, MessageBannerActivity.class);
            // The end time is passed as epoch milliseconds; startTime and endTime are known to be
            // non-null here because shouldShow is only set inside the null check.
            newIntent.putExtra("HEALTH_STATUS_END_TIME", healthStatus.endTime.getTime());
            startActivity(newIntent);

        } else {
            final PreferenceStore prefs = AppUtils.getPrefs();

            // Stays null unless a notice is to be shown, in which case the fragment manager is
            // left untouched.
            DialogFragment dialog = null;

            if (healthStatus != null) {

                boolean bLastUpdateTimeChanged = false;

                // A null store leaves the flag false, which guarantees that prefs is non-null
                // inside the changed branch below.
                if (prefs != null) {
                    final Date prevLastUpdateTime = ViewUtils.parseIso8601(
                            prefs.sharedPrefs.getString("HEALTH_LAST_UPDATE_TIME", null));
                    final Date lastUpdateTime = healthStatus.lastUpdateTime;

                    // If the stored text parses to null, any non-null lastUpdateTime counts as a
                    // change; a null lastUpdateTime never does.
                    bLastUpdateTimeChanged = lastUpdateTime != null
                            && !lastUpdateTime.equals(prevLastUpdateTime);
                }

                // the health notice changed since it was last stored
                if (bLastUpdateTimeChanged) {
                    // A changed notice whose window has not begun is shown when daysBetween of the
                    // two day-truncated dates is at most 2. A result of 3 keeps it hidden, even
                    // though the new update time is still stored.
                    if (healthStatus.startTime != null && currentDate.before(healthStatus.startTime)) {
                        shouldShow = ViewUtils.daysBetween(ViewUtils.truncateToDay(currentDate),
                                ViewUtils.truncateToDay(healthStatus.startTime)) <= 2;

                        // Storing the new update time sends later calls with the same status to
                        // the unchanged branch, where the show-again flag and the next scheduled
                        // time decide.
                        final String lastUpdateTimeText =
                                ViewUtils.formatIso8601(healthStatus.lastUpdateTime);

                        prefs.sharedPrefs.edit()
                                .putString("HEALTH_LAST_UPDATE_TIME", lastUpdateTimeText)
                                .apply();

                        // Runs only after the new update time has been written, so the refresh
                        // sees the stored value.
                        HealthStatusFetcher.refreshHealthStatus(prefs, true);
                    } else {
                        shouldShow = false;
                    }

                } else if (healthStatus.startTime != null && currentDate.before(healthStatus.startTime)) {
                    // For an unchanged notice, the same two-day test applies together with the
                    // next-scheduled-time gate, and the show-again preference must also be true.
                    // It defaults to false, so without a stored value the notice stays hidden.
                    shouldShow = shouldShowPreMaintenanceMessage(new Date(), healthStatus, prefs);
                    if (prefs == null || !prefs.sharedPrefs.getBoolean(
                            "HEALTH_SHOULD_SHOW_AGAIN",
                            false /*defVal*/)) {
                        shouldShow = false;
                    }
                } else {
                    // A notice that is already running or already over gets no dialog here; the
                    // running case was handled by the banner above.
                    shouldShow = false;
                }
            }

            if (shouldShow) {
                dialog = getDialogFragment(healthStatus);
            }

            if (dialog != null) {
                FragmentManager fm = getFragmentManager();

                if (fm != null) {
                    // remove a previous dialog before showing the new one
                    final FragmentTransaction ft =
                            BaseA360Activity.this.getFragmentManager().beginTransaction();
                    // Any earlier health dialog under the same tag is removed in its own
                    // transaction before the new one is shown, so two never overlap.
                    final Fragment prev = fm.findFragmentByTag("HealthDashboardAlertTag");

                    if (prev != null) {
                        ft.remove(prev);
                    }

                    // commitAllowingStateLoss lets the removal go through even after the activity
                    // state has been saved, at the cost that the removal may be lost on restore.
                    ft.commitAllowingStateLoss();
                    dialog.show(fm, "HealthDashboardAlertTag");
                }
            }
        }
    }

    /**
     * Builds a non-cancelable dialog fragment whose message fills the app name and the formatted
     * start and end times into a resource template. The check listener gets the preference store,
     * and the OK listener gets both the store and the status. A null status returns null.
     */
    private DialogFragment getDialogFragment(HealthStatus healthStatus) {
        DialogFragment dialog = null;
        final PreferenceStore prefs = AppUtils.getPrefs();
        if (healthStatus != null) {
            final String startTime = ViewUtils.formatDate(healthStatus.startTime);
            final String endTime = ViewUtils.formatDate(healthStatus.endTime);
            String title = getResources().getString(R.string.health_dialog_title);
            String message = getResources().getString(R.string.health_dialog_message,
                    getResources().getString(R.string.app_name_param),
                    startTime,
                    endTime);
            String okTitle = getResources().getString(R.string.ok);
            AlertDialogFragment alertDialog = new AlertDialogFragment();
            alertDialog.setTitle(title);
            alertDialog.setCheckListener(new HealthDialogListener(prefs));
            alertDialog.setMessage(message);
            alertDialog.setPositiveButton(okTitle, new HealthScheduleClickListener(prefs, healthStatus));

            alertDialog.setCancelable(false);

            dialog = alertDialog;
        }
        return dialog;
    }

    /**
     * True only when the start is still ahead, the store exists, the start is within two truncated
     * days of now, and either no next scheduled time is stored or now has reached it. For example,
     * with HEALTH_NEXT_SCHEDULED_TIME set to tomorrow 09:00, a call today returns false even if
     * maintenance starts the day after.
     */
    private boolean shouldShowPreMaintenanceMessage(Date currentDate, HealthStatus healthStatus, PreferenceStore prefs) {
        final boolean bNotStarted = currentDate.before(healthStatus.startTime);

        if (prefs != null && bNotStarted) {
            final String nextScheduledTimeText = prefs.sharedPrefs.getString("HEALTH_NEXT_SCHEDULED_TIME", null);
            final Date nextScheduledTime = ViewUtils.parseIso8601(nextScheduledTimeText);
            return (currentDate != null && bNotStarted)
                    ? ViewUtils.daysBetween(ViewUtils.truncateToDay(currentDate),
                    ViewUtils.truncateToDay(healthStatus.startTime)) <= 2 && (nextScheduledTime == null || currentDate.compareTo(nextScheduledTime) >= 0)
                    : false;
        }
        return false;
    }

    /**
     * Compares the code against each known ErrorEnum code in turn, so only the first match acts; a
     * null error or an unlisted code does nothing.
     */
    @Override
    public void onServerError(BaseResponse.Error error) {
        if (error != null) {
            if (error.code == ErrorEnum.InvalidServerVersion.getErrorCode()) {
                // The true argument makes handleServerVersionError show a server-error toast
                // instead of checking for an upgrade.
                handleServerVersionError(true);
            } else if (error.code == ErrorEnum.ContextServerMaintenance.getErrorCode()) {
                // Checking the tracked dialog means repeated maintenance errors leave one dialog
                // on screen.
                Dialog dialog = maintenanceDialog;
                if (dialog == null || !dialog.isShowing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // dialog message
                    builder.setMessage(ViewUtils.getString(getResources(), R.string.error_context_server_maintenance));
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setCancelable(false);  // not cancelable
                    maintenanceDialog = builder.show();
                }
            } else if (error.code == ErrorEnum.ProjectArchived.getErrorCode()) {
                Toast.makeText(this, R.string.project_was_archived, Toast.LENGTH_LONG).show();
            } else if (error.code == ErrorEnum.ViewingServiceErrorServerDown.getErrorCode()) {
                // This dialog is not stored in a field, so each such error builds and shows a new
                // one.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // dialog message
                builder.setMessage(ViewUtils.getString(getResources(), R.string.error_viewing_server_unavailable));
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                });
                builder.setCancelable(false);  // not cancelable
                builder.show();
            } else if (error.code == ErrorEnum.HubSuspended.getErrorCode()) {
                // The message depends on the current hub's entitlement type; any type other than
                // Subscription or Trial gets no message. The subscription text formats the hub
                // name into its template.
                if (networkManager.getCurrentHub().entitlementType == HubEntity.HubEntitlementType.Subscription) {
                    Toast.makeText(this,
                            String.format(getResources().getString(R.string.error_monetization_hub_suspended_subscription),
                                    networkManager.getCurrentHub().name),
                            Toast.LENGTH_SHORT).show();
                } else if (networkManager.getCurrentHub().entitlementType == HubEntity.HubEntitlementType.Trial) {
                    Toast.makeText(this, R.string.error_monetization_hub_suspended_trial, Toast.LENGTH_LONG).show();
                }
            } else if (error.code == ErrorEnum.HubUsageLimitsExceeded.getErrorCode()) {
                // The hub name is formatted into the message, so a current hub is needed for this
                // code.
                Toast.makeText(this,
                        String.format(getString(R.string.error_monetization_operation_exceed), networkManager.getCurrentHub().name),
                        Toast.LENGTH_LONG).show();
            } else if (error.code == ErrorEnum.ExternalTokenInvalid.getErrorCode()) {
                // the user can retype the password of the external connection
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.error_external_connection_failed_title);
                builder.setMessage(R.string.error_external_connection_failed_message);
                builder.setPositiveButton(R.string.error_external_connection_failed_message_next, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        // Opens the login activity for a result with request code 1; no
                        // onActivityResult is defined in this class.
                        BaseA360Activity.this.startActivityForResult(
                                new Intent(BaseA360Activity.this, BuzzsawLoginActivity.class), 1);
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                });
                builder.setCancelable(false);  // not cancelable
                builder.show();
            }
        }
    }


    /**
     * Locks the orientation to portrait when the app-wide setting requires it, calling
     * setRequestedOrientation only if it differs. It then starts the config service on each
     * creation, passing false to the config intent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (AppUtils.isPortraitOnly()) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // Always start config service when the activity is created
        BaseService.start(this, ConfigService.getConfigIntent(this, false));
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);

        // The action bar may be absent, so the up arrow is replaced only when one exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }
    }

    @Override
    public void onRestart() {

        super.onRestart();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    /**
     * On each start, fetches the health status with this activity as the callback, then runs the
     * retirement check. The block flag takes precedence: when it is set, the retirement activity
     * opens and the notice dialog is skipped, whatever shouldCheckAppRetirement returns.
     */
    @Override
    public void onStart() {

        super.onStart();


        if (shouldLoadHealthStatus()) {
            fetchHealthStatus(this);
        }

        if (SessionManager.getInstance().prefs.sharedPrefs.getBoolean("app_retirement_block_user_enabled", false)) {
            Intent intent = new Intent(this, AppRetirementActivity.class);
            this.startActivity(intent);
        } else if (shouldCheckAppRetirement()) {
            DialogFragment dialog = null;

            final boolean bAppRetired = SessionManager.getInstance().prefs.sharedPrefs.getBoolean("app_retirement_enabled", false);

            // The notice needs the retirement flag, the show-again preference still false, and
            // more than 24 hours (86,400,000 ms) since the stored show time. For example, a notice
            // last shown 10 hours ago gives 36,000,000 ms and stays hidden; with no stored time,
            // the default 0 makes the difference the full current epoch time, so it shows.
            final boolean bShouldShow =
                    (bAppRetired
                    && !SessionManager.getInstance().prefs.sharedPrefs.getBoolean("app_retirement_dialog_show_again", false)
                    && (System.currentTimeMillis() - SessionManager.getInstance().prefs.sharedPrefs.getLong("app_retirement_dialog_show_time", 0L)) > 24 * 60 * 60 * 1000L);

            if (bShouldShow) {

                String title = getResources().getString(R.string.important_notice);
                // Product names other than the two recognised ones leave the message empty and
                // keep a plain OK button with a null action.
                String message = "";
                String positiveTitle = getString(R.string.ok);
                final String productName = SessionManager.getInstance().config.productName;
                String positiveAction = null;

                if (productName != null) {
                    if (productName.equalsIgnoreCase("a360")) {
                        message = getResources().getString(R.string.app_retirement_message_a360);
                        positiveTitle = getString(R.string.install_fusion360);
                        // Passed to RetirementActionListener as the positive action; it stays null
                        // for every other product.
                        positiveAction = "com.evrinex.fusion";
                    } else if (productName.equalsIgnoreCase("bim360")) {
                        message = getResources().getString(R.string.app_retirement_message_bim);
                    }
                }

                final String linkTitle = getResources().getString(R.string.app_retirement_faq,
                        getResources().getString(R.string.product_app_name));
                // The FAQ link URL comes from the application's own preference store, not from the
                // session preferences used above.
                final String linkUrl = ((A360Application) this.getApplicationContext()).getPrefs().getString(R.string.app_retirement_faq_url);

                final AlertDialogFragment alertDialog = new AlertDialogFragment();
                alertDialog.setTitle(title);
                alertDialog.setCheckListener(new RetirementNoticeListener());
                alertDialog.setMessage(message);

                if (positiveTitle != null) {
                    // The listener receives the action, the fragment itself and this activity.
                    alertDialog.setPositiveButton(positiveTitle, new RetirementActionListener(positiveAction,alertDialog,this));
                }

                if (linkTitle != null) {
                    RetirementLinkListener linkListener = new RetirementLinkListener(linkUrl,this);
                    alertDialog.linkTitle = linkTitle;
                    alertDialog.linkListener = linkListener;
                }

                // The show time is written as soon as the dialog is built, before it is shown, so
                // the 24-hour wait restarts even if no fragment manager is available.
                SessionManager.getInstance().prefs.sharedPrefs.edit()
                        .putLong("app_retirement_dialog_show_time", System.currentTimeMillis())
                        .apply();

                // Unlike the health dialog, this notice can be dismissed with back or by touching
                // outside it.
                alertDialog.setCancelable(true);

                dialog = alertDialog;
            }

            if (dialog != null) {
                FragmentManager fm = getFragmentManager();

                if (fm != null) {
                    // remove a previous dialog before showing the new one
                    final FragmentTransaction ft = BaseA360Activity.this.getFragmentManager().beginTransaction();
                    // Uses its own tag, so a retirement notice and a health dialog can be on
                    // screen together while each replaces only its own predecessor.
                    final Fragment prev = fm.findFragmentByTag("AppRetirementAlertTag");

                    if (prev != null) {
                        ft.remove(prev);
                    }

                    ft.commitAllowingStateLoss();
                    dialog.show(fm, "AppRetirementAlertTag");
                }
            }
        }
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    /**
     * Returns true if the activity should check and alert app retirement info
     */
    public boolean shouldCheckAppRetirement() {
        // Subclasses return false to skip the notice; the block flag is still honoured because
        // onStart checks it first.
        return true;
    }

    /**
     * Override this if you don't want the activity to load the health status
     * @return true if the health status should be loaded
     */
    public boolean shouldLoadHealthStatus() {
        // Returning false only skips the call in onStart; a subclass can still call
        // fetchHealthStatus directly.
        return true;
    }

    /**
     * Called when the activity receives a callback upon a fetchMaintenance failure.
     * Default implementation is empty.
     */
    @Override
    public void onFetchFailed() {
     }

    /**
     * Used from derived classes to fetch health status from the server
     * @param callback The class whose onHealthStatus() will be called
     */
    public void fetchHealthStatus(final HealthStatusFetcher.Callback callback) {

        // The request goes through AppHelper with the config service's health-status intent. The
        // failure path reports only onFetchFailed and drops the error type and message.
        AppHelper.sendWithCallback(this, ConfigService.getHealthStatusIntent(this), new ResultCallback() {

            @Override
            public void onFailure(int errorType, String errorMessage) {

                callback.onFetchFailed();
            }

            @Override
            public void onSuccess(final Bundle data) {

                // A new HealthStatus is filled from the JSON string under RESULT_CONFIG_JSON and
                // passed on unchecked; onHealthStatus guards against null start and end times
                // itself.
                HealthStatus healthStatus = new HealthStatus();
                healthStatus.parseHealthStatus(data.getString("RESULT_CONFIG_JSON"));

                callback.onHealthStatus(healthStatus);
            }
        });
    }

    /**
     * Used from derived classes to check if should update and upgrade the app
     * @param retryOnFailure if true only shows a server error, otherwise checks for an app upgrade
     * @return false after a server error, otherwise the result of the upgrade check
     */
    public boolean handleServerVersionError(boolean retryOnFailure) {

        if (retryOnFailure) {
            // Show "server error"
            Toast.makeText(this, R.string.server_error, Toast.LENGTH_SHORT).show();
        } else {
            // Upgrade the app ...
            return AppUtils.checkAppUpgrade(this);
        }

        // Reached only on the toast path, so callers get false after a server error.
        return false;
    }

    /**
     * Returns if the derived activity is portrait-only or supports landscape
     */
    public boolean isPortraitOnly() {
    	// Reads a boolean resource; this is separate from AppUtils.isPortraitOnly, which onCreate
    	// uses to lock the orientation.
    	return getResources().getBoolean(R.bool.protrait_only);
    }

    public void applyTabletDialogSize(){
        // Width and height both get the tablet dialog dimension in pixels, so the window becomes a
        // square of that size.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

        // set the width and the height to the tablet dialog size
        layoutParams.width = layoutParams.height = this.getResources().getDimensionPixelSize(R.dimen.tablet_dialog_size);

        // we set the dialog's updated layout params
        getWindow().setAttributes(layoutParams);
    }


    public void applyDialogSizeIfNotPortrait() {
        // Only activities that support landscape get the square window size; portrait-only ones
        // keep their current layout.
        if(!isPortraitOnly()){
            applyTabletDialogSize();
        }
    }
}
