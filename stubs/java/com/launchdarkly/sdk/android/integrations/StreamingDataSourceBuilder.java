// Stand-in for the feature-flag client's streaming data-source configurer (StreamingDataSourceBuilder; background polling interval in ms).
package com.launchdarkly.sdk.android.integrations;

public abstract class StreamingDataSourceBuilder {
    public int backgroundPollIntervalMillis;
}
