package sync;

import android.app.AlarmManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.evrinex.a360.ui.activities.launcher.A360LauncherActivity;
import com.evrinex.a360.A360Application;
import com.evrinex.adp.receiver.PeriodicTaskReceiver;
import com.evrinex.adp.service.SyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import app.cache.dao.EventDao;
import app.cache.listener.CacheListener;
import app.cache.model.EventRecord;
import app.download.analytics.Analytics;
import app.error.AdpException;
import app.sync.PeriodicTaskScheduler;
import host.Host;
import host.HostAccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's analytics events are cached, and the periodic sync uploads them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostAccountManager.class)
public class AnalyticsTest {
    static final PrintStream QUIET = new PrintStream(OutputStream.nullOutputStream());

    /** The job id SyncService.enqueueSync uses. */
    static final int SYNC_JOB_ID = 1001;

    static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void eventsOfTheStartAreUploadedByThePeriodicSync() throws Exception {
        Host host = new Host(QUIET);
        host.launch(A360LauncherActivity.class, launcherIntent());
        // Launched twice so the cache holds the events of both starts; the check below needs at
        // least five.
        host.launch(A360LauncherActivity.class, launcherIntent());
        List<EventRecord> cached = EventDao.getInstance().getAllEvents();
        assertTrue("events cached: " + cached.size(), cached.size() >= 5);

        // The alarm fires PeriodicTaskReceiver, which enqueues the sync job; the host runs the job.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // Sending the alarm's PendingIntent delivers its broadcast, as the system does when the
        // alarm fires.
        alarm.operation.send();
        host.settle();
        JobScheduler jobs = (JobScheduler) Host.app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull("sync job enqueued", jobs.getPendingJob(SYNC_JOB_ID));
        // The scheduler does not run the job here, so the service's work is called directly with
        // an empty intent.
        Robolectric.buildService(SyncService.class).create().get().onHandleWork(new Intent());
        // Settles up to 30 times until at least five events have left the cache: with 7 cached,
        // the loop stops once 2 or fewer remain.
        for (int i = 0; i < 30 && EventDao.getInstance().getEventCount() > cached.size() - 5; i++)
            host.settle();

        String records = Host.call("GET", "/stub/records", null);
        // The first five cached events, taken as the uploaded batch, must each appear by id in the
        // server's records.
        for (EventRecord sent : cached.subList(0, 5))
            assertTrue(sent.eventId, records.contains(sent.eventId));
        assertTrue(EventDao.getInstance().getEventCount() <= cached.size() - 5);
    }

    @Test
    public void anOptedOutUserCachesNoEvents() {
        Host host = new Host(QUIET);
        ((A360Application) Host.app()).setAnalyticsOptIn(false);
        int before = EventDao.getInstance().getEventCount();
        host.launch(A360LauncherActivity.class, launcherIntent());
        host.launch(A360LauncherActivity.class, launcherIntent());
        assertEquals(before, EventDao.getInstance().getEventCount());
    }

    @Test
    public void fewerThanABatchOfFreshEventsWaitsInTheCache() {
        Host host = new Host(QUIET);
        host.launch(A360LauncherActivity.class, launcherIntent());
        // Emptied after the launch, so the count below is exactly the one event logged next.
        emptyCache();
        Analytics.logEventNamed(Host.app(), Analytics.Severity.INFO, "few_fresh_events");
        assertEquals(1, EventDao.getInstance().getEventCount());
        Robolectric.buildService(SyncService.class).create().get().onHandleWork(new Intent());
        host.settle();
        // One event is fewer than a batch, so the sync leaves it in the cache.
        assertEquals(1, EventDao.getInstance().getEventCount());
    }

    @Test
    public void withoutANetworkTheAlarmStopsTheScheduleAndStartsNoSync() {
        Host host = new Host(QUIET);
        host.launch(A360LauncherActivity.class, launcherIntent());
        Analytics.logEventNamed(Host.app(), Analytics.Severity.INFO, "offline_event");
        assertTrue(PeriodicTaskScheduler.getInstance().scheduled);
        ConnectivityManager connectivity = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the receiver see the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        new PeriodicTaskReceiver().onReceive(Host.app(), new Intent(PeriodicTaskReceiver.class.getName()));
        assertFalse(PeriodicTaskScheduler.getInstance().scheduled);
        JobScheduler jobs = (JobScheduler) Host.app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNull(jobs.getPendingJob(SYNC_JOB_ID));
    }

    /**
     * Deletes every cached event by its id. The listener ignores both outcomes, so callers learn
     * the result only from the cache's count.
     */
    static void emptyCache() {
        List<String> ids = new ArrayList<>();
        for (EventRecord e : EventDao.getInstance().getAllEvents())
            ids.add(e.eventId);
        EventDao.getInstance().deleteEvents(ids, new CacheListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(AdpException e) {
            }
        });
    }
}
