/*
 * Sets up the application process and answers settings questions for the rest of the app, all
 * backed by preference stores. On start it detects a higher version code, loads the bundled
 * configuration and translation messages, configures the session manager singleton, sets up the
 * image loader once, and registers analytics trackers. getPrefs lazily creates one store that both
 * `preferences` and `appSettings` point to. Several getters read the `preferences` field directly,
 * so they rely on getPrefs having run first, as onCreate does before it reads that field. The
 * translation messages live in a separate store, and a cached SyncState is rebuilt after
 * clearTranslationConfig.
 */
package com.evrinex.a360;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.account.AppHelper;
import app.core.AppContext;
import app.analytics.fusion.FusionAnalytics;
import app.analytics.mixpanel.MixpanelAnalytics;
import app.platform.common.images.cache.BitmapMemoryCache;
import app.prefs.PreferenceStore;
import app.download.AppUtils;
import app.download.analytics.Analytics;
import app.download.analytics.AnalyticsTracker;
import app.service.ResultCallback;
import app.prefs.util.config.NetworkExecutor;
import app.res.SessionManager;
import a360.network.A360NetworkClient;
import app.platform.sdk.images.loader.AppDiskCache;
import app.platform.sdk.images.loader.AppImageDownloader;
import app.platform.sdk.model.storage.SessionStorage;
import app.sync.state.SyncState;

import android.support.v7.app.AlertDialog;

import common.base.app.BaseApplication;
import app.ui.util.ViewUtils;

