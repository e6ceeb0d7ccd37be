/*
 * Holds the application context derived from the given one, falling back to the given context when
 * getApplicationContext returns null.
 */
package app.platform.sdk.model.storage;

import android.content.Context;

/**
 * Where the session manager keeps its session: the application context it works in.
 */
public class SessionStorage {

    public final Context context;

    public SessionStorage(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
