// Stand-in for the mobile ads library (not rebuilt: ads show nothing)
package f.f.b.a.d.n;

import f.f.b.a.n.xr0;
import f.f.b.a.n.yb;

public class u {
    public u(xr0 assets, Object extras, yb webView) {
    }
}
