/*
 * Static accessors that cast the global AppContext.context to the application class and read from
 * it; both throw if that context is unset or of another type.
 */
package app.prefs;

import com.evrinex.a360.A360Application;

import app.core.AppContext;

/**
 * The running application's settings, for classes that hold no context.
 */
public final class Config {

    private Config() {
    }

    /** The application's preference store. */
    public static PreferenceStore getSettings() {
        return ((A360Application) AppContext.context).getPrefs();
    }

    /** True when storage is shown as a grid rather than a list. */
    public static boolean isGridLayout() {
        return ((A360Application) AppContext.context).isGridViewStyle();
    }
}
