/*
 * On click, asks the info panel fragment for a download URL for the file and then shows the
 * download progress dialog, both using the fragment's context.
 */
package app.files.info;

import android.view.View;

import com.evrinex.sdk.model.entities.FileEntity;

public class ShowFileClickListener implements View.OnClickListener {
    public final FileEntity file;
    public final InfoPanelFragment fragment;

    public ShowFileClickListener(final InfoPanelFragment fragment, final FileEntity file) {
        this.fragment = fragment;
        this.file = file;
    }

    @Override
    public void onClick(final View view) {
        InfoPanelFragment.requestDownloadUrlFor(fragment, fragment.getContext(), file);
        fragment.showDownloadProgressDialog(fragment.getContext());
    }
}
