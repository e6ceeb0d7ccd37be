/*
 * Asks the user to confirm removing the external site behind the info panel item. If they agree,
 * it closes the panel, deletes the stored site record through the content resolver and shows a
 * toast saying the site was removed. Choosing No only dismisses the dialog.
 */
package app.files.info;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.evrinex.bim360team.R;
import com.evrinex.sdk.controller.ExternalStorage.ExternalStorageHelper;

import app.home.ui.HomeBus;

public class RemoveSiteClickListener implements View.OnClickListener {
    public final InfoPanelFragment fragment;

    public RemoveSiteClickListener(final InfoPanelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(fragment.getActivity());

        builder.setTitle(R.string.buzzsaw_remove_site_title);
        builder.setMessage(R.string.buzzsaw_remove_site_message);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // The panel closes before the record is deleted, so it is not left showing details
                // of a site that no longer exists.
                HomeBus.bus.post(new HomeBus.BusEvent.InfoPanelEvent(HomeBus.BusEvent.InfoPanelEvent.InfoPanelAction.CloseInfoPanel));
                // The site is identified only by the item's externalSite value.
                ExternalStorageHelper.deleteSite(fragment.getActivity().getContentResolver(), fragment.storageEntity.externalSite);
                Toast.makeText(fragment.getActivity(), R.string.buzzsaw_site_deleted, Toast.LENGTH_LONG).show();
            }
        });
        builder.setNegativeButton(R.string.no, null);
        builder.show();
    }
}
