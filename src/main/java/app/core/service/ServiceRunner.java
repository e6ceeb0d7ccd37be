/*
 * Static entry point for sending a request intent with a result callback; every call forwards
 * unchanged to AppHelper.sendWithCallback and returns its string.
 */
package app.core.service;

import android.content.Context;
import android.content.Intent;

import app.account.AppHelper;
import app.service.ResultCallback;

/**
 * Sends a request intent to its service and routes the result to the callback.
 */
public final class ServiceRunner {

    private ServiceRunner() {
    }

    public static String sendWithCallback(Context context, Intent intent, ResultCallback callback) {
        return AppHelper.sendWithCallback(context, intent, callback);
    }
}
