/*
 * Links an upload back to its BatchCallback and removes the uploaded events from the cache.
 * deleteSentEvents passes the batch ids to EventDao.deleteEvents and reports the result to a
 * SentEventsDeletedListener built with this callback.
 */
package app.sync;

import java.util.List;

import app.cache.dao.EventDao;
import retrofit2.Response;

public class UploadCallback implements SyncManager.SyncManagerCallback {
    public final BatchCallback batchCallback;

    // constructor
    public UploadCallback(final BatchCallback batchCallback) {
        this.batchCallback = batchCallback;
    }

    // delete the sent events from the cache
    public void deleteSentEvents(final List<String> batchIds, final Response response) {
        final EventDao eventDao = EventDao.getInstance();
        final SentEventsDeletedListener deleteListener = new SentEventsDeletedListener(this);
        // Runs on the calling thread; deleteEvents opens and closes the database itself.
        eventDao.deleteEvents(batchIds, deleteListener);
    }
}
