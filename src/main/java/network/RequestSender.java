/*
 * Sends a Retrofit call only when the app context is ready and a network connection is present,
 * reporting every outcome to the given ApiCallback.
 */
package network;

import com.evrinex.bim360team.R;
import app.core.AppContext;
import app.error.AdpException;
import app.ui.util.ViewUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequestSender {

    ///
    /// Singleton Instance
    ///
    public static RequestSender instance;

    ///
    /// Interface methods
    ///

    public RequestSender() {}

    public void sendRequest(
            Call<Void> call,
            ApiCallback callback) {

        AdpException exception;

        // Readiness is tested before connectivity, so a context that is not ready gives code 4001
        // even while offline.
        if (AppContext.isReady()) {

            if (ViewUtils.isNetworkConnected()) {

                call.enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        // A 404 reply, for example, goes to onError with code 404 and the raw
                        // response text.
                        if (response.raw().isSuccessful()) {
                            callback.onResponse(call, response);
                        } else {
                            callback.onError(new AdpException(response.raw().code(),
                                    String.valueOf(response.raw())));
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        // Transport failures such as timeouts get code 2001.
                        callback.onError(new AdpException(2001, t.getLocalizedMessage(), t));
                    }

                });

                // Skips the final onError, which runs synchronously only for the two local failure
                // cases.
                return;

            } else {
                exception = new AdpException(1001, AppContext.getString(R.string.sdk_error_no_network_connection));
            }
        } else {
            exception = new AdpException(4001, AppContext.getString(R.string.sdk_message_warning));
        }
        callback.onError(exception);
    }
}
