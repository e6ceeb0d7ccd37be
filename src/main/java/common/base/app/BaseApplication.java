/*
 * Application base whose onCreate runs initialize(), which stores this object in the static
 * instance and hands it to AppContext; the initialized flag keeps later calls from repeating that
 * work.
 */
package common.base.app;

import android.app.Application;

import app.core.AppContext;

/**
 * Base of the app's Application: makes the process-wide context holder (AppContext) point at this
 * application as soon as it is created.
 */
public abstract class BaseApplication extends Application {

    public static BaseApplication instance;

    private boolean initialized;

    @Override
    public void onCreate() {
        super.onCreate();
        initialize();
    }

    /**
     * Sets up the process-wide holders once; later calls do nothing. Screens that may start in a
     * fresh process call it before using them.
     */
    public void initialize() {
        // Guards a second call, whether from onCreate or from a screen, so setup runs once per
        // process.
        if (initialized) return;
        instance = this;
        AppContext.setContext(this);
        initialized = true;
    }

    /** The app's name as the launcher shows it. */
    public String getMobileAppName() {
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }
}
