// Stand-in for the feature-flag client's service endpoints builder (ServiceEndpointsBuilder).
package com.launchdarkly.sdk.android.integrations;

import com.launchdarkly.sdk.android.interfaces.ServiceEndpoints;

import java.net.URI;

public abstract class ServiceEndpointsBuilder {
    public URI streamingBaseUri;
    public URI pollingBaseUri;
    public URI eventsBaseUri;

    /**
     * Unset URIs stay null here; the library fills in defaults.
     */
    public ServiceEndpoints createServiceEndpoints() {
        return new ServiceEndpoints(streamingBaseUri, pollingBaseUri, eventsBaseUri);
    }
}
