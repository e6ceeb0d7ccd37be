/*
 * Negative-button handler for the folder-name dialog; it ends the flow through the owning
 * fragment's finishDialog.
 */
package app.ui.newcontent.dialog;

import android.content.DialogInterface;

public class CancelClickListener implements DialogInterface.OnClickListener {

    public final CreateFolderFragment owner;

    public CancelClickListener(CreateFolderFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.finishDialog();
    }
}
