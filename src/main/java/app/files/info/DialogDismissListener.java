/*
 * Runs when the invite dialog closes: it toggles the soft keyboard through the activity's input
 * method service, using the window token of the dialog's content view.
 */
package app.files.info;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

public class DialogDismissListener implements DialogInterface.OnDismissListener {
	public final InviteToProjectDialog fragment;

	public DialogDismissListener(InviteToProjectDialog fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The activity is set in onAttach and the content view in onCreateDialog; if either is
		// still null, dismissing leaves the keyboard alone.
		if (fragment.contentView != null && fragment.activity != null) {
			InputMethodManager imm = (InputMethodManager) fragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInputFromWindow(fragment.contentView.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
		}

	}
}
