// Stand-in for the feature-flag client's service endpoints builder.
package f.g.c.e.u;

public class f_2 extends f.g.c.e.j1.c_2 {
}
