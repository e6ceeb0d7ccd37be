// Stand-in for the feature-flag client's HTTP configuration builder.
package f.g.c.e.u;

public class d_2 extends f.g.c.e.j1.b {
}
