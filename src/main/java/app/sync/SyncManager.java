/*
 * Uploads one batch of events and routes upload errors. sendEvents collects each record's id and
 * JSON message and joins the messages into one JSON array. It posts the array through BatchApi
 * using the shared RequestSender. UploadApiCallback carries the UploadCallback and the batch ids.
 * On error, the listener gets a 1002 AdpException, or with no listener a new round is posted.
 */
package app.sync;

import com.evrinex.adp.service.SyncService;
import com.google.gson.Gson;

import app.cache.model.EventRecord;
import app.error.AdpException;
import network.ApiCallback;
import network.ApiClient;
import network.RequestSender;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public class SyncManager {
    /**
     * Largest batch size; filterEvents uses it to cut the event list.
     */
    public static final int MAX_BATCH_SIZE = Integer.valueOf("5");
    public static SyncManager INSTANCE;

    public static synchronized SyncManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SyncManager();
        }
        return INSTANCE;
    }

    // send events (batch) to remote server
    public synchronized void sendEvents(
            final List<EventRecord> events, final SyncManagerCallback syncManagerCallback) {
        final BatchApi batchApi = ApiClient.create(BatchApi.class);
        final List<String> batchIds = new ArrayList<>();
        final List<String> batchMessages = new ArrayList<>();
        for (final EventRecord row : events) {
            batchIds.add(row.eventId);
            batchMessages.add(row.message);
        }
        if (RequestSender.instance == null) {
            RequestSender.instance = new RequestSender();
        }
        final RequestSender sender = RequestSender.instance;
        // List.toString joins the messages with commas inside brackets, so {"a":1} and {"b":2}
        // become [{"a":1}, {"b":2}], which Gson parses as a JSON array.
        final String batch = batchMessages.toString();
        sender.sendRequest(
                batchApi.uploadBatch(
                        new Gson().fromJson(batch, JsonElement.class).getAsJsonArray()),
                new UploadApiCallback(syncManagerCallback, batchIds) {
                    @Override
                    public void onError(final AdpException e) {
                        // The cast expects an UploadCallback, which is what BatchCallback passes.
                        final UploadCallback callback = ((UploadCallback)syncManagerCallback);
                        final SyncCoordinator coordinator =
                                callback.batchCallback.syncStarter.coordinator;
                        final SyncCoordinator.SyncListener listener = coordinator.listener;
                        if (listener != null) {
                            ((SyncService.SyncCallback) listener).onSyncError(
                                    new AdpException(1002, e.errorMessage, e));
                        } else {
                            // With no listener, a failed upload starts another round right away on
                            // the main looper.
                            coordinator.postSync();
                        }
                    }
                });
    }

    public interface SyncManagerCallback {}

    /**
     * Carries the upload callback and the ids of the uploaded events to ApiCallback.onResponse.
     */
    public abstract static class UploadApiCallback extends ApiCallback {
        public final SyncManagerCallback callback;
        /**
         * Ids of the uploaded events, in the same order as the batch.
         */
        public final List<String> events;

        public UploadApiCallback(final SyncManagerCallback callback, final List<String> events) {
            this.callback = callback;
            this.events = events;
        }
    }
}
