/*
 * Receives the batch that SyncCoordinator picked and chooses the next step of a sync round. A
 * non-empty batch goes to SyncManager for upload with an UploadCallback that points back here.
 * Read errors go to the listener as onSyncError.
 */
package app.sync;

import com.evrinex.adp.service.SyncService;

import java.util.List;

import app.cache.dao.EventDao;
import app.cache.model.EventRecord;
import app.error.AdpException;

public class BatchCallback implements EventDao.EventDaoCallback {
    public final SyncStarter syncStarter;

    public BatchCallback(final SyncStarter syncStarter) {
        this.syncStarter = syncStarter;
    }

    @Override
    public void onEvents(final List<EventRecord> events) {
        // An empty batch ends the round only when the table is really empty, because filterEvents
        // also returns an empty list for a small batch that is still recent.
        if (events != null && events.size() > 0) {
            final SyncManager syncManager = SyncManager.getInstance();
            syncManager.sendEvents(events, new UploadCallback(this));
        } else if (syncStarter.coordinator.listener != null
                && EventDao.getInstance().getEventCount() == 0) {
            ((SyncService.SyncCallback) syncStarter.coordinator.listener).onSyncComplete();
        }
    }

    @Override
    public void onError(final AdpException e) {
        if (syncStarter.coordinator.listener != null) {
            ((SyncService.SyncCallback) syncStarter.coordinator.listener).onSyncError(e);
        }
    }
}
