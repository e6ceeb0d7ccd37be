package host;

import com.evrinex.a360.A360Application;

import app.account.AppHelper;
import app.cache.CacheDatabase;
import app.download.analytics.Analytics;
import app.res.SessionManager;
import app.sync.PeriodicTaskScheduler;

/**
 * The app's Application as in a newly started process. Robolectric runs every test in one JVM, so
 * the app's process-wide singletons (the session, the analytics trackers, the pending service
 * callbacks, the event cache's database and its sync alarm) would carry one test's sign-in into
 * the next; here they start empty, as they do when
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
        super.onCreate();
    }
}
