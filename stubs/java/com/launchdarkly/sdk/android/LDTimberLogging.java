// Stand-in for the feature-flag client's default log adapter (LDTimberLogging.Adapter); here it writes through android.util.Log.
package com.launchdarkly.sdk.android;

public abstract class LDTimberLogging {
    public static final class Adapter {
        public final boolean enabled;

        public Adapter(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
