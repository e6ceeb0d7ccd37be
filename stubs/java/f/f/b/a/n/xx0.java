// Stand-in for the mobile ads library (not rebuilt: ads show nothing)
package f.f.b.a.n;

import java.util.List;

/** Ad data: html, base url, template ids, extras. */
public class xx0 {
    public String n;
    public String o;
    public Object p;
    public List<String> q;
}
