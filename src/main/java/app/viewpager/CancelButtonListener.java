/*
 * Handles the negative button of an HttpAuthDialog by calling the owner's cancel target; the
 * target is read at click time, so it may be assigned after the dialog is built.
 */
package app.viewpager;

import android.content.DialogInterface;

public class CancelButtonListener implements DialogInterface.OnClickListener {

    public final HttpAuthDialog owner;

    public CancelButtonListener(HttpAuthDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        if (owner.cancelTarget != null) {
            owner.cancelTarget.cancel();
        }
    }

}
