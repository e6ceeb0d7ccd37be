// Stand-in for the feature-flag service's client configuration (LDConfig); it only keeps the values it is given.
package f.g.c.e;

import android.net.Uri;

import com.launchdarkly.sdk.UserAttribute;

import java.util.Map;
import java.util.Set;

import com.launchdarkly.logging.LDLogLevel;
import com.launchdarkly.sdk.android.LDTimberLogging;

public class s0 {
    public static final Uri v = Uri.parse("https://flags.invalid");
    public static final Uri w = Uri.parse("https://flags.invalid/events");
    public static final Uri x = Uri.parse("https://flags.invalid/stream");
    public static final LDLogLevel s = LDLogLevel.INFO;

    public final Map<String, String> mobileKeys;
    public final Uri pollUri;
    public final Uri eventsUri;
    public final Uri streamUri;
    public final int eventsCapacity;
    public final int eventsFlushIntervalMillis;
    public final LDTimberLogging.Adapter logAdapter;
    public final String loggerName;

    public s0(Map<String, String> mobileKeys, Uri pollUri, Uri eventsUri, Uri streamUri,
              f.g.c.e.j1.d_2 dataSource, f.g.c.e.j1.a events, f.g.c.e.j1.b http, f.g.c.e.k1.g_2 endpoints,
              int eventsCapacity, int eventsFlushIntervalMillis, int connectionTimeoutMillis,
              boolean offline, boolean stream, int pollingIntervalMillis, int backgroundPollingIntervalMillis,
              boolean disableBackgroundUpdating, boolean useReport, boolean allAttributesPrivate,
              Set<UserAttribute> privateAttributes, boolean inlineUsersInEvents, boolean evaluationReasons,
              boolean diagnosticOptOut, int diagnosticRecordingIntervalMillis, Object wrapperName,
              Object wrapperVersion, int maxCachedUsers, boolean autoAliasingOptOut, LDTimberLogging.Adapter logAdapter,
              String loggerName) {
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
