// Stand-in for the feature-flag client's event processor builder.
package f.g.c.e.u;

public class c_2 extends f.g.c.e.j1.a {
}
