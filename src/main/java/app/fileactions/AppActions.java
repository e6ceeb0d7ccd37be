/*
 * Starts the screens and dialogs behind user commands, each through a static call on a given
 * Activity or Context. Help, settings and sign-out first log an analytics event through
 * trackSource, tagged with the caller's source string resource. Help and what's-new build their
 * page address from the stored base_url preference plus a path string resource. Sign-out takes two
 * steps: confirmSignOut shows a yes/no dialog whose yes runs signOut, which sends the logout
 * intent and then restarts at the launcher whatever the result.
 */
package app.fileactions;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.ui.activities.launcher.A360LauncherActivity;
import com.evrinex.a360.ui.activities.main.HelpWebPageActivity;
import com.evrinex.a360.ui.activities.main.MainPageActivity;
import com.evrinex.a360.ui.activities.viewpager.HowToUploadActivity;
import com.evrinex.a360.ui.activities.welcomescreen.WhatIsNewActivity;
import com.evrinex.bim360team.R;
import com.evrinex.sdk.controller.service.account.AccountService;

import java.util.Map;

import app.account.AppHelper;
import app.download.analytics.Analytics;
import app.files.info.InviteToProjectDialog;
import app.service.ResultCallback;
import app.ui.newcontent.dialog.NewContentType;

/**
 * Actions the user starts from menus, the drawer, settings and empty states: invite, upload, help,
 * what's new, settings and sign out.
 */
public final class AppActions {

    /** Extra that asks MainPageActivity to show the settings screen. */
    public static final String EXTRA_OPEN_SETTINGS = "EXTRA_OPEN_SETTINGS";

    /**
     * Private because the class holds only static members and is never instantiated.
     */
    private AppActions() {
    }

    /**
     * Shows the invite dialog for the project (or, with canInviteToFolder, the folder) with that id.
     */
    public static void showInviteToProjectDialog(Activity activity, String projectId, InviteToProjectDialog.Source source,
                                                 boolean canInviteToFolder, boolean isFolderLevelProject) {
        // The dialog needs a support fragment manager, so a plain Activity or null makes this call
        // do nothing.
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        Bundle args = new Bundle();
        // These argument keys must match the ones the dialog reads; note that canInviteToFolder is
        // stored under ARGS_CAN_INVITE_TO_PROJ.
        args.putSerializable("ARGS_ARGS_SOURCE", source);
        args.putBoolean("ARGS_CAN_INVITE_TO_PROJ", canInviteToFolder);
        args.putBoolean("ARGS_IS_FL_PROJ", isFolderLevelProject);
        args.putString("ARGS_PROJECT_ID", projectId);
        InviteToProjectDialog dialog = new InviteToProjectDialog();
        dialog.setArguments(args);
        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "inviteToProjectDialog");
    }

    /** Starts picking a file to upload into the folder. */
    public static void uploadFile(Activity activity, String folderId) {
        // Like the invite dialog, the upload flow needs a FragmentActivity; any other activity, or
        // null, does nothing.
        if (activity instanceof FragmentActivity) {
            NewContentType.UploadFile.startFlow((FragmentActivity) activity, folderId, null);
        }
    }

    /** Shows the upload tutorial. */
    public static void openHowToUpload(Activity activity, int sourceRes, boolean isFirstTime) {
        // A null activity is ignored; sourceRes and isFirstTime go into the tutorial's intent
        // unchanged.
        if (activity != null) {
            activity.startActivity(HowToUploadActivity.createIntent(activity, sourceRes, isFirstTime));
        }
    }

    /** Uploading is offered on every device this app runs on. */
    public static boolean isSupported() {
        return true;
    }

    /** The help pages are always reachable. */
    public static boolean hasHelpDesk() {
        return true;
    }

    /** Opens the help pages. */
    public static void openHelp(Context context, int sourceRes) {
        // The event is logged before the screen starts, so it is recorded even if startActivity
        // throws.
        trackSource(context, R.string.analytics_event_name_screen_help, sourceRes);
        Intent intent = new Intent(context, HelpWebPageActivity.class);
        // The URL is the base_url preference plus the help_page_path string, so the application
        // context must be an A360Application or the cast throws ClassCastException.
        intent.putExtra("EXTRA_HELP_WEB_PAGE_URL", ((A360Application) context.getApplicationContext()).getPrefs().getString(R.string.base_url) + context.getString(R.string.help_page_path));
        // Starting an activity from a non-Activity context, such as the application, requires
        // FLAG_ACTIVITY_NEW_TASK; from an activity the new screen joins that activity's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** True when a what's-new page is configured. */
    public static boolean isWhatsNewEnabled(A360Application application) {
        // A null application or an empty whats_new_page_path resource both count as disabled, and
        // showWhatsNew then does nothing.
        return application != null && !TextUtils.isEmpty(application.getString(R.string.whats_new_page_path));
    }

    /** Shows the what's-new page. */
    public static void showWhatsNew(Activity activity, A360Application application, boolean fromSettings) {
        // Rechecks isWhatsNewEnabled, which also rejects a null application before its prefs and
        // strings are read.
        if (activity != null && isWhatsNewEnabled(application)) {
            activity.startActivity(WhatIsNewActivity.createIntent(activity,
                    application.getPrefs().getString(R.string.base_url) + application.getString(R.string.whats_new_page_path)));
        }
    }

    /** Opens the settings screen of the main page. */
    public static void openSettings(Context context, int sourceRes) {
        trackSource(context, R.string.analytics_event_name_screen_settings, sourceRes);
        Intent intent = new Intent(context, MainPageActivity.class);
        intent.putExtra(EXTRA_OPEN_SETTINGS, true);
        // Same rule as in openHelp: a non-Activity context needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Asks before signing out. */
    public static void confirmSignOut(final Activity activity, final int sourceRes) {
        // activity and sourceRes are final so the yes listener can pass them to signOut; the No
        // button has no listener and only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.sign_out_confirm_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        signOut(activity, sourceRes);
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Signs out through the account service, then goes back to the start screen, where sign-in is
     * offered again.
     */
    public static void signOut(final Activity activity, int sourceRes) {
        trackSource(activity, R.string.analytics_event_name_auth_sign_out, sourceRes);
        // The logout result does not change what happens next: both outcomes restart, so a failed
        // logout still leaves the user at the launcher.
        AppHelper.sendWithCallback(activity, AccountService.createLogoutIntent(activity), new ResultCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                restart();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                restart();
            }

            private void restart() {
                Intent intent = new Intent(activity, A360LauncherActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the task, so Back
                // cannot return to signed-in screens; finish() also closes this activity
                // explicitly.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                activity.finish();
            }
        });
    }

    /**
     * Builds a one-entry map keyed by analytics_key_source with the text of sourceRes, then
     * dispatches the text of eventRes as an INFO event; the false argument goes to
     * Analytics.dispatchEvent as is.
     */
    private static void trackSource(Context context, int eventRes, int sourceRes) {
        Map<String, String> params = new android.support.v4.util.ArrayMap<>();
        params.put(context.getString(R.string.analytics_key_source), context.getString(sourceRes));
        Analytics.dispatchEvent(context, Analytics.Severity.INFO, context.getString(eventRes), false, params);
    }
}
