// Stand-in for the feature-flag client's events configurer.
package f.g.c.e.j1;

import java.util.Set;

public abstract class a {
    public boolean a;
    public int b;
    public int c;
    public int d;
    public boolean e;
    public Set<String> f_4;
}
