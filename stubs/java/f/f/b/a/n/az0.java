// Stand-in for the mobile ads library (not rebuilt: ads show nothing)
package f.f.b.a.n;

import com.google.android.gms.dynamic.IObjectWrapper;

/** An app install ad. */
public interface az0 {
    Object G();
    Object D();
    Object H();
    Object w0();
    Object I();
    Object k0();
    Object K();
    IObjectWrapper A0();
    Object R();
}
