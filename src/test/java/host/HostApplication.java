/*
 * Clears static app state before the app's own onCreate runs: the session, trackers, service
 * callbacks, scheduler and database helper are dropped, the event bus is replaced, and two support
 * library statics are reached by reflection, one nulled and one emptied.
 */
package host;

import android.support.v4.content.LocalBroadcastManager;

import com.evrinex.a360.A360Application;

import java.lang.reflect.Field;

import app.account.AppHelper;
import app.cache.CacheDatabase;
import app.download.analytics.Analytics;
import app.home.ui.HomeBus;
import app.res.SessionManager;
import app.sync.PeriodicTaskScheduler;

/**
 * The app's Application as in a newly started process. Robolectric runs every test in one JVM, so
 * the app's process-wide singletons (the session, the analytics trackers, the pending service
 * callbacks, the event cache's database and its sync alarm, the screens' event bus, the local broadcasts,
 * the file provider's roots in the last test's data folder) would carry one
 * test's sign-in into the next; here they start empty, as they do when
 * Android starts the app. Named in src/test/resources/robolectric.properties.
 */
public class HostApplication extends A360Application {
    @Override
    public void onCreate() {
        SessionManager.instance = null;
        Analytics.trackers.clear();
        AppHelper.accessorCallbacks = null;
        AppHelper.accessorReceiver = null;
        AppHelper.cachedService = null;
        PeriodicTaskScheduler.INSTANCE = null;
        CacheDatabase.INSTANCE.helper = null;
        HomeBus.bus = new HomeBus();
        try {
            // Receivers of the previous test's activities, which Robolectric never paused.
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            // With the static instance null, the next LocalBroadcastManager.getInstance builds a
            // new manager that has no registered receivers.
            broadcasts.set(null, null);
            // The map is cleared in place rather than replaced, so the next file lookup builds its
            // roots again for this test's folder.
            Field fileRoots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            fileRoots.setAccessible(true);
            ((java.util.Map<?, ?>) fileRoots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the start at once instead of letting one test's
            // state leak into the next.
            throw new IllegalStateException(e);
        }
        // Runs last, so the app's own start-up builds its singletons anew on the emptied state.
        super.onCreate();
    }
}
