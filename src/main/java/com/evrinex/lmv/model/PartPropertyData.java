/*
 * One part property held in the three fields c, k and v, with two properties equal when all three
 * values match.
 */
package com.evrinex.lmv.model;

import java.io.Serializable;

public class PartPropertyData implements Serializable {
    public String c;
    public String k;
    public Object v;

    public PartPropertyData() {}

    public PartPropertyData(String c, String k, Object v) {
        this.c = c;
        this.k = k;
        this.v = v;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null || !(obj instanceof PartPropertyData))
            return false;
        // This instance's c, k and v must be non-null, and v is compared with its own equals, so
        // the stored value type decides what matches.
        return this.c.equals(((PartPropertyData) obj).c)
                && this.k.equals(((PartPropertyData) obj).k)
                && this.v.equals(((PartPropertyData) obj).v);
    }
}
