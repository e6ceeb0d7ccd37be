/*
 * Background service that handles two actions: refreshing remote configuration into app
 * preferences, and fetching health-status text. The static helpers build intents naming each
 * action, and doWork dispatches on that name. A config refresh is throttled by the last sync time
 * and a delta stored in preferences unless forced. It downloads the environment config and then
 * the version config, merges version keys over environment keys, and commits the result. It then
 * updates the analytics key from base_url, records the sync time and clears the translation
 * config. fetchConfig is the shared GET helper both actions use, returning the response body in a
 * result bundle.
 */
package com.evrinex.a360.controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrinex.a360.A360Application;
import com.evrinex.bim360team.R;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.okhttp.Response;

import app.prefs.PreferenceStore;
import app.prefs.util.config.NetworkExecutor;
import app.service.BaseService;
import app.service.ServiceResult;
import app.res.SessionManager;
import a360.network.ConfigNetworkClient;

import java.io.IOException;
import java.util.Map;

public class ConfigService extends BaseService {

    /**
     * Assigned in onCreate and read in doWork after a config commit.
     */
    public SessionManager configManager;

    public ConfigService() {
        super("ConfigService");
    }

    public static Intent getHealthStatusIntent(final Context context) {
        final String action = getAction(context, R.string.Action_ConfigService_getHealthStatus, ConfigService.class);
        return new Intent(action);
    }

    /**
     * Passing true skips the time-based throttle in doWork.
     */
    public static Intent getConfigIntent(final Context context, final boolean forceFetch) {
        final String action = getAction(context, R.string.Action_ConfigService_getConfig, ConfigService.class);
        final Intent intent = new Intent(action);
        intent.putExtra("INTENT_FORCE_FETCH", forceFetch);
        return intent;
    }

    /**
     * Null serves as the default for the health URL lookup, so a missing preference is caught by
     * the null check in doWork.
     */
    public static String getEmptyValue() {
        return null;
    }

    public static void applyConfigJson(final Context context, final String json) {
        commitMapFromJson(context, json);
    }

    /**
     * Parses the JSON as an object into a Map and writes every entry through one editor. The
     * context must be the A360Application instance itself, or the cast throws. A parse failure is
     * printed and nothing is written.
     */
    public static void commitMapFromJson(final Context context, final String json) {
        try {
            final Map map = new ObjectMapper().readValue(json, Map.class);
            final PreferenceStore prefs = ((A360Application) context).getPrefs();
            final SharedPreferences.Editor editor = prefs.sharedPreferences.edit();
            prefs.putAll(map, editor);
            editor.commit();
        }
        catch (final IOException e) {
            final String message = "Cannot commit map from Json: " + json;
            e.printStackTrace();
        }
    }

