// Stand-in for the feature-flag client's logger (LDLogger); messages go to android.util.Log.
package f.g.b;

import f.g.c.e.w0;

public class c_2 {
    public final Channel a;

    public c_2(Channel channel) {
        this.a = channel;
    }

    public static c_2 a(w0 adapter, String name) {
        return new c_2(new Channel(name, adapter == null || adapter.enabled));
    }

    /** Logs a value at debug level. */
    public void a(Object message) {
        a.a(b.DEBUG, "{}", message);
    }

    public static class Channel {
        public final String name;
        public final boolean enabled;

        public Channel(String name, boolean enabled) {
            this.name = name;
            this.enabled = enabled;
        }

        public void a(b level, String format, Object param) {
            if (!enabled) {
                return;
            }
            String message = format.replace("{}", String.valueOf(param));
            switch (level) {
                case ERROR:
                    android.util.Log.e(name, message);
                    break;
                case WARN:
                    android.util.Log.w(name, message);
                    break;
                case INFO:
                    android.util.Log.i(name, message);
                    break;
                default:
                    android.util.Log.d(name, message);
            }
        }
    }
}
