/*
 * Reacts to each periodic alarm broadcast by keeping the periodic schedule in place and enqueueing
 * a sync while a network is available. When there is no network, it cancels the periodic schedule
 * instead of syncing.
 */
package com.evrinex.adp.receiver;

import android.content.Context;
import android.content.Intent;

import android.support.v4.content.WakefulBroadcastReceiver;
import app.ui.util.ViewUtils;

import com.evrinex.adp.service.SyncService;

import app.core.AppContext;
import app.sync.PeriodicTaskScheduler;

public class PeriodicTaskReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Same flow as NetworkReceiver: the sync is enqueued through SyncService.enqueueSync. It
        // runs only when scheduling has taken effect.
        if (ViewUtils.isNetworkConnected()) {
            // Schedules only when the shared scheduler says it is not scheduled yet, so repeated
            // alarms do not schedule twice.
            if (!PeriodicTaskScheduler.getInstance().scheduled) {
                PeriodicTaskScheduler.getInstance().schedule();
            }

            // The flag is read again after schedule(), so a failed scheduling attempt skips the
            // sync.
            if (PeriodicTaskScheduler.getInstance().scheduled) {
                // Start Sync Service
                final Intent serviceIntent = new Intent(AppContext.context, SyncService.class);
                SyncService.enqueueSync(context, serviceIntent);
            }
        } else {
            // Without a network, the periodic work is cancelled rather than left to fire.
            PeriodicTaskScheduler.getInstance().cancel();
        }
    }
}
