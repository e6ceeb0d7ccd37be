/*
 * Receives the result of an entity-by-id query and navigates to storage through HomeBus when the
 * result is a folder with a non-empty id. A failed query is ignored.
 */
package app.main.listeners;

import android.text.TextUtils;

import com.evrinex.a360.ui.activities.main.MainPageActivity;
import com.evrinex.sdk.model.entities.BaseCommonEntity;
import com.evrinex.sdk.model.entities.FolderEntity;

import app.home.ui.HomeBus;

public class FolderQueryListener implements BaseCommonEntity.QueryEntityById.QueryEntityByIdListener {

    public FolderQueryListener(MainPageActivity activity){
    }

    @Override
    public void onQueryComplete(BaseCommonEntity baseCommonEntity) {
        // The cast assumes the query returned a folder; any other entity type would throw
        // ClassCastException here. A null result passes the cast and is caught by the check below.
        FolderEntity targetFolderEntity = (FolderEntity) baseCommonEntity;
        if (targetFolderEntity != null && !TextUtils.isEmpty(targetFolderEntity.id)) {
            HomeBus.navigateToStorage(targetFolderEntity);
        }
    }

    @Override
    public void onQueryFailed() {

    }
}
