package com.evrinex.adp.receiver;

import android.content.Context;
import android.content.Intent;

import android.support.v4.content.WakefulBroadcastReceiver;
import app.ui.util.n_2;

import com.evrinex.adp.service.SyncService;

import app.core.data.AppConfig;
import app.sync.PeriodicTaskScheduler;

public class PeriodicTaskReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Same flow as NetworkReceiver, but the sync is enqueued through SyncService.enqueueSync
        // rather than started directly. It runs only when scheduling has taken effect.
        if (n_2.b()) {
            if (!PeriodicTaskScheduler.getInstance().scheduled) {
                PeriodicTaskScheduler.getInstance().schedule();
            }

            if (PeriodicTaskScheduler.getInstance().scheduled) {
                // Start Sync Service
                final Intent serviceIntent = new Intent(AppConfig.AppContext.appContext, SyncService.class);
                SyncService.enqueueSync(context, serviceIntent);
            }
        } else {
            PeriodicTaskScheduler.getInstance().cancel();
        }
    }
}
