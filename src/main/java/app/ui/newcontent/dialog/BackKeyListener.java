/*
 * Key listener for the folder-name dialog. A back key while the dialog is showing dismisses it,
 * calls finishDialog on the owning fragment and consumes the event. Other keys, or a back key with
 * no showing dialog, pass through.
 */
package app.ui.newcontent.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

public class BackKeyListener implements DialogInterface.OnKeyListener {

    public final CreateFolderFragment owner;

    public BackKeyListener(CreateFolderFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (owner.dialog != null && owner.dialog.isShowing
                ())) {
            owner.dialog.dismiss();
            owner.finishDialog();

            return true;
        }
        return false;
    }

}
