/*
 * Focus listener on the folder-name field. When the field gains focus, it asks the name dialog's
 * window to keep the soft keyboard visible. Losing focus changes nothing, and nothing happens
 * before the dialog or its window exists.
 */
package app.ui.newcontent.dialog;

import android.view.View;
import android.view.WindowManager;

public class DialogFocusListener implements View.OnFocusChangeListener {

    public final CreateFolderFragment owner;

    public DialogFocusListener(CreateFolderFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && owner.dialog != null && owner.dialog.getWindow() != null) {
            owner.dialog.getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

}