import com.evrinex.a360.controller.ConfigService;
import com.evrinex.a360.model.TranslationMessages;
import com.evrinex.a360.ui.activities.LoginActivity;
import com.evrinex.a360.ui.activities.WebLoginActivity;
import com.evrinex.a360.ui.activities.launcher.A360LauncherActivity;
import com.evrinex.bim360team.R;
import com.evrinex.sdk.controller.ExternalStorage.ExternalStorageHelper;
import com.evrinex.sdk.controller.service.content.FileTranslationUpdatesService;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.SampleDesignEntity;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class A360Application extends BaseApplication implements SessionManager.SessionListener {
    /**
     * Kept so showUpgradeDialogIfNeeded can refuse to open a second dialog while this one is still
     * showing.
     */
    public AlertDialog upgradeDialog;
    /**
     * Null until getPrefs creates it; afterwards the same object as appSettings.
     */
    public PreferenceStore preferences;
    public PreferenceStore appSettings;
    /**
     * Separate store named ERRORS_PREFS that maps error keys to message text; reloadTranslations
     * fills it and getErrorPrefs creates it lazily.
     */
    public PreferenceStore errorPrefs;
    /**
     * Cached by getTranslationConfig; setting it to null makes the next read rebuild it from the
     * current preference values.
     */
    public SyncState translationConfig;
    /**
     * Set only in onCreate: true when the running version code is higher than the one stored last
     * time.
     */
    public boolean versionChanged;
    public SessionManager sdkManager;

    /**
     * Loads the bundled translation messages resource, and puts it in the error translation preferences
     */
    public final void reloadTranslations() {
        // clear the previously stored messages
        final PreferenceStore errorPrefs = getErrorPrefs();
        // The store is cleared synchronously with commit before refilling, so keys that are
        // missing from the new resource do not survive.
        errorPrefs.sharedPreferences.edit().clear().commit();
        try {
            final String translations = AppUtils.readRawResource(R.raw.translation_messages, this);
            if (!TextUtils.isEmpty(translations)) {
                // The resource holds two maps. `mapping` goes from an error key to a message id,
                // and `messages` goes from that id to the text. For example, mapping {E1: m1} with
                // messages {m1: "Not found"} stores E1 = "Not found".
                final TranslationMessages messages = AppUtils.readValue(translations, TranslationMessages.class);
                // When there is no mapping nothing is stored, and the store stays empty after the
                // clear above.
                if (messages.mapping != null)
                    for (final Map.Entry<String, String> entry : messages.mapping.entrySet()) {
                        getErrorPrefs().putStringByKey(entry.getKey(), messages.messages.get(entry.getValue()));
                    }
            }
        } catch (IOException e) {
            // On a read or parse failure the error is only printed, and the store keeps whatever
            // was written before the failure.
            e.printStackTrace();
        }
    }

    /**
     * Every path ends with proceed, showMaintenance or showRetry on the callback cast to
     * LauncherActivityCallback, so callers must pass that type. Without a stored maintenance flag
     * it proceeds at once.
     */
    public void checkMaintenance(final Context context, final LauncherCallback callback) {
        if (getPrefs().getBoolean(R.string.in_maintenance)) {
            A360LauncherActivity.LauncherActivityCallback cb = (A360LauncherActivity.LauncherActivityCallback) callback;
            // Shows the launcher layout while the configuration request runs.
            cb.activity.setContentView(R.layout.activity_launcher);
            AppHelper.sendWithCallback(A360Application.this, ConfigService.getConfigIntent(A360Application.this, true), new ResultCallback() {
                @Override
                public void onSuccess(Bundle data) {
                    // The stored flag is read again after the request. If it is still set, the
                    // maintenance message is shown; otherwise the launch continues. Null result
                    // data also continues.
                    if (data != null) if (getPrefs().getBoolean(R.string.in_maintenance)) {
                        A360LauncherActivity.showMaintenance(((A360LauncherActivity.LauncherActivityCallback) callback).activity, true,
                                getPrefs().getString(R.string.maintenance_message));
                    } else {
                        ((A360LauncherActivity.LauncherActivityCallback) callback).proceed();
                    }
                    else {
                        ((A360LauncherActivity.LauncherActivityCallback) callback).proceed();
                    }
                }

                @Override
                public void onFailure(int errorCode, String description) {
                    // On failure, a missing network leads to the retry screen. With a network
                    // available, the launch continues despite the failed request.
                    if (!NetworkExecutor.isNetworkAvailable(context)) {
                        A360LauncherActivity.showRetry(((A360LauncherActivity.LauncherActivityCallback) callback).activity, false);
                    } else {
                        ((A360LauncherActivity.LauncherActivityCallback) callback).proceed();
                    }
                }
            });

        } else {
            ((A360LauncherActivity.LauncherActivityCallback) callback).proceed();
        }
    }

    /**
     * Places the image disk cache in the directory StorageUtils picks for this context; onCreate
     * passes it to the image loader.
     */
    public com.nostra13.universalimageloader.cache.disc.DiskCache createDiskCache() {
        File dir = StorageUtils.getCacheDirectory((Context) this);
        return new AppDiskCache(dir);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getVersionCode returns a constant, so this comparison only changes when that constant is
        // raised.
        int currentVersionCode = this.getVersionCode();
        int lastVersionCode = getPrefs().getInt(R.string.pref_last_version_code);
        // The comparison is strict, so an equal or lower code keeps versionChanged false. For
        // example, a stored 10600000 against the current 10610000 sets the flag and stores
        // 10610000, so the next start takes the else branch.
        if (currentVersionCode > lastVersionCode) {
            versionChanged = true;
            String updateMessage = "New version code: " + currentVersionCode;

            // The new code is committed before the upgrade hook runs, so the upgrade path fires
            // once per version.
            getPrefs().commitInt(R.string.pref_last_version_code, currentVersionCode);
            this.onVersionUpgrade();
        } else
            versionChanged = false;

        // Defaults to false, so a first run takes the branch below even without a version change.
        final boolean isConfigLoaded = getPrefs().getBooleanOrDefault(R.string.pref_is_config_loaded, false);
        // If we are on a new version:We need to overwrite the default local settings
        if (this.isVersionChanged() || !isConfigLoaded) {
            // On a new version or a first run, the bundled configuration resource is read and
            // handed to ConfigService.
            final String localStringConfig = AppUtils.readRawResource(R.raw.configuration, this);
            if (localStringConfig != null && !TextUtils.isEmpty(localStringConfig)) {
                AppHelper.splitIntoChunks(3, "A360Application", "Local config: " + localStringConfig, 4000);
            }
            ConfigService.applyConfigJson(A360Application.this, localStringConfig);

           // Drops the cached SyncState so the next getTranslationConfig reads its count and delta
           // from the configuration just applied.
           this.clearTranslationConfig();
           getPrefs().commitBoolean(R.string.pref_is_config_loaded, true);
           // Translations are reloaded after the configuration is applied, and the config-loaded
           // flag is already set at this point.
           this.reloadTranslations();
        }
        // A second reload covers starts where the branch above was skipped but the error store is
        // still empty.
        if (getErrorPrefs().sharedPreferences.getAll().isEmpty())
            this.reloadTranslations();


        //init sdk manager
        final SessionManager.SessionConfig config = new SessionManager.SessionConfig();
        // isOfflineMode returns false here, so debugMode is off unless a subclass overrides it.
        config.debugMode = isOfflineMode();
        // The login screen depends on web_login_enabled, which defaults to true. autoLogin is its
        // inverse, so only the non-web login auto-logs in.
        config.activityClass = isWebLoginEnabled() ? WebLoginActivity.class : LoginActivity.class;
        config.consumerSecret = this.getString(R.string.consumer_secret);
        config.consumerKey = this.getString(R.string.AppIdentifierWithNova);
        // Reads the `preferences` field directly; getPrefs has already created it earlier in this
        // method.
        config.baseUrl = preferences.getString(R.string.base_url);
        config.webViewerVersion = preferences.getString(R.string.web_viewer_version);
        config.appVersion = getVersionCode();
        config.language = getLocaleName();
        config.accountType = this.getString(R.string.account_type_autodesk);
        config.productName = "BIM360".toLowerCase();
        config.filterHubsByProduct = preferences.getBooleanOrDefault(R.string.enable_filter_hub, false);
        config.autoLogin = !isWebLoginEnabled();
        // Both hub types are set to the lowercased product name.
        config.hubType = config.defaultHubType = config.productName;
        // The singleton's fields are set directly. Registering this object as listener is what
        // routes onSyncStart and onSyncEnd back here.
        this.sdkManager = SessionManager.getInstance();
        this.sdkManager.context = getApplicationContext();
        this.sdkManager.config = config;
        this.sdkManager.listener = this;
        // The session manager gets its own PreferenceStore, built over the same default shared
        // preferences that getPrefs uses.
        this.sdkManager.prefs = this.sdkManager.preferences = new PreferenceStore(this.sdkManager.context.getResources(),
                PreferenceManager.getDefaultSharedPreferences(this.sdkManager.context));
        this.sdkManager.storage = new SessionStorage(this.sdkManager.context);
        // The one client of the storage service's API, shared by the services through the session.
        this.sdkManager.apiClient = new A360NetworkClient(this.sdkManager.context);

        // configure the image loader only once
        if (!com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
            final DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
            optionsBuilder.resetViewBeforeLoading(true);
            optionsBuilder.cacheOnDisk(true);
            optionsBuilder.cacheInMemory(true);
            optionsBuilder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_POWER_OF_2);
            // Fades images in over 200 ms when they come from the network or disk, but not from
            // memory.
            optionsBuilder.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(200, true, true, false));
            final DisplayImageOptions defaultOptions = optionsBuilder.build();
            final com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder builder = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(this);
            builder.threadPoolSize(3);
            // Sets the memory budget to 30 percent of the maximum heap, truncated to int. For
            // example, a 268435456-byte heap gives 80530636 bytes.
            builder.memoryCacheSize((int) (30 / 100F * Runtime.getRuntime().maxMemory()));
            // A width and height of 0 keep images at their original size when they are written to
            // disk.
            builder.diskCacheExtraOptions(0, 0, null);
            builder.threadPriority(1);
            // LIFO processing loads the most recently requested images first.
            builder.tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO);
            builder.defaultDisplayImageOptions(defaultOptions);
            // Each call to createImageDownloader builds a new AppImageDownloader; the second one
            // is the one installed.
            if (createImageDownloader() != null)
                builder.imageDownloader(createImageDownloader());
            // Falls back to a plain WeakMemoryCache if the factory returns null. Here the factory
            // wraps one in BitmapMemoryCache.
            final com.nostra13.universalimageloader.cache.memory.MemoryCache memoryCache = createImageMemoryCache() != null ? createImageMemoryCache() : new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache();
            builder.memoryCache(memoryCache);
            if (createDiskCache() != null) {
                builder.diskCache(createDiskCache());
            }
            final com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
            imageLoader.init(builder.build());
        }


        Analytics.debugEnabled = true;

        // check Flurry state
        if (isFlurryEnabled()) {
            ((A360Application) getApplicationContext()).getPrefs().commitBoolean(R.string.pref_flurry_enabled, true);
        }

        // Trackers go into the static Analytics.trackers list. onSyncStart stops every tracker in
        // that list.
        final MixpanelAnalytics mixpanel = new MixpanelAnalytics();
        Analytics.trackers.add(mixpanel);

        final String fusionEndpointUrl = getAseEndpointUrl();
        // The endpoint comes from the ase_endpoint_url string resource.
        final FusionAnalytics fusion = new FusionAnalytics(this, fusionEndpointUrl, "YOUR_FUSION_ANALYTICS_KEY");
        Analytics.trackers.add(fusion);
    }

    /**
     * Called once per version increase from onCreate, after the new code is stored. It is empty
     * here, so any upgrade work belongs in an override.
     */
    public void onVersionUpgrade() {
    }

    @Override
    public void onSyncStart() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
        // Stops each registered analytics tracker with the application context, after cancelling
        // all of this app's notifications.
        final Context applicationContext = getApplicationContext();
        for (final AnalyticsTracker tracker : Analytics.trackers) {
            tracker.stop(applicationContext);
        }
    }

    /**
     * Persists the choice under the same key isAnalyticsOptedIn reads (default true) and applies
     * it at once through AppContext.
     */
    public void setAnalyticsOptIn(boolean status) {
        getPrefs().commitBoolean(R.string.analytics_opt_in_status, status);
        AppContext.setAnalyticsEnabled(status);
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_status_a360_white;
    }


    @Override
    public void onSyncEnd() {
        // Resets the stored navigation tab to the first one, index 0.
        getPrefs().commitInt(R.string.pref_last_navigation_tab, 0);
    }

    public void clearTranslationConfig() {
        translationConfig = null;
    }


    /**
     * Shows the upgrade dialog when the configuration asks for it and the reminder interval has passed.
     *
     * @return true if the dialog was shown
     */
    public boolean showUpgradeDialogIfNeeded(Context context) {
        // A dialog from an earlier call that is still visible blocks a new one.
        if (upgradeDialog != null && upgradeDialog.isShowing())
            return false;
        final A360Application.UpgradeInfo upgradeInfo = getUpgradeInfo();

        // getUpgradeInfo as shown always builds an object, so this only matters for overriding
        // versions.
        if (upgradeInfo == null) {
            return false;
        }

        if (!( upgradeInfo.showUpgradeMessage || upgradeInfo.blockApp)) {
            return false;
        }

        // A blocking upgrade skips the reminder interval and shows on every call. For example, an
        // interval of 24 hours is 86400000 ms, and a reminder stored 3 hours ago gives a delta of
        // 10800000, so it returns false. With no stored reminder the timestamp is 0, so the delta
        // is the current epoch time and the dialog shows.
        if (!upgradeInfo.blockApp) {
            final long lastUpdateReminderTimestamp = preferences.getLongOrDefault(R.string.pref_last_update_remind_timestamp, 0L);
            final long upgradeHourIntervalMillis = TimeUnit.MILLISECONDS.convert(upgradeInfo.upgradeHourInterval, TimeUnit.HOURS);
            final long delta = System.currentTimeMillis() - lastUpdateReminderTimestamp;

            final String updateMessage = "showUpgradeDialogIfNeeded. upgradeHourIntervalMillis : " + upgradeHourIntervalMillis + " delta: " + delta;
            if (delta < upgradeHourIntervalMillis)
                return false;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        final String message = ViewUtils.getAppNameString(getResources(), R.string.version_update_content);
        builder.setMessage(message);

        final String dialogPositive = getResources().getString(R.string.version_update_download);
        final DialogInterface.OnClickListener download = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the configured store URL with ACTION_VIEW, using the context passed to
                // this method.
                final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(upgradeInfo.storeUrl));
                context.startActivity(browserIntent);
            }
        };
        builder.setPositiveButton(dialogPositive, download);

        // Don't remind on block
        if (!upgradeInfo.blockApp) {
            final String dialogNeutral = getResources().getString(R.string.version_update_not_now);
            final DialogInterface.OnClickListener donotShow = new DialogInterface.OnClickListener() {
                /**
                 * Stores the current time in local preferences, so the reminder waits for the next interval.
                 */
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final PreferenceStore store = A360Application.this.preferences;
                    final long currentTimeMillis = System.currentTimeMillis();
                    store.sharedPreferences.edit()
                            .putLong(store.resources.getString(R.string.pref_last_update_remind_timestamp), currentTimeMillis)
                            .apply();
                    dialog.dismiss();
                }
            };
            builder.setNegativeButton(dialogNeutral, donotShow);
        }
        builder.setCancelable(false);

        // Stored in the field so the next call can detect that it is showing.
        upgradeDialog = builder.create();
        upgradeDialog.show();

        return true;
    }


    /**
     * A non-static inner class, so instances need an enclosing application. getUpgradeInfo fills
     * it from preferences.
     */
    public class UpgradeInfo {
        public boolean showUpgradeMessage;
        public boolean blockApp;
        public int upgradeHourInterval;
        public String storeUrl;

        public UpgradeInfo(boolean showUpgradeMessage, boolean blockApp, int upgradeHourInterval, String storeUrl) {
            this.showUpgradeMessage = showUpgradeMessage;
            this.blockApp = blockApp;
            this.upgradeHourInterval = upgradeHourInterval;
            this.storeUrl = storeUrl;
        }
    }

    public CharSequence[] getServerNames() {
        final List<ExternalStorageHelper.ServerDetails> serverDetailsList = getBuzzsawServers();
        // getBuzzsawServers returns null on a parse failure and an empty list when nothing is
        // stored; both become an empty array here.
        if (serverDetailsList == null || serverDetailsList.size() == 0) return new String[0];
        final String[] serverNames = new String[serverDetailsList.size()];
        int index = 0;
        for (ExternalStorageHelper.ServerDetails details : serverDetailsList) {
            serverNames[index++] = details.server;
        }
        return serverNames;
    }

    public String getLegacyConfigUrl() {
        ConfigService.getEmptyValue();
        return "";
    }

    public FileTranslationUpdatesService.RetryPolicy getTranslationUpdateSettings() {
        final boolean enabled = getPrefs().getBooleanOrDefault(R.string.translation_check_enabled, false);
        // The values are stored as strings and parsed here, so a non-numeric value throws
        // NumberFormatException. Defaults are an initial delay of 10000, a factor of 2, and a
        // maximum of 24*60*60*1000 = 86400000.
        final long initialDelay = Long.valueOf(getPrefs().getStringOrDefault(R.string.translation_check_delta_initial,"10000"));
        final double factor = Double.valueOf(getPrefs().getStringOrDefault(R.string.translation_check_delta_factor,"2"));
        final long maxDelay = Long.valueOf(getPrefs().getStringOrDefault(R.string.translation_check_delta_max, Long.toString(24 * 60 * 60 * 1000)));
        return new FileTranslationUpdatesService.RetryPolicy(initialDelay, factor, maxDelay, enabled);
    }

    public String getEnvConfigurationUrl() {
        return getString(R.string.env_configuration_url);
    }

    public String getAseEndpointUrl() {
        return getString(R.string.ase_endpoint_url);
    }

    public String getVersionConfigurationUrl() {
        // The string resource is formatted with "1.6.1" as its single argument.
        return getString(R.string.version_configuration_url, "1.6.1");
    }

    public UpgradeInfo getUpgradeInfo() {
        final boolean showUpgradeMessage = preferences.getBooleanOrDefault(R.string.show_upgrade_message, false);
        final boolean blockApp = preferences.getBooleanOrDefault(R.string.block_app, false);
        // The interval uses getInt without a default, unlike the two flags above.
        final int upgradeHourInterval = preferences.getInt(R.string.upgrade_message_hour_interval);
        final String storeUrl = preferences.getString(R.string.android_app_url);
        return new UpgradeInfo(showUpgradeMessage, blockApp, upgradeHourInterval, storeUrl);
    }


    public boolean isOfflineMode() {
        return false;
    }

    public boolean isFlurryEnabled() {
        // Both this and isMixpanelEnabled need the usage-report preference; their own flags
        // default to true.
        return preferences.getBoolean(R.string.pref_usage_report) && preferences.getBooleanOrDefault(R.string.flurry_enabled, true);
    }

    public boolean isMixpanelEnabled() {
        return preferences.getBoolean(R.string.pref_usage_report) && preferences.getBooleanOrDefault(R.string.mixpanel_enabled, true);
    }

    public boolean isMixpanelIdentityEnabled() {
        return preferences.getBooleanOrDefault(R.string.mixpanel_identity_enabled, true);
    }

    public boolean isPortraitOnly() {
        return this.getResources().getBoolean(R.bool.protrait_only);
    }

    /**
     * When no preference is stored, portrait-only builds default to list style (false) and others
     * to grid (true). For example, a device without the portrait-only flag and no stored value
     * returns true.
     */
    public boolean isGridViewStyle() {
        boolean isGridViewStyle = true;
        if (this.getResources() != null && getPrefs() != null) {
            isGridViewStyle = getResources().getBoolean(R.bool.protrait_only)
                    ? getPrefs().getBooleanOrDefault(R.string.pref_storage_view_style_is_grid, false)
                    : getPrefs().getBooleanOrDefault(R.string.pref_storage_view_style_is_grid, true);
            // The resolved value is written back, so a default becomes a stored preference on
            // first read.
            getPrefs().putBoolean(R.string.pref_storage_view_style_is_grid, isGridViewStyle);
        }
        return isGridViewStyle;
    }

    public boolean isWebLoginEnabled() {
        return getPrefs().getBooleanOrDefault(R.string.web_login_enabled, true);
    }

    public boolean isWip2MigrationCompleted() {
        // With no account, migration counts as done; otherwise the stored flag decides, defaulting
        // to false.
        if (sdkManager.getAccountInfo() == null) {
            // no longer logged in
            return true;
        }
        return getPrefs().getBooleanOrDefault(R.string.pref_wip2_migration_service_completed, false);
    }

    public boolean isAnalyticsOptedIn() {
        return getPrefs().getBooleanOrDefault(R.string.analytics_opt_in_status, true);
    }

    public String getSuperPropertyName() {
        return getString(R.string.analytics_value_super_property_autodesk_app);
    }

    /**
     * This constant drives the upgrade check in onCreate and the session's appVersion.
     */
    public int getVersionCode() {
        return 10610000;
    }

    public SampleDesignEntity findSampleDesign(FileEntity file) {
        // Only files flagged as samples are searched. The result is null when the flag is unset,
        // the sample list is unavailable, or nothing matches.
        if (file.isSampleDesignFile) {
            final List<SampleDesignEntity> sampleDesignEntities = getSampleDesigns();
            if (sampleDesignEntities == null) return null;
            for (SampleDesignEntity sampleDesignEntity : sampleDesignEntities) {
                // Matches when the file id equals the decimal String.hashCode of the sample's
                // filename. For example, filename "a" hashes to 97, so it matches file id "97".
                if (file.id.equals(String.valueOf(sampleDesignEntity.getFilename().hashCode()))) {
                    return sampleDesignEntity;
                }
            }
        }
        return null;
    }

    /**
     * Jackson binds the JSON keys "server" and "site_base_url" to these fields;
     * getAdditionalServers reads a list of them.
     */
    public static class ServerEntry implements Serializable {

        public ServerEntry() {
        }

        @JsonProperty("server")
        public String server;

        @JsonProperty("site_base_url")
        public String siteBaseUrl;
    }

    /**
     * Both arrays are excluded from JSON binding. getAdditionalServers fills them as parallel
     * arrays, so index i of the names pairs with index i of the URLs.
     */
    public static class ServerList implements Serializable {

        public ServerList() {
        }

        @JsonIgnore
        public CharSequence[] serverNames;

        @JsonIgnore
        public CharSequence[] serverUrls;
    }

    /**
     * checkMaintenance casts any implementation it receives to LauncherActivityCallback.
     */
    public interface LauncherCallback {
        void onComplete();
    }

    public String getLocaleName() {
        // The default locale is mapped through AppUtils.toLegacyLanguageCode; onCreate passes the
        // result to the session config.
        return AppUtils.toLegacyLanguageCode(Locale.getDefault());
    }

    public String getMixpanelToken() {
        return preferences.getString(R.string.mixpanel_token);
    }

    public PreferenceStore getPrefs() {
        if (preferences == null) {
            // Creates one store over the default shared preferences and assigns it to both fields,
            // so they always share state.
            preferences = appSettings = new PreferenceStore(getResources(), PreferenceManager.getDefaultSharedPreferences(this));
        }
        return preferences;
    }

    public PreferenceStore getPreferences() {
        return getPrefs();
    }

    public SyncState getSyncState() {
        return getTranslationConfig();
    }

    public PreferenceStore getErrorPrefs() {
        if (errorPrefs == null) {
            // Created on first use; reloadTranslations clears and fills it.
            errorPrefs = new PreferenceStore(this, "ERRORS_PREFS");
        }
        return errorPrefs;
    }

    public int getExpansionMainVersion() {
        // Both expansion versions default to 0 when nothing is stored.
        return getPrefs().getIntOrDefault(R.string.expansion_pack_main_version, 0);
    }

    public int getExpansionPatchVersion() {
        return getPrefs().getIntOrDefault(R.string.expansion_pack_patch_version, 0);
    }


    public ArrayList<ExternalStorageHelper.ServerDetails> getBuzzsawServers() {
        final String jsonServersList = getPrefs().getString(R.string.buzzsaw_servers_array);
        // No stored JSON gives an empty list, while a parse failure falls through to null.
        if (TextUtils.isEmpty(jsonServersList)) return new ArrayList<ExternalStorageHelper.ServerDetails>();
        try {
            return AppUtils.readList(jsonServersList, ExternalStorageHelper.ServerDetails.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public ServerList getAdditionalServers() {
        final String jsonServersList = getPrefs().getString(R.string.additional_servers_array);
        // Unlike getBuzzsawServers, no stored JSON returns null here rather than an empty result.
        if (TextUtils.isEmpty(jsonServersList)) return null;
        try {
            final ServerList list = new ServerList();
            final List<ServerEntry> serverList = AppUtils.readList(jsonServersList, ServerEntry.class);

            list.serverNames = new String[serverList.size()];
            list.serverUrls = new String[serverList.size()];

            int index = 0;
            for (ServerEntry entry : serverList) {
                list.serverNames[index] = entry.server;
                list.serverUrls[index] = entry.siteBaseUrl;
                index++;
            }
            return list;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public SyncState getTranslationConfig() {
        if (translationConfig == null) {
            translationConfig = new SyncState();
            // Count and timestamp are stored as strings and parsed, with defaults of 10 and 30000.
            // The object is reused until clearTranslationConfig; getSyncState returns this same
            // instance.
            translationConfig.checkpoint.count = Integer.valueOf(getPrefs().getStringOrDefault(R.string.progressive_translation_auto_refresh_count, "10"));
            translationConfig.checkpoint.timestamp = Long.valueOf(getPrefs().getStringOrDefault(R.string.progressive_translation_auto_refresh_delta, "30000"));
        }
        return translationConfig;
    }

    public String getForgotPasswordUrl() {
        return preferences.getString(R.string.forgot_password_url);
    }

    public String getTermsOfUseUrl() {
        return preferences.getString(R.string.terms_of_use);
    }

    public String getProductName() {
        // The lowercased constant matches the first case, so its name is returned. The trailing
        // return only applies to values not listed.
        final String appId = "BIM360".toLowerCase();
        switch (appId) {
            case "bim360":
                return "BIM 360 Team";
            case "a360":
                return "A360";
            case "fusion":
                return "Fusion 360";
        }
        return "Fusion 360";
    }

    public List<SampleDesignEntity> getSampleDesigns() {
        final String jsonSamplesList = getPrefs().getString(R.string.sample_designs_array);
        // Returns null both when nothing is stored and when parsing fails, since the exception is
        // swallowed.
        if (!TextUtils.isEmpty(jsonSamplesList)) {
            try {
                final List<SampleDesignEntity> sampleDesigns = AppUtils.readList(jsonSamplesList, SampleDesignEntity.class);
                return sampleDesigns;
            } catch (IOException e) {
            }
        }
        return null;
    }

    public String getGcmSenderId() {
        return getPrefs().getString(R.string.google_gcm_sender_id);
    }

    public com.nostra13.universalimageloader.cache.memory.MemoryCache createImageMemoryCache() {
        // onCreate uses this as the image memory cache instead of its bare WeakMemoryCache
        // fallback.
        return new BitmapMemoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache());
    }

    public com.nostra13.universalimageloader.core.download.ImageDownloader createImageDownloader() {
        // Each call returns a new downloader bound to this application context.
        return new AppImageDownloader(this);
    }

    public boolean isVersionChanged() {
        return versionChanged;
    }

}
