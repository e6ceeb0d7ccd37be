// Stand-in for the feature-flag service's client (LDClient); the flag server is an outside service, so no connection is made.
package com.launchdarkly.sdk.android;

import android.app.Application;

import com.launchdarkly.sdk.LDUser;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import com.launchdarkly.logging.LDLogger;

public class LDClient {
    /** Client instances by environment name; "default" is the primary one. */
    public static final Map<String, LDClient> instances = new HashMap<>();
    public static LDLogger sharedLogger;

    public final LDConfig config;
    public LDUser user;
    /** Event processor: events are not sent anywhere. */
    public final EventProcessor eventProcessor = new EventProcessor();

    public LDClient(LDConfig config, LDUser user) {
        this.config = config;
        this.user = user;
    }

    /** Sets up the shared logger from the configuration. */
    public static synchronized void initSharedLogger(LDConfig config) {
        if (sharedLogger == null) {
            sharedLogger = LDLogger.withAdapter(config.logAdapter, config.loggerName);
        }
    }

    public static synchronized LDLogger getSharedLogger() {
        if (sharedLogger == null) {
            sharedLogger = LDLogger.withAdapter(new LDTimberLogging.Adapter(true), "LaunchDarklySdk");
        }
        return sharedLogger;
    }

    /** Creates one client per mobile key; the returned future is already complete. */
    public static synchronized Future<LDClient> init(Application application, LDConfig config, LDUser user) {
        // A second init here drops and rebuilds every client; the SDK instead keeps the first ones
        // and returns the primary again.
        instances.clear();
        for (String environment : config.mobileKeys.keySet()) {
            instances.put(environment, new LDClient(config, user));
        }
        return CompletableFuture.completedFuture(instances.get("default"));
    }

    public Map<String, LDClient> getInstancesIfTheyIncludeThisClient() {
        return instances;
    }

    /** Identifies a different user. */
    public void identify(LDUser user) {
        this.user = user;
    }

    public static class EventProcessor {
        public int flushCount;

        public void flush() {
            flushCount++;
        }
    }
}
