/*
 * Result callback whose failure handler also receives the service's result bundle.
 */
package app.service;

import android.os.Bundle;

public interface ErrorResultCallback extends ResultCallback{
    public void onFailureWithResult(int errorCode, String errorMessage, Bundle result);
}
