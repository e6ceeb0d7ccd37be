/*
 * Replaces Robolectric's addAccount and updateCredentials so that they reach the app's own
 * authenticator. Each call finds the service that answers the authenticator action in the app's
 * package, binds it and takes the authenticator out of the binder. The authenticator is called
 * with a null response. answer then starts the intent the authenticator returned from the caller's
 * activity, where Host.follow picks it up, and posts the callback with a future that is already
 * done. Neither method waits for a later result.
 */
package host;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The host's account manager: adding an account binds the app's own authenticator service, as
 * Android does, and hands its answer (an intent to the sign-in screen) to the caller's callback;
 * updating an account's credentials goes the same way.
 */
@Implements(AccountManager.class)
public class HostAccountManager extends ShadowAccountManager {

    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] requiredFeatures,
                                                      Bundle addAccountOptions, Activity activity,
                                                      AccountManagerCallback<Bundle> callback, Handler handler) {
        Bundle result;
        try {
            // With a null response the authenticator must answer through the returned Bundle. Null
            // options become an empty Bundle, and any exception is wrapped in
            // IllegalStateException.
            result = authenticator().addAccount(null, accountType, authTokenType, requiredFeatures,
                    addAccountOptions == null ? new Bundle() : addAccountOptions);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return answer(result, activity, callback, handler);
    }

    @Implementation
    protected AccountManagerFuture<Bundle> updateCredentials(Account account, String authTokenType, Bundle options, Activity activity,
                                                             AccountManagerCallback<Bundle> callback, Handler handler) {
        Bundle result;
        try {
            result = authenticator().updateCredentials(null, account, authTokenType, options == null ? new Bundle() : options);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return answer(result, activity, callback, handler);
    }

    /** Starts the sign-in screen the authenticator asked for from the caller's activity, and hands the answer to its callback. */
    private static AccountManagerFuture<Bundle> answer(Bundle result, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        final Done future = new Done(result);
        // The intent is started only when an activity was passed, as Android does; without one,
        // the caller finds it in the bundle under KEY_INTENT.
        if (activity != null && result != null && result.getParcelable(AccountManager.KEY_INTENT) != null)
            activity.startActivity((Intent) result.getParcelable(AccountManager.KEY_INTENT));
        if (callback != null)
            new Handler(handler != null ? handler.getLooper() : Looper.getMainLooper()).post(() -> callback.run(future));
        return future;
    }

    /** The authenticator that the app's service for AccountManager.ACTION_AUTHENTICATOR_INTENT binds. */
    @SuppressWarnings("unchecked")
    static AbstractAccountAuthenticator authenticator() throws Exception {
        Intent intent = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> services = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(intent, 0);
        // The first matching service is used; when none matches, get(0) throws, and the exception
        // is wrapped by the caller.
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(services.get(0).serviceInfo.name);
        // The service is created and bound again on every call, so state kept in a service
        // instance does not carry over between calls.
        IBinder binder = Robolectric.buildService(cls, intent).create().get().onBind(intent);
        // this$0 is the enclosing-instance field, so the binder the service returns must be an
        // inner-class instance of the authenticator.
        Field outer = binder.getClass().getDeclaredField("this$0");
        outer.setAccessible(true);
        return (AbstractAccountAuthenticator) outer.get(binder);
    }

    /**
     * A future that is already done: getResult never blocks, ignores any timeout and returns the
     * authenticator's bundle, even a null one; cancel always fails.
     */
    private static final class Done implements AccountManagerFuture<Bundle> {
        private final Bundle result;

        Done(Bundle result) {
            this.result = result;
        }

        @Override public boolean cancel(boolean mayInterruptIfRunning) { return false; }
        @Override public boolean isCancelled() { return false; }
        @Override public boolean isDone() { return true; }
        @Override public Bundle getResult() { return result; }
        @Override public Bundle getResult(long timeout, TimeUnit unit) { return result; }
    }
}
