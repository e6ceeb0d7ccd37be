/*
 * Static holders read from anywhere in the process. setContext must run before getString, which
 * dereferences context, and isReady tells whether it has run. The analytics flag starts true and
 * is written by both setOptStatus and setAnalyticsEnabled.
 */
package app.core;

import android.content.Context;

import event.Device;

/**
 * Process-wide holder of the application context and of the analytics settings
 * (API key, opt-in status, collected device info). Set by BaseApplication.onCreate.
 */
public final class AppContext {

    /** The application context; null until the application starts. */
    public static Context context;

    /** The application object itself. */
    public static Context instance;

    /** Device facet collected for analytics events; null until collected. */
    public static Device deviceInfo;

    public static String apiKey;

    private static boolean optStatus = true;

    private AppContext() {
    }

    public static void setContext(Context ctx) {
        // The application context is kept in place of an activity so the static fields don't hold
        // an activity alive; ctx itself is used only when it has no application context.
        final Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        context = app;
        // setContext sets context and instance to the same object.
        instance = app;
    }

    public static boolean isReady() {
        return context != null;
    }

    public static String getString(int resId) {
        return context.getString(resId);
    }

    public static void setApiKey(String key) {
        apiKey = key;
    }

    public static void setOptStatus(boolean status) {
        optStatus = status;
    }

    public static boolean getOptStatus() {
        return optStatus;
    }

    /** Turns the sending of analytics on or off for the whole process. */
    public static void setAnalyticsEnabled(boolean enabled) {
        optStatus = enabled;
    }
}