    @Override
    public ServiceResult doWork(final String action, final Bundle extras) {
        if (actionEqual(R.string.Action_ConfigService_getConfig, action)) {

            // A missing key reads as false, so the throttle applies.
            final boolean forceFetch = extras.getBoolean("INTENT_FORCE_FETCH");
            if (!forceFetch) {
                final A360Application app = (A360Application) getApplication();
                final long lastFetchTimeMillis = app.getPrefs().getLongOrDefault(R.string.remote_config_last_sync_time,
                        0L);
                // The delta is stored as text and must parse as a decimal number; the default
                // 43200000 ms is 12 hours.
                final long deltaBetweenFetches = Long.valueOf(
                        app.getPrefs().getStringOrDefault(R.string.remote_config_sync_delta, "43200000"))
                        .longValue();
                final long now = System.currentTimeMillis();
                // For example, with last sync at 1,000,000 and delta 43,200,000, a fetch happens
                // only once now passes 44,200,000. A clock earlier than the last sync also forces
                // a fetch, and a value of 0 (never synced) fetches on the first call.
                final boolean shouldFetchFromNet = now < lastFetchTimeMillis ? true : ((now - lastFetchTimeMillis) > deltaBetweenFetches ? true
                        : false);
                if (!shouldFetchFromNet) {
                    return ServiceResult.empty();
                }
            }

            final A360Application app = (A360Application) getApplication();

            try {
                // The environment file must succeed and carry a body. A 404 from fetchConfig has
                // no body key, so it ends in the failure branch below.
                final ServiceResult res = fetchConfig(app.getEnvConfigurationUrl());
                if (res.isSuccess() && res.getResultBundle().containsKey("RESULT_CONFIG_JSON")) {
                    final String config = res.getResultBundle().getString("RESULT_CONFIG_JSON");
                    final ObjectMapper mapper = new ObjectMapper();
                    final Map configMap = mapper.readValue(config, Map.class);
                    // When the version result succeeds but has no body or only whitespace, the
                    // environment map is committed on its own.
                    final ServiceResult versionConfig = fetchConfig(app.getVersionConfigurationUrl());
                    String version = null;
                    if (versionConfig.isSuccess() && versionConfig.getResultBundle().containsKey("RESULT_CONFIG_JSON")) {
                        version = versionConfig.getResultBundle().getString("RESULT_CONFIG_JSON");
                    }
                    if (versionConfig.isSuccess()) {
                        if (version != null && !TextUtils.isEmpty(version.trim())) {
                            final ObjectMapper versionMapper = new ObjectMapper();
                            final Map versionMap = versionMapper.readValue(version, Map.class);
                            // Keys present in both files take the version file's value.
                            configMap.putAll(versionMap);
                        }

                        final PreferenceStore prefs = ((A360Application) getApplicationContext()).getPrefs();
                        final SharedPreferences.Editor editor = prefs.sharedPreferences.edit();
                        prefs.putAll(configMap, editor);
                        editor.commit();

                        // Runs after the commit and needs configManager, which onCreate sets.
                        final String baseUrl = configManager.prefs.getString(R.string.base_url);

                        configManager.setAnalyticsKey(baseUrl);

                        // The sync time is recorded only after a successful commit, so a failed
                        // attempt leaves the next call free to retry.
                        app.getPrefs().putLong(R.string.remote_config_last_sync_time, System.currentTimeMillis());

                        app.clearTranslationConfig();
                    }
                    else {
                        return new ServiceResult(99999, "Failed getting version config file");
                    }
                }
                else {
                    return new ServiceResult(99999, "Failed getting environment config file");
                }
            }
            catch (final IOException e) {
                e.printStackTrace();
                return ServiceResult.generalError();
            }
            return ServiceResult.empty();
        }
        else if (actionEqual(R.string.Action_ConfigService_getHealthStatus, action)) {
            final A360Application app = (A360Application) getApplication();
            if (app != null) {
                // Reads the raw key directly, with null meaning no URL is configured.
                final String healthDashboardUrl = app.getPrefs().sharedPreferences.getString("health_dashboard_url",
                        getEmptyValue());
                if (healthDashboardUrl != null) {
                    final ServiceResult res = fetchConfig(healthDashboardUrl);
                    if (res.isSuccess()) {
                        return res;
                    }
                    else {
                        return new ServiceResult(99999, "Failed to fetch the status.");
                    }
                }
                else {
                    return new ServiceResult(99999, "Failed, No Health Dashboard Status Url is available.");
                }
            }
        }
        // Reached for an unknown action, or when getApplication returns null.
        return ServiceResult.generalError();

    }

    /**
     * Sends a GET and never throws. A success puts the whole body under RESULT_CONFIG_JSON, and a
     * 404 yields an empty result. Any other status becomes a result with that code and message,
     * and any exception becomes 99999 with the URL.
     */
    public final ServiceResult fetchConfig(final String urlString) {
        try {
            final ConfigNetworkClient client = new ConfigNetworkClient(this);
            final Response response = NetworkExecutor.sendGet(client.httpClient, null, Uri.parse(urlString),
                    "ConfigNetworkClient", null);
            if (response.isSuccessful()) {
                // The body can be read only once, so it is held in config.
                final String config = response.body().string();
                final Bundle result = new Bundle();
                result.putString("RESULT_CONFIG_JSON", config);
                return new ServiceResult(result);
            }
            else {
                if (response.code() == 404) {
                    return ServiceResult.empty();
                }
                return new ServiceResult(response.code(), response.message());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return new ServiceResult(99999, "Failed getting config : " + urlString);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here so doWork can use it.
        configManager = SessionManager.getInstance();
    }
}
