/*
 * Opens the sign-in screen that an account authenticator returns, and logs any failure of the
 * request instead of passing it on.
 */
package app.account2;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.util.Log;

/**
 * Result of AccountManager.addAccount: when the authenticator answers with the sign-in screen's
 * intent, starts it (as a new task, since the context may not be an activity).
 */
public class AuthenticatorCallback implements AccountManagerCallback<Bundle> {

    private final Context context;

    public AuthenticatorCallback(Context context) {
        this.context = context;
    }

    @Override
    public void run(AccountManagerFuture<Bundle> future) {
        try {
            // getResult throws when the request failed or was cancelled. The catch below only logs
            // that, so nothing opens in that case.
            final Bundle result = future.getResult();
            // A null result, or a result without KEY_INTENT, starts nothing.
            final Intent intent = result != null ? (Intent) result.getParcelable(AccountManager.KEY_INTENT) : null;
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            Log.w("AuthenticatorCallback", "addAccount failed", e);
        }
    }
}
