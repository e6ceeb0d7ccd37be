// Stand-in for the feature-flag service's user attribute names.
package com.launchdarkly.sdk;

public class UserAttribute {
    public static final UserAttribute f = new UserAttribute("email");

    public final String a;

    public UserAttribute(String name) {
        this.a = name;
    }

    public static UserAttribute a(String name) {
        return "email".equals(name) ? f : new UserAttribute(name);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof UserAttribute && ((UserAttribute) other).a.equals(a);
    }

    @Override
    public int hashCode() {
        return a.hashCode();
    }
}
