/*
 * Base dialog for writing a comment. It inflates one shared layout and fills in the title, hint
 * and post-button text from resource ids that subclasses supply. The post button stays enabled
 * only while the sanitized input holds non-blank text. Tapping post sets postRequested, sends the
 * subclass's intent with a CommentPostCallback that reports back through onPostResult, calls
 * onPostSubmitted and dismisses. Any dismissal not caused by post ends in onCancelled. File and
 * version ids are read from the arguments in onViewCreated, which throws when no arguments were
 * set.
 */
package app.viewer.comments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v4.app.DialogFragment;

import com.evrinex.bim360team.R;

import app.account.AppHelper;
import app.analytics.TextSanitizer;

public abstract class BaseCommentDialogFragment extends DialogFragment {

	public EditText inputField;
	public String fileId;
	public String versionId;
	public String text;
	public boolean postRequested = false;
	public TextView postButton;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The style must be set before super builds the dialog, or the CustomDialog theme would
		// not apply to it.
		setStyle(0, R.style.CustomDialog);
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		getDialog().setTitle(getTitleResId());

		final View rootView = inflater.inflate(R.layout.fragment_dialog_viewer_comment, container);

		final View cancelButton = rootView.findViewById(R.id.fragment_dialog_viewer_comment_cancel);
		if (cancelButton != null) {
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getDialog().dismiss();
				}
			});
		}

		postButton = (TextView) rootView.findViewById(R.id.fragment_dialog_viewer_comment_post);
		postButton.setText(getPostButtonResId());

		if (postButton != null) {
			postButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Set before the dismiss below, so onDismiss does not treat this close as a
					// cancel.
					postRequested = true;
					AppHelper.sendWithCallback(getActivity(), getPostIntent(), new CommentPostCallback(BaseCommentDialogFragment.this));
					onPostSubmitted();
					getDialog().dismiss();
				}
			});
		}

		inputField = (EditText) rootView.findViewById(R.id.fragment_dialog_viewer_comment_input);
		inputField.setHint(getHintResId());
		inputField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				final boolean isEnabled;

				if (inputField != null) {
					// The sanitized text is kept in the text field for subclasses to post. Input
					// of only spaces, such as "   ", trims to empty and leaves the post button
					// disabled.
					text = TextSanitizer.sanitize(inputField.getText().toString());
					isEnabled = !text.isEmpty() && !text.trim().isEmpty();
				} else {
					isEnabled = false;
				}

				if (postButton != null) {
					postButton.setEnabled(isEnabled);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		return rootView;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (!postRequested) {
			onCancelled();
		}
	}

	public abstract void onPostResult(boolean success);

	public abstract void onCancelled();

	public abstract void onPostSubmitted();

	public abstract Intent getPostIntent();

	public abstract int getPostButtonResId();

	public abstract int getHintResId();

	public abstract int getTitleResId();

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Shows the keyboard as soon as the dialog opens and resizes the window so the input stays
		// above it.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		final Bundle args = getArguments();
		if (args != null) {
			// A missing key leaves the matching id null rather than failing.
			fileId = args.containsKey("ARGS_FILE_ID") ? args.getString("ARGS_FILE_ID") : null;
			versionId = args.containsKey("ARGS_VERSION_ID") ? args.getString("ARGS_VERSION_ID") : null;
		} else {
			throw new IllegalArgumentException("You must instantiate this fragment using newInstance");
		}
	}
}
