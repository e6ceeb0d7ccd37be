/*
 * Opens a file on the main page once a FileEntity lookup completes. Successful opens the found
 * entity directly. onFileNotFound falls back to a StorageService file-info request for fileId and
 * opens the entity that comes back. For URL-scheme launches, both paths record an analytics event,
 * with a null entity when the file was not found. The flag decides whether the request carries a
 * parent folder id of "-1" and which error toast a failed request shows.
 */
package app.main.listeners;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.evrinex.a360.ui.activities.main.MainPageActivity;
import com.evrinex.bim360team.R;
import com.evrinex.sdk.controller.service.content.StorageService;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.errors.ErrorEnum;
import com.evrinex.sdk.model.launch.FileLaunchData;

import app.account.AppHelper;
import app.analytics.AnalyticsTracker;
import app.service.ResultCallback;

public class FileOpenCallback implements FileEntity.OnQueryComplete {
    public final FileLaunchData launchData;
    public final boolean flag;
    public final String fileId;
    public final MainPageActivity activity;

    public FileOpenCallback(MainPageActivity activity, FileLaunchData launchData, boolean flag, String fileId) {
        this.activity = activity;
        this.launchData = launchData;
        this.flag = flag;
        this.fileId = fileId;
    }

    @Override
    public void Successful(FileEntity fileEntity) {
        // Analytics is recorded only for launches that came from the URL scheme; other sources
        // open the file without tracking.
        if (launchData.mFileLaunchSource == FileLaunchData.FileLaunchSource.UrlScheme) {
            AnalyticsTracker.trackPasswordProtected(activity, R.string.analytics_event_name_url_scheme_file, fileEntity, null);
        }
        activity.fileOpener.openFile(fileEntity, activity);
    }

    @Override
    public void onFileNotFound() {
        if (launchData.mFileLaunchSource == FileLaunchData.FileLaunchSource.UrlScheme) {
            AnalyticsTracker.trackPasswordProtected(activity, R.string.analytics_event_name_url_scheme_file, null, null);
        }
        final Intent serviceIntent;
        // Both branches build the same intent. The only difference is the parent folder extra
        // added below when flag is false.
        if (flag)
            serviceIntent = StorageService.buildFileInfoIntent(activity, fileId);
        else {
            serviceIntent = StorageService.buildFileInfoIntent(activity, fileId);
            serviceIntent.putExtra(StorageService.intentParentFolderId, "-1");
        }

        AppHelper.sendWithCallback(activity, serviceIntent, new ResultCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                // If the reply lacks the entity key, nothing is opened and no toast or
                // hide-loading call follows.
                if (bundle.containsKey(StorageService.intentFileEntity)) {
                    final FileEntity fileEntity = (FileEntity) bundle
                            .getSerializable(StorageService.intentFileEntity);
                    activity.fileOpener.openFile(fileEntity, activity);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                // The loading indicator is hidden only on this failure path; the success path
                // leaves it to the code that opens the file.
                MainPageActivity.hideLoading(activity);
                final String msg = "openFile. There was a problem with fetchFileExtendedInformation : " + i + " - " + s;
                // Example: flag true with an error code other than FileNotAccessible shows
                // fetching_file_error. flag false, or the FileNotAccessible code, shows
                // fetching_file_is_not_available.
                Toast.makeText(activity, (flag && i != ErrorEnum.FileNotAccessible.getErrorCode()) ?
                        R.string.fetching_file_error : R.string.fetching_file_is_not_available, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
