// Stand-in for the feature-flag client's HTTP configuration builder (ComponentsImpl.HttpConfigurationBuilderImpl).
package com.launchdarkly.sdk.android;

public class HttpConfigurationBuilderImpl extends com.launchdarkly.sdk.android.integrations.HttpConfigurationBuilder {
}
