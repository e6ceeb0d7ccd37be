/*
 * Filters DownloadManager broadcasts and forwards only a download-complete action that carries a
 * download id, passing that id to DownloadFileService.sendFinishDownload.
 */
package com.evrinex.sdk.controller.service.content.DownloadFile;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each download that DownloadManager finished to DownloadFileService, which updates the
 * sheet it belongs to and reports the result to the download callback.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 marks a missing extra, so an intent without an id is dropped instead of being
        // forwarded.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction()) && downloadId != -1) {
            DownloadFileService.sendFinishDownload(context, downloadId);
        }
    }
}
