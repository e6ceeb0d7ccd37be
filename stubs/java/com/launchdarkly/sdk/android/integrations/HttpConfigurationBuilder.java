// Stand-in for the feature-flag client's HTTP configurer (HttpConfigurationBuilder).
package com.launchdarkly.sdk.android.integrations;

public abstract class HttpConfigurationBuilder {
    public int connectTimeoutMillis;
    public boolean useReport;
    public Object wrapperName;
    public Object wrapperVersion;
}
