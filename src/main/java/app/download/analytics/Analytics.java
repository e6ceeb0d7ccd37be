/*
 * Fans analytics calls out to every AnalyticsTracker in the static trackers list. Along the way it
 * resolves string resource ids to event names, supplies a default exception for errors and keeps
 * the application context. A tracker receives only the calls made while it is in the list, so
 * trackers must be added before init and logging.
 */
package app.download.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import android.support.v4.util.ArrayMap;

public class Analytics {
    public static boolean debugEnabled;
    public static ArrayList<AnalyticsTracker> trackers = new ArrayList<>();

    public enum Severity {INFO, DEBUG}

    /**
     * Holds the application context for the event sync (PeriodicTaskScheduler, SyncCoordinator).
     * Set by init and by EventSender.init.
     */
    public static final Analytics instance = new Analytics();
    public Context context;

    public static void init(Context context) {
        // The singleton keeps the application context, while each tracker's init gets the context
        // as passed.
        instance.context = context.getApplicationContext();
        for (AnalyticsTracker tracker : trackers) tracker.init(context);
    }

    public static void flush(Context context) {
        for (AnalyticsTracker tracker : trackers) tracker.flush(context);
    }

    public static void logEvent(Context context, Severity severity, int event, Map<String, String> params) {
        // event is a string resource id whose text becomes the event name; params pass through
        // with installTrackerExists false.
        String s = context.getString(event);
        dispatchEvent(context, severity, s, false, params);
    }

    public static void logEventWithCode(Context context, Severity severity, int event) {
        String s = context.getString(event);
        logEventNamed(context, severity, s);
    }

    public static void logEventNamed(Context context, Severity severity, String event) {
        dispatchEvent(context, severity, event, false, null);
    }

    /**
     * installTrackerExists is forwarded unchanged, and the convenience methods above pass false.
     */
    public static void dispatchEvent(Context context, Severity severity, String event, boolean installTrackerExists, Map<String, String> params) {
        if (debugEnabled) {
            String writeLine = "event: " + event;
            if (params != null) {
                writeLine += " params: " + params.toString();
            }
        }
        for (AnalyticsTracker tracker : trackers)
            tracker.logEvent(context, severity, event, installTrackerExists, params);
    }

    public static void logScreen(Context context, String screen) {
        for (AnalyticsTracker tracker : trackers) tracker.logScreen(context, screen);
    }

    public static void incrementUserProperty(Context context, String key, int value) {
        // The int value widens to the double that the tracker interface takes.
        for (AnalyticsTracker tracker : trackers) tracker.incrementUserProperty(context, key, value);
        if (debugEnabled && key != null) {
            String message = "increaseUserProperty: " + key;
        }
    }

    public static void setUserProperty(Context context, String key, Object value) {
        for (AnalyticsTracker tracker : trackers) tracker.setUserProperty(context, key, value);
        if (debugEnabled && key != null && value != null) {
            String message = "setUserProperties: " + key + " value: " + value;
        }
    }

    /**
     * Sets a user property whose value is a point in time; each tracker gets the Date itself.
     */
    public static void setUserDateProperty(Context context, String key, Date date) {
        setUserProperty(context, key, date);
    }

    /**
     * @param exception can be null
     */
    public static void logError(Context context, String number, String message, AnalyticsException exception, ArrayMap<String, String> args) {
        // A null exception becomes "_MANUAL: Error #" plus number, so number "42" gives "_MANUAL:
        // Error #42".
        if (exception == null) exception = new AnalyticsException("Error #" + number);
        for (AnalyticsTracker tracker : trackers) {
            tracker.logError(context, number, message, exception, args);
        }
    }

    public static class AnalyticsException extends Exception {
        public AnalyticsException(String s) {
            super("_MANUAL: " + s);
        }

        public AnalyticsException(String name, String message) {
            // The two parts are joined without a separator, so ("Net", "Timeout") gives
            // "NetTimeout", and no "_MANUAL: " prefix is added.
            super(name + message);
        }
    }
}
