/*
 * On click, looks up the stored external storage record for the info panel item's site and opens
 * the login screen for it, passing that record's site name and user name. Any null check on the
 * lookup result is left to ExternalStorageHelper, since the result is used directly.
 */
package app.files.info;

import android.view.View;

import com.evrinex.a360.ui.activities.Login.BuzzsawLoginActivity;
import com.evrinex.sdk.controller.ExternalStorage.ExternalStorageHelper;
import com.evrinex.sdk.model.entities.ExternalStorageEntity;

public class OpenBuzzsawLoginClickListener implements View.OnClickListener {
    public final InfoPanelFragment fragment;

    @Override
    public void onClick(final View view) {
        final ExternalStorageEntity externalStorageDetails = ExternalStorageHelper.getExternalStorageDetails(fragment.getActivity().getContentResolver(), fragment.storageEntity.externalSite);
        fragment.startActivity(BuzzsawLoginActivity.createIntent(fragment.getActivity(), null, true, externalStorageDetails.siteName, externalStorageDetails.userName));
    }

    public OpenBuzzsawLoginClickListener(final InfoPanelFragment fragment) {
        this.fragment = fragment;
    }
}
