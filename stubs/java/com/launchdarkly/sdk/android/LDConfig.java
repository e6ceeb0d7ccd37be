// Stand-in for the feature-flag service's client configuration (LDConfig); it only keeps the values it is given.
package com.launchdarkly.sdk.android;

import android.net.Uri;

import com.launchdarkly.sdk.UserAttribute;
import com.launchdarkly.sdk.android.integrations.EventProcessorBuilder;
import com.launchdarkly.sdk.android.integrations.HttpConfigurationBuilder;
import com.launchdarkly.sdk.android.integrations.StreamingDataSourceBuilder;
import com.launchdarkly.sdk.android.interfaces.ServiceEndpoints;

import java.util.Map;
import java.util.Set;

import com.launchdarkly.logging.LDLogLevel;

public class LDConfig {
    /**
     * Unlike the SDK's own service hosts, these sit under .invalid, a name reserved never to
     * resolve.
     */
    public static final Uri DEFAULT_POLL_URI = Uri.parse("https://flags.invalid");
    public static final Uri DEFAULT_EVENTS_URI = Uri.parse("https://flags.invalid/events");
    public static final Uri DEFAULT_STREAM_URI = Uri.parse("https://flags.invalid/stream");
    public static final LDLogLevel DEFAULT_LOG_LEVEL = LDLogLevel.INFO;

    public final Map<String, String> mobileKeys;
    public final Uri pollUri;
    public final Uri eventsUri;
    public final Uri streamUri;
    public final int eventsCapacity;
    public final int eventsFlushIntervalMillis;
    public final LDTimberLogging.Adapter logAdapter;
    public final String loggerName;

    public LDConfig(Map<String, String> mobileKeys, Uri pollUri, Uri eventsUri, Uri streamUri,
              StreamingDataSourceBuilder dataSource, EventProcessorBuilder events, HttpConfigurationBuilder http, ServiceEndpoints endpoints,
              int eventsCapacity, int eventsFlushIntervalMillis, int connectionTimeoutMillis,
              boolean offline, boolean stream, int pollingIntervalMillis, int backgroundPollingIntervalMillis,
              boolean disableBackgroundUpdating, boolean useReport, boolean allAttributesPrivate,
              Set<UserAttribute> privateAttributes, boolean inlineUsersInEvents, boolean evaluationReasons,
              boolean diagnosticOptOut, int diagnosticRecordingIntervalMillis, Object wrapperName,
              Object wrapperVersion, int maxCachedUsers, boolean autoAliasingOptOut, LDTimberLogging.Adapter logAdapter,
              String loggerName) {
        // Only these eight values are kept and every other argument, offline and stream included,
        // is dropped, whereas the SDK's config keeps them all.
        this.mobileKeys = mobileKeys;
        this.pollUri = pollUri;
        this.eventsUri = eventsUri;
        this.streamUri = streamUri;
        this.eventsCapacity = eventsCapacity;
        this.eventsFlushIntervalMillis = eventsFlushIntervalMillis;
        this.logAdapter = logAdapter;
        this.loggerName = loggerName;
    }
}
