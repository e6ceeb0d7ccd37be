// Stand-in for the feature-flag client's log value helper (an exception's stack trace as text).
package f.f.b.a.i.j;

import java.io.PrintWriter;
import java.io.StringWriter;

public class i_2 {
    public static String a(Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
