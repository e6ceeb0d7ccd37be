/*
 * Cache callback at the end of an upload round. It reaches the sync coordinator through the
 * upload, batch and starter objects that created it. Success asks the coordinator for another
 * round; failure goes through the coordinator's listener.
 */
package app.sync;

import com.evrinex.adp.service.SyncService;

import app.account.AppHelper;
import app.account.Logger;
import app.cache.listener.CacheListener;
import app.error.AdpException;

/**
 * Handles the result of deleting an uploaded batch. Success starts the next round, which repeats
 * until filterEvents returns nothing.
 */
public class SentEventsDeletedListener implements CacheListener {
    public final UploadCallback uploadCallback;

    public SentEventsDeletedListener(final UploadCallback uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    @Override
    public void onSuccess() {
        SyncCoordinator.triggerSync(uploadCallback.batchCallback.syncStarter.coordinator);
    }

    @Override
    public void onError(final AdpException e) {
        SyncCoordinator.SyncListener listener =
                uploadCallback.batchCallback.syncStarter.coordinator.listener;
        // Without a listener, the error is dropped and no further round is posted.
        if (listener != null) {
            int errorCode = e.errorCode;
            // The listener is cast to SyncService.SyncCallback; a listener of any other type
            // throws ClassCastException here.
            final SyncService.SyncCallback callback = (SyncService.SyncCallback) listener;
            // 3005 means the table was already empty. This is treated as completion, and cancel
            // stops the alarm only under its own conditions.
            if (errorCode == 3005) {
                final Logger adpLogger = AppHelper.getAdpLogger();
                adpLogger.v("Sync Complete");
                PeriodicTaskScheduler.getInstance().cancel();
            } else {
                callback.onSyncError(e);
                // Unlike the 3005 case, other errors are passed to the callback first and then
                // postSync is called on the same coordinator.
                uploadCallback.batchCallback.syncStarter.coordinator.postSync();
            }
        }
    }
}
