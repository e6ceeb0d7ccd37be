// Stand-in for the feature-flag service's client (LDClient); the flag server is an outside service, so no connection is made.
package f.g.c.e;

import android.app.Application;

import com.launchdarkly.sdk.LDUser;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import com.launchdarkly.logging.LDLogger;
import com.launchdarkly.sdk.android.LDTimberLogging;

public class p0 {
    /** Client instances by environment name; "default" is the primary one. */
    public static final Map<String, p0> n = new HashMap<>();
    public static LDLogger logger;

    public final s0 config;
    public LDUser user;
    /** Event processor: events are not sent anywhere. */
    public final EventProcessor e = new EventProcessor();

    public p0(s0 config, LDUser user) {
        this.config = config;
        this.user = user;
    }

    /** Sets up the shared logger from the configuration. */
    public static synchronized void a(s0 config) {
        if (logger == null) {
            logger = LDLogger.withAdapter(config.logAdapter, config.loggerName);
        }
    }

    public static synchronized LDLogger l() {
        if (logger == null) {
            logger = LDLogger.withAdapter(new LDTimberLogging.Adapter(true), "LaunchDarklySdk");
        }
        return logger;
    }

    /** Creates one client per mobile key; the returned future is already complete. */
    public static synchronized Future<p0> a(Application application, s0 config, LDUser user) {
        n.clear();
        for (String environment : config.mobileKeys.keySet()) {
            n.put(environment, new p0(config, user));
        }
        return CompletableFuture.completedFuture(n.get("default"));
    }

    public Map<String, p0> k() {
        return n;
    }

    /** Identifies a different user. */
    public void b(LDUser user) {
        this.user = user;
    }

    public static class EventProcessor {
        public int flushCount;

        public void flush() {
            flushCount++;
        }
    }
}
