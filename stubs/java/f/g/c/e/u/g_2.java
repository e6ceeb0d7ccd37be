// Stand-in for the feature-flag client's polling data source builder.
package f.g.c.e.u;

public class g_2 extends f.g.c.e.j1.d_2 {
}
