/*
 * Asks the user to confirm deleting the info panel's current item, then closes the panel, logs an
 * analytics event and hands a delete intent to the storage actions service. All work happens
 * inside the dialog's positive-button handler, so nothing changes if the user picks No. The flags
 * sent with the delete request come from the fragment's tab and the entity itself, while the
 * isFile flag given to the constructor only picks the file or folder analytics value.
 */
package app.files.info;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.evrinex.a360.ui.activities.main.MainPageActivity;
import com.evrinex.bim360team.R;
import com.evrinex.sdk.controller.service.content.StorageActions.StorageActionsService;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.StorageEntity;

import java.util.HashMap;
import java.util.Map;

import app.fileactions.DeleteContentCallback;
import app.home.ui.HomeBus;
import app.download.analytics.Analytics;
import app.account.AppHelper;

public class DeleteFileClickListener implements View.OnClickListener {
    public final boolean isFile;
    public final InfoPanelFragment fragment;

    public DeleteFileClickListener(final InfoPanelFragment fragment, final boolean isFile) {
        this.fragment = fragment;
        this.isFile = isFile;
    }

    @Override
    public void onClick(final View view) {
        // Build and show a popup to confirm the action.
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(fragment.getActivity());
        // The name is taken from getLimitedLengthFileName, so a very long name is capped in the
        // confirmation text.
        final String deleteItemMessage = fragment.getString(R.string.delete_content_storage_confirm_delete_item, fragment.storageEntity.getLimitedLengthFileName());
        builder.setMessage(deleteItemMessage);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The panel is closed through the bus before the delete starts, so it is never
                // left showing an item that is being removed.
                HomeBus.bus.post(new HomeBus.BusEvent.InfoPanelEvent(HomeBus.BusEvent.InfoPanelEvent.InfoPanelAction.CloseInfoPanel));
                final Context context = fragment.getActivity();
                final String analyticsEventName = context.getString(R.string.analytics_event_name_file_action_delete);
                // The analytics type follows the isFile flag passed in by the caller, not the
                // entity's stored type.
                final String analyticsValueFileOrFoler = context.getString(isFile ? R.string.analytics_value_type_file : R.string.analytics_value_type_folder);
                final Map<String, String> analyticsEventPayload = new HashMap<>();
                analyticsEventPayload.put(context.getString(R.string.analytics_key_source), context.getString(R.string.analytics_value_source_info));
                analyticsEventPayload.put(context.getString(R.string.analytics_key_type), analyticsValueFileOrFoler);
                Analytics.dispatchEvent(context, Analytics.Severity.INFO, analyticsEventName, false, analyticsEventPayload);
                // Both the Offline and Recent tabs count as offline here, and the same flag goes
                // to both the delete intent and the callback.
                boolean isInOfflineTab = fragment.navigationTab == MainPageActivity.NavigationTab.Offline || fragment.navigationTab == MainPageActivity.NavigationTab.Recent;
                final boolean isStorageFile = fragment.storageEntity.type.intValue() == StorageEntity.STORAGE_TYPE_FILE;
                // The cast to FileEntity runs only when isStorageFile is true, because && stops at
                // a false left side, so a folder never reaches the cast and is never treated as on
                // the device.
                final boolean isOnDevice = isStorageFile && ((FileEntity) fragment.storageEntity).isReadyForOffline;
                // The delete result is passed to a DeleteContentCallback, which receives the three
                // flags and wraps a FileActionCallback for this fragment.
                AppHelper.sendWithCallback(fragment.getActivity(), StorageActionsService.createDeleteIntent(fragment.getActivity(), fragment.storageEntity, isInOfflineTab), new DeleteContentCallback(new FileActionCallback(fragment), fragment.getActivity(), isStorageFile, isInOfflineTab, isOnDevice));
            }
        });
        // A null listener means No only dismisses the dialog.
        builder.setNegativeButton(R.string.no, null);
        builder.show();
    }
}
