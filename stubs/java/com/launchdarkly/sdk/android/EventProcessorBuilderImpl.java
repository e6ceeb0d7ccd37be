// Stand-in for the feature-flag client's event processor builder (ComponentsImpl.EventProcessorBuilderImpl).
package com.launchdarkly.sdk.android;

public class EventProcessorBuilderImpl extends com.launchdarkly.sdk.android.integrations.EventProcessorBuilder {
}
