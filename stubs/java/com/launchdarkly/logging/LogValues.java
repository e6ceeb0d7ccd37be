// Stand-in for the feature-flag client's log value helper (LogValues): an exception's stack trace as text.
package com.launchdarkly.logging;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogValues {
    public static String exceptionTrace(Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
