package com.evrinex.adp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ui.util.ViewUtils;

import com.evrinex.adp.service.SyncService;

import app.core.AppContext;
import app.sync.PeriodicTaskScheduler;

public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Scheduled is rechecked after schedule(), so the sync service starts only once scheduling
        // has taken effect. Otherwise periodic work is cancelled. SyncService is a JobIntentService,
        // so the work is enqueued (a plain startService would be ignored from Android 8 on).
        if (ViewUtils.isNetworkConnected()) {
            if (!PeriodicTaskScheduler.getInstance().scheduled) {
                PeriodicTaskScheduler.getInstance().schedule();
            }

            if (PeriodicTaskScheduler.getInstance().scheduled) {
                // Start Sync Service
                final Intent i = new Intent(AppContext.context, SyncService.class);
                SyncService.enqueueSync(context, i);
            }
        } else {
            PeriodicTaskScheduler.getInstance().cancel();
        }
    }
}
