// Stand-in for the feature-flag client's Android log adapter (writes through android.util.Log).
package f.g.c.e;

public class w0 {
    public final boolean enabled;

    public w0(boolean enabled) {
        this.enabled = enabled;
    }
}
