// Stand-in for the mobile ads library (not rebuilt: ads show nothing)
package f.f.b.a.n;

/** The ads library log. */
public final class kg {
    public static void a(String message, Object value) {
        android.util.Log.w("Ads", message + " " + value);
    }
}
