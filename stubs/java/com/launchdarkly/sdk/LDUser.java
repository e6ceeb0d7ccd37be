// Stand-in for the feature-flag service's user model; it only keeps the attributes it is given.
package com.launchdarkly.sdk;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Keeps only key, email, anonymous and custom values; the library's user also has name, country,
 * avatar and other built-in attributes.
 */
public class LDUser {
    public final String key;
    public final String email;
    public final boolean anonymous;
    public final Map<String, LDValue> custom;
    public final Set<UserAttribute> privateAttributes;

    public LDUser(Builder builder) {
        this.key = builder.key;
        this.email = builder.email;
        this.anonymous = builder.anonymous;
        this.custom = new LinkedHashMap<>(builder.custom);
        this.privateAttributes = new HashSet<>(builder.privateAttributes);
    }

    /** Builder. */
    public static class Builder {
        public String key;
        public String email;
        public boolean anonymous;
        public final Map<String, LDValue> custom = new LinkedHashMap<>();
        public final Set<UserAttribute> privateAttributes = new HashSet<>();

        public Builder(String key) {
            this.key = key;
        }

        /** Marks an attribute private. */
        public Builder addPrivate(UserAttribute attribute) {
            privateAttributes.add(attribute);
            return this;
        }

        /** Sets the email. */
        public Builder email(String email) {
            this.email = email;
            return this;
        }

        public Builder anonymous(boolean anonymous) {
            this.anonymous = anonymous;
            return this;
        }

        public Builder custom(String name, String value) {
            custom.put(name, LDValue.of(value));
            return this;
        }

        public Builder custom(String name, LDValue value) {
            custom.put(name, value);
            return this;
        }

        public Builder customInternal(UserAttribute attribute, LDValue value) {
            custom.put(attribute.name, value);
            return this;
        }
    }
}
