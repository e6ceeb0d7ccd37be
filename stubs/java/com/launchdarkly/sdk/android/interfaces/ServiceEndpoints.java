// Stand-in for the feature-flag client's service endpoints (ServiceEndpoints: stream, polling, events).
package com.launchdarkly.sdk.android.interfaces;

import java.net.URI;

public class ServiceEndpoints {
    public final URI streaming;
    public final URI polling;
    public final URI events;

    public ServiceEndpoints(URI streaming, URI polling, URI events) {
        this.streaming = streaming;
        this.polling = polling;
        this.events = events;
    }
}
