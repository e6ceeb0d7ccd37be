/*
 * When the invite dialog appears, sets the Invite button's enabled state from the current email
 * text, then moves focus to the email field when it exists.
 */
package app.files.info;

import android.content.DialogInterface;

public class DialogShowListener implements DialogInterface.OnShowListener {
	public final InviteToProjectDialog fragment;

	public DialogShowListener(InviteToProjectDialog fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		InviteToProjectDialog.updateInviteButton(this.fragment);

		if (this.fragment.emailField != null) {
			this.fragment.emailField.requestFocus();
		}

	}
}
