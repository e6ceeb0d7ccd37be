package app.sync;

import java.util.List;

import app.cache.dao.EventDao;
import m.n_2;

public class UploadCallback implements SyncManager.SyncManagerCallback {
    public final BatchCallback batchCallback;

    // constructor
    public UploadCallback(final BatchCallback batchCallback) {
        this.batchCallback = batchCallback;
    }

    // delete the sent events from the cache
    public void sendBatch(final List<String> batchIds, final n_2 response) {
        final EventDao eventDao = EventDao.getInstance();
        final UploadErrorListener errorListener = new UploadErrorListener(this);
        eventDao.deleteEvents(batchIds, errorListener);
    }
}
