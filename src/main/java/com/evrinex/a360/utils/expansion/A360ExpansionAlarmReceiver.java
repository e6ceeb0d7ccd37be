package com.evrinex.a360.utils.expansion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * This class receives expansion files alarm from within the same application.
 */
public class A360ExpansionAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Starts the A360ExpansionDownloaderService for this alarm
        try {
            // A NameNotFoundException is printed and swallowed, and the broadcast completes
            // normally either way.
            DownloaderService.startDownloadServiceIfRequired(context, intent, A360ExpansionDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
