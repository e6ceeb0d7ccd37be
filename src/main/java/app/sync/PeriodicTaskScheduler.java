/*
 * Keeps a repeating broadcast alarm aimed at PeriodicTaskReceiver while cached events exist.
 * schedule sets the alarm only when it is not already set and the table has a row. The alarm
 * starts at that row's creation time and repeats every intervalMs; with no row, schedule calls
 * cancel instead. cancel removes the alarm when the table is empty or the network is down, and
 * clears the flag so a later schedule can set it again. EventDao reads the shared instance's
 * scheduled flag before calling schedule.
 */
package app.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.download.analytics.Analytics;
import app.cache.dao.EventDao;
import app.cache.model.EventRecord;

import app.ui.util.ViewUtils;

import com.evrinex.adp.receiver.PeriodicTaskReceiver;

public class PeriodicTaskScheduler {
    public static PeriodicTaskScheduler INSTANCE;
    /**
     * Set to true once an alarm is set; only cancel resets it.
     */
    public boolean scheduled = false;
    /**
     * Age limit of 30000 ms after which filterEvents sends a batch smaller than the maximum.
     */
    public static final int INTERVAL_MS = Integer.parseInt("30000");
    /**
     * Repeat interval in milliseconds for the inexact alarm; the system may delay or group inexact
     * alarms.
     */
    public int intervalMs = 5000;

    public static PeriodicTaskScheduler getInstance() {
        if(INSTANCE  == null) {
            INSTANCE = new PeriodicTaskScheduler();
        }
        return INSTANCE;
    }

    /**
     * Set the alarm here.
     */
    public void schedule() {
        if (!PeriodicTaskScheduler.getInstance().scheduled) {
            final EventRecord event = EventDao.getInstance().getFirstEvent();
            if (event != null) {
                final Intent alarmIntent =
                        new Intent(Analytics.instance.context, PeriodicTaskReceiver.class);
                final AlarmManager manager =
                        (AlarmManager) Analytics.instance.context
                                .getSystemService(Context.ALARM_SERVICE);
                alarmIntent.setAction(
                        "com.evrinex.adp.receiver.PeriodicTaskReceiver");
                // Request code 0, the same component and the same action as in cancel, so the
                // PendingIntent built there matches this one and manager.cancel removes this
                // alarm.
                final PendingIntent alarmPendingIntent =
                        PendingIntent.getBroadcast(
                                Analytics.instance.context,
                                0,
                                alarmIntent,
                                PendingIntent.FLAG_MUTABLE);
                // The first trigger time is a row's save time, which is usually in the past;
                // AlarmManager then fires the alarm right away.
                manager.setInexactRepeating(
                        AlarmManager.RTC_WAKEUP,
                        event.creationDate,
                        intervalMs,
                        alarmPendingIntent);
                scheduled = true;
            } else {
                cancel();
            }
        }
    }

    /**
     * Cancel the alarm here.
     */
    public void cancel() {
        final EventDao dao = EventDao.getInstance();
        final EventRecord event = dao.getFirstEvent();
        // The alarm stays only when an event remains and the network is connected.
        if (event == null || !ViewUtils.isNetworkConnected()) {
            scheduled = false;
            final AlarmManager manager =
                    (AlarmManager) Analytics.instance.context.getSystemService(Context.ALARM_SERVICE);
            final Intent cancelIntent =
                    new Intent(Analytics.instance.context, PeriodicTaskReceiver.class);
            cancelIntent.setAction(
                    "com.evrinex.adp.receiver.PeriodicTaskReceiver");
            final PendingIntent cancelPendingIntent =
                    PendingIntent.getBroadcast(
                            Analytics.instance.context,
                            0,
                            cancelIntent,
                            PendingIntent.FLAG_MUTABLE);
            manager.cancel(cancelPendingIntent);
        }
    }
}
