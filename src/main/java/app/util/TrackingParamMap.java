package app.util;

import android.support.v4.util.ArrayMap;

/**
 * The parameters of one analytics event, name to value.
 */
public class TrackingParamMap<K, V> extends ArrayMap<K, V> {

    public TrackingParamMap() {
        super();
    }
}
