/*
 * Handles the reply to a file fetch request on the main page. A returned FileEntity is opened
 * through the activity's file opener; otherwise a short not-available toast is shown.
 */
package app.main.listeners;

import android.os.Bundle;
import android.widget.Toast;

import com.evrinex.a360.ui.activities.main.MainPageActivity;
import com.evrinex.bim360team.R;
import com.evrinex.sdk.controller.service.content.StorageService;
import com.evrinex.sdk.model.entities.FileEntity;

import app.service.ResultCallback;
import app.prefs.util.config.NetworkExecutor;

public class FileFetchCallback implements ResultCallback {
    public final MainPageActivity activity;

    public FileFetchCallback(MainPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Bundle bundle) {
        // An absent key and a null entry both take the toast branch, because getSerializable
        // returns null for a missing key.
        if (bundle.getSerializable(StorageService.intentFileEntity) != null) {
            FileEntity fileEntity = (FileEntity) bundle
                    .getSerializable(StorageService.intentFileEntity);
            activity.fileOpener.openFile(fileEntity, activity);
        } else {
            Toast.makeText(activity, R.string.fetching_file_is_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(int i, String s) {
        // Failures show the toast only when the network is available, so a failure while offline
        // stays silent.
        if (NetworkExecutor.isNetworkAvailable(activity)) {
            Toast.makeText(activity, R.string.fetching_file_is_not_available, Toast.LENGTH_SHORT).show();
        }
    }
}
