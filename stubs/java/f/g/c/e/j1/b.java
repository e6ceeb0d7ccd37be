// Stand-in for the feature-flag client's HTTP configurer.
package f.g.c.e.j1;

public abstract class b {
    public int a_5;
    public boolean b;
    public Object c;
    public Object d;
}
