/*
 * Receives a service call's outcome: either a result bundle, or an error code with a message.
 */
package app.service;

import android.os.Bundle;

public interface ResultCallback {
    void onSuccess(Bundle bundle);
    void onFailure(int errorCode, String errorMessage);
}
