/*
 * Wrapper over android.util.Log in two groups, both guarded by the static enabled flag: methods
 * that take a tag and a message, and varargs methods that join their parts and log under TAG. A
 * third group only builds strings or StringBuilders; it logs nothing, so it ignores enabled.
 */
package app.util;

/**
 * The app's logging helper: writes to the Android log under one tag, and builds the
 * StringBuilder-based messages the callers pass around (the shrinker merged those
 * string helpers into this class).
 */
public final class Log {

    public static final String TAG = "App";

    /** Set to false to silence the app's log output. */
    public static boolean enabled = true;

    private Log() {
    }

    // ---- plain android.util.Log style ----

    public static void v(String tag, String msg) {
        // String.valueOf turns a null message into the text null rather than passing null to the
        // platform logger.
        if (enabled) android.util.Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (enabled) android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable t) {
        if (enabled) android.util.Log.d(tag, String.valueOf(msg), t);
    }

    public static void i(String tag, String msg) {
        if (enabled) android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (enabled) android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable t) {
        if (enabled) android.util.Log.w(tag, String.valueOf(msg), t);
    }

    public static void e(String tag, String msg) {
        if (enabled) android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        if (enabled) android.util.Log.e(tag, String.valueOf(msg), t);
    }

    // ---- messages made of parts, logged under TAG ----

    /** Logs the parts joined, at info level. */
    public static void i(String first, Object... rest) {
        // Overloads are chosen by arity first: i("a", "b") picks the two-String method and logs b
        // under tag a, while i("a", 1) comes here and logs a1 under TAG.
        if (enabled) android.util.Log.i(TAG, join(first, rest));
    }

    /** Logs the parts joined, at warning level. */
    public static void w(String first, Object... rest) {
        if (enabled) android.util.Log.w(TAG, join(first, rest));
    }

    /** Logs the parts joined, at debug level. */
    public static void log(String first, Object... rest) {
        if (enabled) android.util.Log.d(TAG, join(first, rest));
    }

    public static void debug(String first, Object... rest) {
        if (enabled) android.util.Log.d(TAG, join(first, rest));
    }

    public static void info(String first, Object... rest) {
        if (enabled) android.util.Log.i(TAG, join(first, rest));
    }

    public static void logError(String first, Object... rest) {
        if (enabled) android.util.Log.e(TAG, join(first, rest));
    }

    public static void pendingInteraction(String first, Object... rest) {
        // Logs at error level, the same as logError.
        if (enabled) android.util.Log.e(TAG, join(first, rest));
    }

    public static void message(String first, Object value) {
        // message with one String returns a builder; with a value it logs at info level.
        if (enabled) android.util.Log.i(TAG, join(first, value));
    }

    // ---- string building ----

    /** A builder that starts with the text. */
    public static StringBuilder message(String text) {
        return new StringBuilder().append(text);
    }

    public static StringBuilder format(String text) {
        return new StringBuilder().append(text);
    }

    public static StringBuilder builder(String text) {
        return new StringBuilder().append(text);
    }

    public static StringBuilder startBuilder(String text) {
        return new StringBuilder().append(text);
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder().append(text);
    }

    public static StringBuilder startMessage(String text) {
        return new StringBuilder().append(text);
    }

    public static StringBuilder builderWith(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }

    public static StringBuilder concatBuilder(String first, Object second) {
        return new StringBuilder().append(first).append(second);
    }

    public static StringBuilder startMessageWithCode(String first, Object code, String last) {
        return new StringBuilder().append(first).append(code).append(last);
    }

    public static String withSuffix(String text, String suffix) {
        return new StringBuilder().append(text).append(suffix).toString();
    }

    public static String format(String first, Object second) {
        return new StringBuilder().append(first).append(second).toString();
    }

    public static String format(String first, Object second, String third) {
        return new StringBuilder().append(first).append(second).append(third).toString();
    }

    /** The text and value joined, in a builder of the given starting capacity. */
    public static String format(int capacity, String text, Object value) {
        // Math.max keeps the capacity at 16 or more, so a negative or small value never reaches
        // the constructor; prefixFor("abc", 10) gives 13, which is raised to 16.
        return new StringBuilder(Math.max(capacity, 16)).append(text).append(value).toString();
    }

    /** A builder capacity for the text plus room for the given number of characters. */
    public static int prefixFor(String text, int extra) {
        // A null text counts as the four characters of null, so prefixFor(null, 2) is 6.
        return String.valueOf(text).length() + extra;
    }

    public static String concat(String first, Object second) {
        return new StringBuilder().append(first).append(second).toString();
    }

    public static String concat(String first, String second, String third) {
        return new StringBuilder().append(first).append(second).append(third).toString();
    }

    /** Appends the parts to the builder and returns its text. */
    public static String concat(StringBuilder builder, String second, String third) {
        // Appends to and changes the caller's builder rather than a copy.
        return builder.append(second).append(third).toString();
    }

    /**
     * rest is null only when a caller passes an explicit null array; each part goes through
     * StringBuilder.append, so log("n=", 3, null) gives n=3null.
     */
    private static String join(String first, Object... rest) {
        final StringBuilder sb = new StringBuilder().append(first);
        if (rest != null) {
            for (Object o : rest) sb.append(o);
        }
        return sb.toString();
    }
}
