// Stand-in for the mobile ads library (not rebuilt: ads show nothing)
package f.f.b.a.i.h;

/** A wrapped value. */
public class b0 {
    public final Object value;
    public final Object extra;

    public b0(Object value, Object extra) {
        this.value = value;
        this.extra = extra;
    }
}
