// Stand-in for the feature-flag client's service endpoints builder.
package f.g.c.e.j1;

import java.net.URI;

public abstract class c_2 {
    public URI a;
    public URI b;
    public URI c;

    public f.g.c.e.k1.g_2 a() {
        return new f.g.c.e.k1.g_2(a, b, c);
    }
}
