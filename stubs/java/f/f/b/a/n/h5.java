// Stand-in for the mobile ads library (not rebuilt: ads show nothing)
package f.f.b.a.n;

/** A native ad: never loaded here, so every field stays empty. */
public class h5 {
    public yb b;
    public boolean m;
    public xx0 n;
    public qy0 o;
}
