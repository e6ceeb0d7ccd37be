// Stand-in for the feature-flag service's user attribute names.
package com.launchdarkly.sdk;

public class UserAttribute {
    public static final UserAttribute EMAIL = new UserAttribute("email");

    public final String name;

    public UserAttribute(String name) {
        this.name = name;
    }

    public static UserAttribute forName(String name) {
        // Only email maps to a built-in attribute here; the SDK also maps key, name and its other
        // built-ins.
        return "email".equals(name) ? EMAIL : new UserAttribute(name);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof UserAttribute && ((UserAttribute) other).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
