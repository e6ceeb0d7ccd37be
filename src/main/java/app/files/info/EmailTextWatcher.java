/*
 * Checks the invite button again after every edit by calling the dialog's static
 * updateInviteButton; the before and during callbacks are left empty.
 */
package app.files.info;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables the dialog's Invite button only while the field holds a valid e-mail address.
 */
public class EmailTextWatcher implements TextWatcher {

    public final InviteToProjectDialog fragment;

    public EmailTextWatcher(InviteToProjectDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Skips the update while the fragment has no dialog, for example before the dialog is
        // created.
        if (fragment.getDialog() != null) {
            InviteToProjectDialog.updateInviteButton(fragment);
        }
    }
}
