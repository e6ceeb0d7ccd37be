// Stand-in for the feature-flag client's data-source configurer (polling interval in ms).
package f.g.c.e.j1;

public abstract class d_2 {
    public int a;
}
