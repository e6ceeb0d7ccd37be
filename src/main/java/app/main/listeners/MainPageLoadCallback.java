/*
 * When the main page load request succeeds, the account listener, if one is set, receives the
 * activity's account. The LaunchDarklyManager singleton is then initialised with that account's
 * user id, name and email. Failures are ignored.
 */
package app.main.listeners;

import android.app.Application;
import android.os.Bundle;

import com.evrinex.a360.ui.activities.main.MainPageActivity;

import app.analytics.LaunchDarklyManager;
import app.service.ResultCallback;

public class MainPageLoadCallback implements ResultCallback {
    public final MainPageActivity activity;

    public MainPageLoadCallback(MainPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Bundle bundle) {
        if (activity.getAccountListener() != null)
            activity.getAccountListener().onAccountLoaded(activity.account);

        Application application = activity.getApplication();
        // This runs even when no account listener is set. It needs activity.account, its user
        // profile and the profile's userInfo to be non-null, or it throws.
        LaunchDarklyManager.getInstance().init(application, activity.account.getUserId(),
                activity.account.getUserName(), activity.account.getUserProfile().userInfo.email);
    }

    @Override
    public void onFailure(int i, String s) {
    }
}
