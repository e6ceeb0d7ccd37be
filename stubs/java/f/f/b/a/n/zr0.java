// Stand-in for the mobile ads library (not rebuilt: ads show nothing)
package f.f.b.a.n;

/** Assets of an app install ad. */
public class zr0 {
    public final Object[] assets;

    public zr0(Object... assets) {
        this.assets = assets;
    }
}
