// Stand-in for the feature-flag client's service endpoints builder (ComponentsImpl.ServiceEndpointsBuilderImpl).
package com.launchdarkly.sdk.android;

public class ServiceEndpointsBuilderImpl extends com.launchdarkly.sdk.android.integrations.ServiceEndpointsBuilder {
}
