/*
 * Reports the bytes read so far and any error during a transfer.
 */
package app.network.file.task;

public interface ProgressCallback {
  void onProgress(long bytesRead);

  void onError(int errorId, String errorText);
}
