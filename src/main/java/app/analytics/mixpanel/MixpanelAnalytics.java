/*
 * Forwards analytics calls to the Mixpanel SDK. init creates one MixpanelAPI client per instance
 * from the app's project token and registers super properties once. The other methods act only
 * when that client exists and isEnabled reports both the Mixpanel switch and analytics opt-in as
 * on. logScreen uses its argument as the user identity: it identifies the user, sets identity and
 * timestamp people properties and starts push handling. stop flushes and resets the client for an
 * identified user.
 */
package app.analytics.mixpanel;

import android.content.Context;
import android.text.TextUtils;

import com.evrinex.a360.A360Application;
import com.evrinex.bim360team.R;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import app.download.analytics.Analytics;
import app.download.analytics.AnalyticsTracker;
import app.prefs.PreferenceStore;
import app.res.SessionManager;

import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class holds all the Mix pnal specific analytics implementation.
 */
public class MixpanelAnalytics implements AnalyticsTracker {

    /**
     * Stays null until init finds a non-empty token while enabled; every method checks it before
     * use.
     */
    public MixpanelAPI mixpanel = null;
    public String pushSenderId;
    public A360Application app;
    /**
     * Cleared after the first registration pass even when the app has no super property name, so
     * this instance does not register super properties again.
     */
    public boolean superPropertiesPending = true;

    @Override
    public void init(Context context) {

        // Stored first so that isEnabled below does not have to look it up.
        app = (A360Application) context.getApplicationContext();

        if (mixpanel == null && isEnabled(context)) {

            String projectToken = app.getMixpanelToken();
            pushSenderId = app.getGcmSenderId();

            // An empty or missing token leaves mixpanel null and superPropertiesPending true, so a
            // later init call tries again.
            if (TextUtils.isEmpty(projectToken)) {
                return;
            }
            mixpanel = MixpanelAPI.getInstance(context, projectToken);

            if (superPropertiesPending) {

                String appType = app.getSuperPropertyName();
                if (appType != null) {
                    try {
                        JSONObject autodeskApp = new JSONObject();
                        autodeskApp.put(context.getString(R.string.analytics_key_super_property_autodesk_app), appType);
                        autodeskApp.put(context.getString(R.string.analytics_key_super_property_platform), context.getString(R.string.analytics_value_super_property_platform));
                        // The full version code is sent as a fixed number, and the language as its
                        // English display name, for example "French" for a French locale.
                        autodeskApp.put(context.getString(R.string.analytics_key_super_property_full_version_code), 10610000);
                        autodeskApp.put(context.getString(R.string.analytics_key_super_property_language), Locale.getDefault().getDisplayLanguage(Locale.US));
                        autodeskApp.put(context.getString(R.string.analytics_key_super_property_viewer), context.getString(R.string.analytics_value_viewer_webgl));

                        mixpanel.registerSuperProperties(autodeskApp);
                    } catch (JSONException ignored) {
                        ignored.printStackTrace();
                    }

                    // Kept in its own try block so a JSON failure in the first set does not skip
                    // first-session tracking.
                    try {
                        final PreferenceStore prefs = SessionManager.getInstance().prefs;
                        final boolean firstSession = prefs.getBooleanOrDefault(R.string.pref_is_first_session, true);

                        JSONObject autodeskApp = new JSONObject();
                        autodeskApp.put(context.getString(R.string.analytics_key_super_property_first_session),
                                context.getString(firstSession ? R.string.analytics_value_yes : R.string.analytics_value_no));
                        mixpanel.registerSuperProperties(autodeskApp);

                        // Written after registering, so the first session reports yes and later
                        // sessions read false and report no.
                        prefs.commitBoolean(R.string.pref_is_first_session, false);

                    } catch (JSONException ignored) {
                        ignored.printStackTrace();
                    }
                }

                superPropertiesPending = false;
            }
        }
    }

    @Override
    public void logScreen(Context context, String identity) {

        MixpanelAPI mixpanel = this.mixpanel;
        // Needs a client with a people API, enablement and the app's identity switch; the identity
        // user property is set even when identity is empty.
        if (mixpanel != null && mixpanel.getPeople() != null && isEnabled(context) && ((A360Application) context.getApplicationContext()).isMixpanelIdentityEnabled()) {
            Analytics.setUserProperty(context, context.getString(R.string.analytics_key_user_property_identity), identity);

            // Only a non-empty identity is passed to identify for both events and people; push
            // handling also needs a non-empty sender id.
            if (!TextUtils.isEmpty(identity)) {
                this.mixpanel.identify(identity);
                this.mixpanel.getPeople().identify(identity);

                // We'll initialize Push Handling only if we identify the user and a valid push sender id is available.
                if (!TextUtils.isEmpty(pushSenderId)) {
                    this.mixpanel.getPeople().initPushHandling(pushSenderId);
                }

                Map<String, String> userMap = new android.support.v4.util.ArrayMap<>();
                Date date = new Date();
                // The timestamp is Date.toString(), which uses the device's default time zone.
                userMap.put(context.getResources().getString(R.string.analytics_key_user_property_timpestamp), date.toString());

                setPeopleProperties(context, new JSONObject(userMap));
            }
        }
    }

    @Override
    public void logEvent(Context context, Analytics.Severity severity, final String category, boolean requireFlush, Map<String, String> eventMap) {

        if (mixpanel != null && isEnabled(context)) {
            // Only INFO severity is tracked and other severities are dropped; a null map sends an
            // empty property object, and any exception from building or tracking is swallowed.
            if (severity == Analytics.Severity.INFO) {
                try {
                    JSONObject mapJSONObject = new JSONObject();
                    if (eventMap != null) {
                        for (Map.Entry<String, String> stringEntry : eventMap.entrySet()) {
                            mapJSONObject.put(stringEntry.getKey(), stringEntry.getValue());
                        }
                    }
                    mixpanel.track(category, mapJSONObject);
                } catch (Exception ignored) {

                }
            }
        }
    }


    @Override
    public void incrementUserProperty(Context context, String key, double amount) {
        if (mixpanel != null) {
            if (isEnabled(context)) {
                mixpanel.getPeople().increment(key, amount);
            }
        }
    }


    @Override
    public void logError(Context context, String tag, String message, Throwable t, android.support.v4.util.ArrayMap<String, String> params) {
    }

    @Override
    public void setUserProperty(Context context, String key, Object value) {
        // An empty key or a null value is ignored without reaching Mixpanel.
        if (!TextUtils.isEmpty(key) && value != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(key, value);
                if (mixpanel != null && isEnabled(context)) {
                    mixpanel.getPeople().set(jsonObject);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    public void setPeopleProperties(Context context, JSONObject properties) {
        if (mixpanel != null && isEnabled(context)) {
            mixpanel.getPeople().set(properties);
        }
    }

    @Override
    public void flush(Context context) {
        if (mixpanel != null && isEnabled(context)) {
            mixpanel.flush();
        }
    }

    @Override
    public void stop(Context context) {
        if (mixpanel != null && isEnabled(context)) {
            // Flush runs before reset so queued data goes out under the current identity; nothing
            // happens when people has no distinct id.
            if (mixpanel.getPeople().getDistinctId() != null) {
                mixpanel.flush();
                mixpanel.reset();
            }
        }
    }

    /**
     * Can run before init because it fills app lazily; both the Mixpanel switch and analytics
     * opt-in must be on.
     */
    public final boolean isEnabled(Context context) {
        if (app == null) {
            app = (A360Application) context.getApplicationContext();
        }
        return app.isMixpanelEnabled() && app.isAnalyticsOptedIn();
    }


}
