/*
 * TextWatcher that ignores the before and during callbacks and, after every change, hands the
 * whole current text to the owning fragment's static setConfirmEnabled.
 */
package app.ui.newcontent.dialog;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables the dialog's Create button only while the typed folder name is valid.
 */
public class NameTextWatcher implements TextWatcher {

    public final CreateFolderFragment owner;

    public NameTextWatcher(CreateFolderFragment owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This also runs for text set from code, not only for typing, so a preset name updates the
        // button too.
        CreateFolderFragment.setConfirmEnabled(owner, s.toString());
    }
}
