/*
 * Decides what tapping the info panel's public link control does. With no network it only shows a
 * no connection toast. A folder, or a file whose project does not allow sharing, gets a toast that
 * explains why sharing is off. Otherwise it records that the dialog was opened and shows the
 * public link dialog for the file.
 */
package app.files.info;

import android.view.View;
import android.widget.Toast;

import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.FileEntity;

import app.prefs.util.config.NetworkExecutor;

public class PublicLinkClickListener implements View.OnClickListener {

    public PublicLinkClickListener(final InfoPanelFragment fragment, final boolean isFile) {
        this.fragment = fragment;
        this.isFile = isFile;
    }

    @Override
    public void onClick(final View view) {
        if(NetworkExecutor.isNetworkAvailable(fragment.getActivity())) {
            if (!isFile) {
                InfoPanelFragment.showToast(fragment, R.string.team_admin_share_button_disabled_message);
            } else if (!fragment.shareFileAllowedInProject) {
                InfoPanelFragment.showToast(fragment, R.string.project_admin_share_button_disabled_message);
            } else {
                // Checking for the tagged fragment first keeps a second tap from stacking another
                // dialog while one is already showing.
                if (fragment.getActivity().getSupportFragmentManager().findFragmentByTag("publicLinkDialog") == null) {
                    PublicLinkDialog.trackOpened(fragment.getActivity(), fragment.getString(R.string.analytics_value_source_info));
                    PublicLinkDialog.newInstance((FileEntity) fragment.storageEntity).show(fragment.getActivity().getSupportFragmentManager(), "publicLinkDialog");
                }
            }
        }else{
            // The activity can be gone when the click arrives, so the toast is skipped in that
            // case.
            if(fragment.getActivity() != null) {
                Toast.makeText(fragment.getActivity(), R.string.action_button_error_no_connection, Toast.LENGTH_LONG).show();
            }
        }
    }

    public final boolean isFile;
    public final InfoPanelFragment fragment;
}
