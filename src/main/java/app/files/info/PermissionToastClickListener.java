/*
 * Shows a long toast with the downloading permissions message whenever the view it is attached to
 * is clicked.
 */
package app.files.info;

import android.view.View;
import android.widget.Toast;

import com.evrinex.bim360team.R;

public class PermissionToastClickListener implements View.OnClickListener {
    public final InfoPanelFragment fragment;

    public PermissionToastClickListener(final InfoPanelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        Toast.makeText(fragment.getActivity(), R.string.info_panel_downloading_file_permissions, Toast.LENGTH_LONG).show();
    }
}
