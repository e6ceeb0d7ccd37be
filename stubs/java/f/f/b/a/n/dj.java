// Stand-in for the mobile ads library (not rebuilt: ads show nothing)
package f.f.b.a.n;

import java.util.regex.Pattern;

/** Namespace checks. */
public final class dj {
    /** A namespace that needs no escaping. */
    public static final Pattern a = Pattern.compile("[A-Za-z0-9_.:-]+");

    public static void a(String namespace) {
        if (namespace == null || namespace.isEmpty()) {
            throw new IllegalArgumentException("Namespace cannot be empty");
        }
        if (namespace.length() > 128) {
            throw new IllegalArgumentException("Invalid namespace length");
        }
    }
}
