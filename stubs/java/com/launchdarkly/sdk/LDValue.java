// Stand-in for the feature-flag service's JSON value type.
package com.launchdarkly.sdk;

public class LDValue {
    public final Object value;

    public LDValue(Object value) {
        this.value = value;
    }

    public static LDValue of(String value) {
        return new LDValue(value);
    }

    public static LDValue of(long value) {
        return new LDValue(value);
    }

    @Override
    public String toString() {
        // A string shows here without JSON quotes, unlike the SDK's toString.
        return String.valueOf(value);
    }
}
