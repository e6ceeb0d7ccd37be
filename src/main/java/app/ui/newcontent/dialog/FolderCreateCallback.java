/*
 * Result callback for the create-folder request. On success it logs analytics, ends the flow
 * through finishDialog, navigates to the created folder when the result bundle holds one, and
 * dismisses the progress dialog. On failure it shows an error toast near the top of the screen
 * when the device is online, dismisses the progress dialog, and brings back the name dialog so the
 * name can be edited and sent again.
 */
package app.ui.newcontent.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import app.home.ui.HomeBus;
import app.prefs.util.config.NetworkExecutor;
import app.service.ResultCallback;

import com.evrinex.bim360team.R;
import com.evrinex.sdk.controller.service.content.StorageService;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.errors.ErrorEnum;

public class FolderCreateCallback implements ResultCallback {

    public final CreateFolderFragment owner;

    public FolderCreateCallback(CreateFolderFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(final Bundle data) {
        CreateFolderFragment.trackCreateFolder(owner);

        owner.finishDialog();
        // The folder entity is optional in the response; a missing key or a null value skips
        // navigation.
        if (data.containsKey(StorageService.bundleFolderEntityResponse)) {
            FolderEntity folderEntity = (FolderEntity) data.getSerializable(
                    StorageService.bundleFolderEntityResponse);
            if (folderEntity != null) {
                HomeBus.navigateToStorage(folderEntity);
            }
        }

        if (owner.progressDialog != null) {
            owner.progressDialog.dismiss();
        }
    }

    @Override
    public void onFailure(final int errorCode, String message) {
        // When offline, no toast is shown here, but the name dialog is still shown again below.
        if (NetworkExecutor.isNetworkAvailable(owner.activity)) {
            int errorMessageId;
            // A duplicate-name error gets its own message; every other code falls back to a
            // generic try-again message.
            if (errorCode == ErrorEnum.FolderAlreadyExists.getErrorCode()) {
                errorMessageId = R.string.new_content_folder_already_exists;
            } else {
                errorMessageId = R.string.general_error_message_try_again_later;
            }

            Toast toast = Toast.makeText(owner.activity, errorMessageId, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 0, owner.activity.getResources().getDimensionPixelSize(
                    R.dimen.toast_top_offset));
            toast.show();
        }

        if (owner.progressDialog != null) {
            owner.progressDialog.dismiss();
        }

        // show the dialog again so that user can try again
        if (owner.dialog != null) {
            // dialog is null after onAttach has restored the progress dialog for a new activity,
            // and in that case a fresh dialog is built.
            owner.dialog.show();
        } else {
            owner.showNameDialog();
        }
    }
}
