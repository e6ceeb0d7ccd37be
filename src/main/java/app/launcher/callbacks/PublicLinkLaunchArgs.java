/*
 * Holds the launcher activity, the public link launch data and a boolean flag, each passed to the
 * constructor and kept in a public final field that cannot be reassigned.
 */
package app.launcher.callbacks;

import com.evrinex.a360.ui.activities.launcher.A360LauncherActivity;
import com.evrinex.sdk.model.launch.PublicLinkLaunchData;

import app.storage.content.PasswordDialogFragment;

public class PublicLinkLaunchArgs implements PasswordDialogFragment.PasswordDialogListener {
    public final A360LauncherActivity activity;
    public final PublicLinkLaunchData launchData;
    public final boolean flag;

    public PublicLinkLaunchArgs(A360LauncherActivity activity, PublicLinkLaunchData launchData, boolean flag) {
        this.activity = activity;
        this.launchData = launchData;
        this.flag = flag;
    }
}
