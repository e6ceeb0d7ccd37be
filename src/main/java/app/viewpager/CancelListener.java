/*
 * Handles a cancel of an HttpAuthDialog, such as the back key, by calling the owner's cancel
 * target when one is set at that moment.
 */
package app.viewpager;

import android.content.DialogInterface;

public class CancelListener implements DialogInterface.OnCancelListener {

    public final HttpAuthDialog owner;

    public CancelListener(HttpAuthDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (owner.cancelTarget != null) {
            owner.cancelTarget.cancel();
        }
    }

}
