package com.evrinex.adp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ui.util.n_2;

import com.evrinex.adp.service.SyncService;

import app.core.data.AppConfig;
import app.sync.PeriodicTaskScheduler;

public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Scheduled is rechecked after schedule(), so the sync service starts only once scheduling
        // has taken effect. Otherwise periodic work is cancelled.
        if (n_2.b()) {
            if (!PeriodicTaskScheduler.getInstance().scheduled) {
                PeriodicTaskScheduler.getInstance().schedule();
            }

            if (PeriodicTaskScheduler.getInstance().scheduled) {
                // Start Sync Service
                final Intent i = new Intent(AppConfig.AppContext.appContext, SyncService.class);
                context.startService(i);
            }
        } else {
            PeriodicTaskScheduler.getInstance().cancel();
        }
    }
}
