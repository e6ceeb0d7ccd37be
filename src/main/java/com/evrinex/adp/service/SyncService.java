/*
 * Runs one sync pass as queued background work and adjusts the periodic sync schedule from its
 * outcome. JobIntentService calls onHandleWork on a worker thread. That method puts a listener on
 * the shared SyncCoordinator singleton, runs a SyncTask on a one-thread executor and waits for it
 * to end. The listener then either cancels the scheduler or clears its flag and cancels the alarm.
 */
package com.evrinex.adp.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.evrinex.adp.receiver.PeriodicTaskReceiver;

import app.account.AppHelper;
import app.core.AppContext;
import app.error.AdpException;
import app.sync.PeriodicTaskScheduler;
import app.sync.SyncCoordinator;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SyncService extends JobIntentService {

    /**
     * The listener SyncService sets on the coordinator; the sync chain reports its end through it.
     */
    public interface SyncCallback extends SyncCoordinator.SyncListener {
        void onSyncError(AdpException e);

        void onSyncComplete();
    }

    /**
     * Every call uses job id 1001 and this class, so all queued intents go to one job queue.
     */
    public static void enqueueSync(Context context, Intent intent) {
        JobIntentService.enqueueWork(context, new ComponentName(context, SyncService.class), 1001, intent);
    }

    @Override
    public void onHandleWork(Intent intent) {
        SyncCoordinator syncCoordinator = SyncCoordinator.INSTANCE;
        SyncCoordinator.SyncListener listener = new SyncCallback() {

            @Override
            public void onSyncError(AdpException e) {
                AppHelper.getAdpLogger().logError(e.errorMessage, e);
                // Codes 1001 and 404 cancel through the scheduler, while 4001 and 1002 clear its
                // flag and cancel the alarm here.
                if (e.errorCode == 1001 || e.errorCode == 404) {
                    PeriodicTaskScheduler.getInstance().cancel();
                } else if (e.errorCode == 4001 || e.errorCode == 1002) {
                    PeriodicTaskScheduler periodicTaskScheduler = PeriodicTaskScheduler.getInstance();
                    periodicTaskScheduler.scheduled = false;
                    AlarmManager alarmManager = (AlarmManager) AppContext.context.getSystemService(ALARM_SERVICE);
                    Intent intent = new Intent(AppContext.context, PeriodicTaskReceiver.class);
                    intent.setAction(PeriodicTaskReceiver.class.getName());
                    // cancel only removes an alarm whose PendingIntent matches this receiver
                    // class, action and request code 0.
                    PendingIntent pending = PendingIntent.getBroadcast(AppContext.context, 0, intent, PendingIntent.FLAG_MUTABLE);
                    alarmManager.cancel(pending);
                }
            }

            @Override
            public void onSyncComplete() {
                AppHelper.getAdpLogger().logInfo("Sync Complete");
                PeriodicTaskScheduler.getInstance().cancel();
            }
        };
        // The listener goes on the shared singleton before the task starts, replacing whatever a
        // previous run left there.
        syncCoordinator.listener = listener;
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(syncCoordinator.new SyncTask());
        // shutdown lets the task run to its end, and the empty loop below keeps onHandleWork from
        // returning until it has.
        executor.shutdown();
        // wait until the sync task has finished
        while (!executor.isTerminated()) {
        }
    }
}
