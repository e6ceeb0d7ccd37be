package app.network.file.task;

import android.os.Bundle;

import app.service.ResultCallback;

/**
 * Listener which delegates manifest call errors
 * to a UI based listener.
 */
public class ManifestListenerAdapter implements ResultCallback {
  public final ManifestCallbacks listener;

  public ManifestListenerAdapter(ManifestCallbacks listener) {
    this.listener = listener;
  }

  @Override
  public void onFailure(int errorId, String error) {
    listener.onError(errorId, error);
  }

  /**
   * Successful results are ignored, so only failures reach the listener.
   */
  @Override
  public void onSuccess(Bundle resultData) {
  }
}
