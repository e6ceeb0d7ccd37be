/*
 * Callback contract with a busy toggle and a method that receives a loaded FolderEntity.
 */
package app.main.listeners;

import com.evrinex.sdk.model.entities.FolderEntity;

public interface FolderListener {
    void setBusy(boolean busy);

    void onFolderLoaded(FolderEntity folderEntity);
}
