/*
 * Reads the health status through a ConfigService intent sent with AppHelper.sendWithCallback and
 * hands it to a HealthStatusCallback. The other methods edit two preferences: a show-again flag,
 * and a scheduled time for the next check, which refreshHealthStatus clears. Callback is a second
 * listener shape used by BaseA360Activity.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.evrinex.a360.controller.ConfigService;
import com.evrinex.a360.model.HealthStatus;

import app.account.AppHelper;
import app.prefs.PreferenceStore;
import app.service.ResultCallback;

/**
 * Fetches the service's health status (the health dashboard document that ConfigService reads)
 * and keeps the preferences that decide when a maintenance notice is shown again.
 */
public class HealthStatusFetcher {

    /**
     * Receives the outcome of BaseA360Activity.fetchHealthStatus.
     */
    public interface Callback {
        /**
         * Called with the parsed status.
         */
        void onHealthStatus(HealthStatus healthStatus);

        /**
         * Called when no status could be obtained.
         */
        void onFetchFailed();
    }

    /**
     * Receives the outcome of fetch.
     */
    public interface HealthStatusCallback {
        void onStatusLoaded(HealthStatus healthStatus);

        void onStatusUnavailable();
    }

    /**
     * Asks ConfigService for the health status. A failed request, or a result without a body,
     * reports the status as unavailable.
     */
    public static void fetch(final Context context, final HealthStatusCallback callback) {
        // Each answer to the request ends in one of the two methods below, and each of those ends
        // in exactly one call on the given callback.
        AppHelper.sendWithCallback(context, ConfigService.getHealthStatusIntent(context), new ResultCallback() {
            @Override
            public void onSuccess(Bundle data) {
                // A missing bundle and a missing RESULT_CONFIG_JSON entry are treated the same
                // way.
                final String json = data != null ? data.getString("RESULT_CONFIG_JSON") : null;
                if (json == null) {
                    callback.onStatusUnavailable();
                    return;
                }
                // parseHealthStatus fills the new object from the json before the caller sees it.
                final HealthStatus healthStatus = new HealthStatus();
                healthStatus.parseHealthStatus(json);
                callback.onStatusLoaded(healthStatus);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // The error code and message are dropped, so the caller cannot tell a failed
                // request from an empty result.
                callback.onStatusUnavailable();
            }
        });
    }

    /**
     * Stores whether the maintenance notice may be shown again.
     */
    public static void updateAlertPreference(final PreferenceStore prefs, final boolean showAgain) {
        // A null store is ignored. apply writes in the background without blocking the caller.
        if (prefs != null) {
            prefs.sharedPrefs.edit().putBoolean("HEALTH_SHOULD_SHOW_AGAIN", showAgain).apply();
        }
    }

    /**
     * Starts over for a new notice: any scheduled next check is dropped and the show-again flag
     * is set to the given value.
     */
    public static void refreshHealthStatus(final PreferenceStore prefs, final boolean showAgain) {
        if (prefs != null) {
            // Both edits go into one apply, so the removal and the new flag are committed
            // together.
            prefs.sharedPrefs.edit()
                    .remove("HEALTH_NEXT_SCHEDULED_TIME")
                    .putBoolean("HEALTH_SHOULD_SHOW_AGAIN", showAgain)
                    .apply();
        }
    }
}
