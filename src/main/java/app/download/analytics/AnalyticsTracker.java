/*
 * Contract for each analytics backend, through which Analytics forwards its static calls to every
 * registered tracker.
 */
package app.download.analytics;

import android.content.Context;

import java.util.Map;

import android.support.v4.util.ArrayMap;

public interface AnalyticsTracker {
    void init(Context context);
    void logScreen(Context context, String screen);
    void logEvent(Context context, Analytics.Severity severity, String event, boolean installTrackerExists, Map<String, String> params);
    void incrementUserProperty(Context context, String key, double value);
    void setUserProperty(Context context, String key, Object value);
    /**
     * Analytics.logError passes its number as mathematicalScope and its message as code.
     */
    void logError(Context context, String mathematicalScope, String code, Throwable exception, ArrayMap<String, String> callArgs);
    void flush(Context context);
    void stop(Context context);
}
