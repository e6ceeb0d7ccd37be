/*
 * Negative-button handler for the delete confirmation dialog; it keeps no state and its click does
 * nothing, so No simply closes the dialog.
 */
package app.viewer.comments;

import android.content.DialogInterface;

public class CancelDeleteClickListener implements DialogInterface.OnClickListener {

    public CancelDeleteClickListener(DeleteMenuItemClickListener deleteMenuItemClickListener) {

    }

    @Override public void onClick(DialogInterface dialog, int which) {
    }

}
