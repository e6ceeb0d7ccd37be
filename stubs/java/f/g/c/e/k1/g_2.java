// Stand-in for the feature-flag client's service endpoints (stream, polling, events).
package f.g.c.e.k1;

import java.net.URI;

public class g_2 {
    public final URI streaming;
    public final URI polling;
    public final URI events;

    public g_2(URI streaming, URI polling, URI events) {
        this.streaming = streaming;
        this.polling = polling;
        this.events = events;
    }
}
