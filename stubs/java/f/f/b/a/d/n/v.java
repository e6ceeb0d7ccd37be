// Stand-in for the mobile ads library (not rebuilt: ads show nothing)
package f.f.b.a.d.n;

import f.f.b.a.n.yb;
import f.f.b.a.n.zr0;

public class v {
    public v(zr0 assets, Object extras, yb webView) {
    }
}
