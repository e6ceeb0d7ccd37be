/*
 * Keyboard submit handler for the folder-name field: an Enter key-down or the IME Done action
 * starts folder creation when the name is valid.
 */
package app.ui.newcontent.dialog;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.analytics.TextHelper;

public class EditorActionListener implements TextView.OnEditorActionListener {

    public final CreateFolderFragment owner;
    public final EditText editText;

    public EditorActionListener(CreateFolderFragment owner, EditText editText) {
        this.owner = owner;
        this.editText = editText;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // event is null for IME actions such as Done, so it is checked before its key code is
        // read. Only ACTION_DOWN counts, so one Enter press does not submit a second time on its
        // up event.
        boolean enterKey = (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event
                .getAction() == KeyEvent.ACTION_DOWN);

        if (enterKey || actionId == EditorInfo.IME_ACTION_DONE) {
            final String nameFolder = editText.getText().toString();

            // An invalid name returns false and leaves the event to default handling. The raw text
            // is validated here, then normalized and trimmed before sending, in the same way as
            // the Create button.
            if (CreateFolderFragment.checkName(owner, nameFolder)) {
                CreateFolderFragment.createFolder(owner, TextHelper.normalize(editText).trim());
                return true;
            }
        }
        return false;
    }
}
