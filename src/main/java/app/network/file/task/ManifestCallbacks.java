/*
 * Receives the outcomes of a manifest request, from errors and translation state to a ready file,
 * along with loading and progress hooks for the UI.
 */
package app.network.file.task;

import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.ModelMessageEntity;

import java.util.ArrayList;

public interface ManifestCallbacks {
  void onError(int errorCode, String error);

  void onInProgress();

  void onTranslationFailed();

  void setLoading(boolean loading);

  void onMessagesReceived(ArrayList<ModelMessageEntity> messages);

  void onFileReady(FileEntity entity);

  void onSuccess();


  void onRetry();

  void showProgress();

  void hideProgress();

  void onFileTypeNotTranslatable();

  /**
   * The file's download is already pending or running; by default shown as progress.
   */
  default void onDownloadInProgress() {
    // Implementers that do not override this get the same display as showProgress.
    showProgress();
  }

}
