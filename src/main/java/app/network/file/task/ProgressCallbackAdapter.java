/*
 * No-op ProgressCallback for callers that want to ignore every event.
 */
package app.network.file.task;

public class ProgressCallbackAdapter implements ProgressCallback {
  @Override
  public void onProgress(long bytesRead) {

  }

  @Override
  public void onError(int errorId, String errorText) {
  }
}
