/*
 * Keeps one shared EventSender and a static init that must run before any event is sent. init
 * points the Analytics holder and the CacheDatabase open helper at the application context and
 * stores the upload endpoint in PrefsManager. send then passes each event map to EventDao, with a
 * listener whose only job is to log the outcome.
 */
package app;

import android.content.Context;

import java.util.Map;

import app.account.AppHelper;
import app.cache.CacheDatabase;
import app.cache.dao.EventDao;
import app.cache.listener.CacheListener;
import app.download.analytics.Analytics;
import app.error.AdpException;
import f.d.b.prefs.PrefsManager;

/**
 * Hands analytics events to the event cache. Each event is saved as one row of the Events table
 * (EventDao.saveEvent), which also schedules the periodic sync; SyncService later uploads the
 * cached events in batches and deletes them once sent.
 */
public class EventSender {
    public static EventSender instance;

    /**
     * Creates the shared sender on first use. The method is synchronized so that two threads
     * calling it at once get the same object.
     */
    public static synchronized EventSender getInstance() {
        if (instance == null) {
            instance = new EventSender();
        }
        return instance;
    }

    /**
     * Wires the event cache and the sync chain to the application context, and keeps the
     * endpoint the batches are posted to (read by ApiClient as "aseBaseUrl"). Called when the
     * analytics tracker is created, so it runs at every process start before any event is saved
     * or synced.
     */
    public static synchronized void init(final Context context, final String endpointUrl) {
        // The application context is preferred so that no activity is held by the singletons it is
        // stored in. When getApplicationContext returns null, the given context is used as it is.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Only the first context and helper are kept, and later calls leave them untouched. This
        // means init can run again at each start without replacing what the cache already uses.
        if (Analytics.instance.context == null) {
            Analytics.instance.context = app;
        }
        final CacheDatabase database = CacheDatabase.INSTANCE;
        if (database.helper == null) {
            database.helper = database.new OpenHelper(app);
        }
        // A null endpoint leaves whatever url was stored earlier.
        if (endpointUrl != null) {
            final PrefsManager prefs = PrefsManager.getInstance();
            prefs.editor.putString("aseBaseUrl", endpointUrl).apply();
        }
    }

    /**
     * Saves one event. A failed save is logged and the event is dropped.
     */
    public void send(final Map<String, Object> event) {
        // The caller gets no result: success and failure reach only the logger, and on success the
        // event's event_id is logged.
        EventDao.getInstance().saveEvent(event, new CacheListener() {
            @Override
            public void onSuccess() {
                AppHelper.getAdpLogger().logInfo("Event saved: " + event.get("event_id"));
            }

            @Override
            public void onError(final AdpException e) {
                AppHelper.getAdpLogger().logError(e.errorMessage, e);
            }
        });
    }
}
