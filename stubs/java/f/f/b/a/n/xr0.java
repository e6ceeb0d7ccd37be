// Stand-in for the mobile ads library (not rebuilt: ads show nothing)
package f.f.b.a.n;

/** Assets of a content ad. */
public class xr0 {
    public final Object[] assets;

    public xr0(Object... assets) {
        this.assets = assets;
    }
}
