/*
 * Turns the result bundle of a manifest request into calls on a ManifestCallbacks listener for one
 * FileEntity. Failures go straight to onError. On success the bundle's messages, translation
 * status and sheets list are read by key. For LMV models the listener is then told that
 * translation is in progress, that it failed, or that the file is ready, and in the ready case the
 * sheets are stored on the entity first.
 */
package app.network.file.task;

import android.os.Bundle;

import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.ModelMessageEntity;
import com.evrinex.sdk.model.entities.ModelMessageList;

import java.util.ArrayList;

import app.service.ResultCallback;

public class FileManifestListener implements ResultCallback {

  public final ManifestCallbacks listener;
  public final FileEntity entity;

  public FileManifestListener(ManifestCallbacks listener, FileEntity entity) {
    this.listener = listener;
    this.entity = entity;
  }

  @Override
  public void onFailure(int errorId, String error) {
    listener.onError(errorId, error);
  }

  @Override
  public void onSuccess(Bundle resultData) {
    ArrayList<ModelMessageEntity> messageEntityList;
    boolean isErrorFound = false;
    // Messages are forwarded only when present, and a bundle without the messages key leaves
    // isErrorFound false.
    if (resultData != null &&
        resultData.containsKey("RESPONSE_MANIFEST_MESSAGES")) {
      messageEntityList = (ArrayList<ModelMessageEntity>) resultData.getSerializable("RESPONSE_MANIFEST_MESSAGES");
      if (messageEntityList != null) {
        listener.onMessagesReceived(messageEntityList);
      }
      ModelMessageList messages = new ModelMessageList(messageEntityList);
      isErrorFound = messages.isErrorExist();
    }
    // The entity's stored status is the fallback when the bundle carries no status.
    FileEntity.TranslationStatus transStatus = entity.translatedStatus;
    if (resultData != null &&
        resultData.containsKey("RESPONSE_MANIFEST_TRANSLATION_STATUS")) {
      transStatus = (FileEntity.TranslationStatus) resultData.getSerializable("RESPONSE_MANIFEST_TRANSLATION_STATUS");
    }

    FileEntity.SheetsList sheetsList = null;
    // Without a sheets key nothing more happens, even for LMV models.
    if (resultData != null &&
        resultData.containsKey("RESPONSE_FILE_SHEETS")) {
      sheetsList = (FileEntity.SheetsList) resultData.getSerializable("RESPONSE_FILE_SHEETS");
      if (entity.modelType.equals(FileEntity.ModelType.LMV)) {
        // A failed translation that the messages already report as an error ends here, so
        // onTranslationFailed is not called.
        if (sheetsList == null &&
            transStatus == FileEntity.TranslationStatus.Failed &&
            isErrorFound) {
          return;
        }

        if (sheetsList == null || !sheetsList.isReadyForViewing()) {
          if (transStatus == FileEntity.TranslationStatus.InProgress) {
            listener.onInProgress();
          } else if (transStatus == FileEntity.TranslationStatus.Failed) {
            listener.onTranslationFailed();
          }
        }

        if (sheetsList != null && sheetsList.isReadyForViewing()) {
          entity.sheetsList = sheetsList;
          listener.onFileReady(entity);
        }
      }
    }
  }
}
