// Stand-in for the feature-flag client's streaming data source builder (ComponentsImpl.StreamingDataSourceBuilderImpl).
package com.launchdarkly.sdk.android;

public class StreamingDataSourceBuilderImpl extends com.launchdarkly.sdk.android.integrations.StreamingDataSourceBuilder {
}
