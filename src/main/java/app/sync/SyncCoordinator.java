/*
 * Runs sync rounds for cached events. postSync posts a SyncStarter to the main looper. Its run
 * calls syncEvents, which reads every event through EventDao and passes BatchCallback only the
 * batch chosen by filterEvents. SyncTask and RetryTask each start a round. SyncManager calls
 * postSync again after an upload error when no listener is set. The listener is cast to
 * SyncService.SyncCallback by the callbacks.
 */
package app.sync;

import android.os.Handler;

import app.download.analytics.Analytics;
import app.cache.dao.EventDao;
import app.cache.model.EventRecord;
import app.error.AdpException;

import java.util.ArrayList;
import java.util.List;

public class SyncCoordinator {
    public static final SyncCoordinator INSTANCE = new SyncCoordinator();

    public SyncListener listener;

    public static void triggerSync(final SyncCoordinator coordinator) {
        coordinator.postSync();
    }

    // post sync (batch) to the main thread
    public final synchronized void postSync() {
        // Analytics.instance.context must already be set. The runnable runs later on the main
        // thread, so postSync returns at once.
        final Handler handler = new Handler(Analytics.instance.context.getMainLooper());
        handler.post(new SyncStarter(this));
    }

    // fetch the cached events and hand the next batch to the callback
    public synchronized void syncEvents(final EventDao.EventDaoCallback callback) {
        final EventDao eventDao = EventDao.getInstance();
        eventDao.fetchEvents(new EventDao.EventDaoCallback() {
            @Override
            public void onEvents(final List<EventRecord> events) {
                final List<EventRecord> filtered = filterEvents(events);
                callback.onEvents(filtered);
            }

            @Override
            public void onError(final AdpException e) {
                callback.onError(e);
            }
        });
    }

    /**
     * Picks at most MAX_BATCH_SIZE (5) of the oldest events. Six or more events give the first
     * five, and exactly five are returned as they are. For one to four events, the batch is sent
     * only when the oldest is older than INTERVAL_MS. For example, 3 events with the oldest saved
     * 40000 ms ago are returned because 40000 > 30000; if it was saved 10000 ms ago, the result is
     * empty.
     */
    public List<EventRecord> filterEvents(final List<EventRecord> events) {
        final List<EventRecord> filtered = new ArrayList<>();
        if (events != null && events.size() > 0) {
            int index = 0;
            boolean isExceeded = false;
            for (final EventRecord row : events) {
                if (index < SyncManager.MAX_BATCH_SIZE) {
                    // index always equals the list size here, so add(index++, row) appends.
                    filtered.add(index++, row);
                } else {
                    isExceeded = true;
                    break;
                }
            }
            // return first batch exceed the size
            if (isExceeded) {
                return filtered;
            } else {
                // check expired interval
                if (filtered.size() == SyncManager.MAX_BATCH_SIZE) {
                    return filtered;
                } else if (filtered.size() > 0) {
                    // Element 0 is the oldest only because getAllEvents sorts by creation_date
                    // ascending.
                    final Long creationTime = filtered.get(0).creationDate;
                    final Long currentTime = System.currentTimeMillis();
                    final long timeDiff = currentTime - creationTime;
                    if (timeDiff > PeriodicTaskScheduler.INTERVAL_MS) {
                        return filtered;
                    } else {
                        // An empty result makes BatchCallback skip the upload for this round.
                        filtered.clear();
                        return filtered;
                    }
                }
            }
        }
        return filtered;
    }

    /**
     * Marker interface; the callbacks cast it to SyncService.SyncCallback.
     */
    public interface SyncListener {}

    /**
     * Starts one sync round; SyncService runs it on its worker thread.
     */
    public class SyncTask implements Runnable {

        @Override
        public void run() {
            postSync();
        }
    }

    public class RetryTask implements Runnable {

        @Override
        public void run() {
            SyncCoordinator.triggerSync(SyncCoordinator.this);
        }
    }
}
