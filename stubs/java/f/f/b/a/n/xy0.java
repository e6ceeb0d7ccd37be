// Stand-in for the mobile ads library (not rebuilt: ads show nothing)
package f.f.b.a.n;

import com.google.android.gms.dynamic.IObjectWrapper;

/** A content ad. */
public interface xy0 {
    Object G();
    Object D();
    Object H();
    Object r0();
    Object I();
    Object N();
    Object n0();
    Object d0();
    Object K();
    IObjectWrapper A0();
    Object R();
}
