// Stand-in for the feature-flag client's logger (LDLogger); messages go to android.util.Log.
package com.launchdarkly.logging;

import com.launchdarkly.sdk.android.LDTimberLogging;

public class LDLogger {
    public final Channel channel;

    public LDLogger(Channel channel) {
        this.channel = channel;
    }

    public static LDLogger withAdapter(LDTimberLogging.Adapter adapter, String name) {
        return new LDLogger(new Channel(name, adapter == null || adapter.enabled));
    }

    /** Logs a value at debug level. */
    public void debug(Object message) {
        channel.log(LDLogLevel.DEBUG, "{}", message);
    }

    public static class Channel {
        public final String name;
        public final boolean enabled;

        public Channel(String name, boolean enabled) {
            this.name = name;
            this.enabled = enabled;
        }

        public void log(LDLogLevel level, String format, Object param) {
            if (!enabled) {
                return;
            }
            String message = format.replace("{}", String.valueOf(param));
            switch (level) {
                case ERROR:
                    android.util.Log.e(name, message);
                    break;
                case WARN:
                    android.util.Log.w(name, message);
                    break;
                case INFO:
                    android.util.Log.i(name, message);
                    break;
                // NONE also lands here and is written at debug level; in the library, NONE is only
                // a threshold that turns all output off.
                default:
                    android.util.Log.d(name, message);
            }
        }
    }
}
