package lib.base.platform.collection;

import android.support.v4.util.ArrayMap;

/**
 * A small map for a handful of entries (analytics parameters), backed by the support ArrayMap.
 */
public class CompactMap<K, V> extends ArrayMap<K, V> {

    public CompactMap() {
        super();
    }
}
