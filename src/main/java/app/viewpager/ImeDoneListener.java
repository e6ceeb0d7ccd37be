/*
 * Lets the Done key on the password field's keyboard submit the HttpAuthDialog exactly as a tap on
 * its positive button would.
 */
package app.viewpager;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public class ImeDoneListener implements TextView.OnEditorActionListener {

    public final HttpAuthDialog owner;

    public ImeDoneListener(HttpAuthDialog owner) {
        this.owner = owner;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes the Done action; any other action returns false so the field's
        // default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Action is "done", submit the dialog
            owner.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            return true;
        }
        return false;
    }
}
