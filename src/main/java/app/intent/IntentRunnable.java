/*
 * Runnable that sends one fixed intent through AppHelper.sendWithCallback without a result
 * callback, so the send can be handed to anything that runs Runnables.
 */
package app.intent;

import android.content.Context;
import android.content.Intent;

import app.account.AppHelper;

public class IntentRunnable implements Runnable {

    public final Context context;
    public final Intent intent;

    public IntentRunnable(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void run() {
        AppHelper.sendWithCallback(context, intent, null);
    }
}
