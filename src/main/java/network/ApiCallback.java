package network;

import app.error.AdpException;
import app.account.Logger;
import app.sync.SyncManager;
import app.sync.UploadCallback;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Subclasses must be SyncManager.UploadApiCallback with a callback that is an UploadCallback;
 * onResponse casts to both and throws ClassCastException otherwise.
 */
public abstract class ApiCallback implements Callback {

    public final Logger LOG = Logger.initWithTag(ApiCallback.class.getSimpleName());

    @Override
    public void onResponse(Call call, Response response) {
        // Hands the response and the uploaded events on to the upload callback.
        SyncManager.UploadApiCallback apiCallback = (SyncManager.UploadApiCallback) this;
        SyncManager.SyncManagerCallback uploadCallback = apiCallback.callback;
        List events = apiCallback.events;
        ((UploadCallback) uploadCallback).deleteSentEvents(events, response);
    }
    abstract public void onError(AdpException exception);

    /**
     * Failures arriving here are only logged; RequestSender reports its own failures through
     * onError instead.
     */
    @Override
    public void onFailure(Call call, Throwable throwable) {
        LOG.info("Error - " + throwable.getMessage() + " " + throwable.fillInStackTrace());
    }
}
