/*
 * Asks the user to turn on notifications and, on OK, opens this app's system details screen where
 * that can be done. The message, and whether to finish the hosting activity afterwards, come from
 * the arguments. When notifications are already allowed, it calls dismiss at once and adds no
 * buttons. Otherwise OK launches the settings screen and dismisses, while Cancel only dismisses.
 * Both buttons finish the activity when the flag is set.
 */
package app.viewer2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import app.account.AppHelper;

/**
 * Dialog prompting users to enable notifications, redirecting them to the settings screen.
 */
public class NotificationSettingsDialog extends DialogFragment {
    /**
     * Argument keys are package-visible so other dialogs in this package can fill them, as
     * TranslationRequestDialog does.
     */
    static final String ARGS_MESSAGE = "ARGS_MESSAGE";
    static final String ARGS_FINISH_ACTIVITY = "ARGS_FINISH_ACTIVITY";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final String message = getArguments().getString(ARGS_MESSAGE);
        final boolean finishActivity = getArguments().getBoolean(ARGS_FINISH_ACTIVITY);
        builder.setMessage(message);
        boolean areNotificationsEnabled = AppHelper.canPostNotifications(getActivity());
        if (areNotificationsEnabled) {
            dismiss();
        } else {
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The activity may already be gone when the button is tapped, and then the
                    // click does nothing.
                    if (getActivity() != null) {
                        final Context context = getActivity();
                        final Intent intent = new Intent();
                        // The details-settings action, with a package: URI built from this app's
                        // package name, opens the settings page for this app.
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + context.getApplicationContext().getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dismiss();
                        if (finishActivity) {
                            getActivity().finish();
                        }
                    }
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismiss();
                    if (finishActivity) {
                        getActivity().finish();
                    }
                }
            });
        }
        return builder.create();
    }
}
