// Stand-in for the feature-flag service's user model; it only keeps the attributes it is given.
package com.launchdarkly.sdk;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class LDUser {
    public final String key;
    public final String email;
    public final boolean anonymous;
    public final Map<String, LDValue> custom;
    public final Set<UserAttribute> privateAttributes;

    public LDUser(a builder) {
        this.key = builder.key;
        this.email = builder.email;
        this.anonymous = builder.anonymous;
        this.custom = new LinkedHashMap<>(builder.custom);
        this.privateAttributes = new HashSet<>(builder.privateAttributes);
    }

    /** Builder. */
    public static class a {
        public String key;
        public String email;
        public boolean anonymous;
        public final Map<String, LDValue> custom = new LinkedHashMap<>();
        public final Set<UserAttribute> privateAttributes = new HashSet<>();

        public a(String key) {
            this.key = key;
        }

        /** Marks an attribute private. */
        public a a(UserAttribute attribute) {
            privateAttributes.add(attribute);
            return this;
        }

        /** Sets the email. */
        public a a(String email) {
            this.email = email;
            return this;
        }

        public a a(boolean anonymous) {
            this.anonymous = anonymous;
            return this;
        }

        public a a(String name, String value) {
            custom.put(name, LDValue.b(value));
            return this;
        }

        public a a(String name, LDValue value) {
            custom.put(name, value);
            return this;
        }

        public a a(UserAttribute attribute, LDValue value) {
            custom.put(attribute.a, value);
            return this;
        }
    }
}
