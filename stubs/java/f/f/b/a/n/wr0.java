// Stand-in for the mobile ads library (not rebuilt: ads show nothing)
package f.f.b.a.n;

import android.os.IBinder;

public final class wr0 {
    /** No ad service answers here, so there is never an ad image. */
    public static ft0 a(IBinder binder) {
        return null;
    }
}
