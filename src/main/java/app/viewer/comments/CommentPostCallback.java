/*
 * Forwards the outcome of a comment post to the dialog that sent it: onPostResult(false) on
 * failure and onPostResult(true) on success. The status code, error message and result bundle are
 * not passed on.
 */
package app.viewer.comments;

import android.os.Bundle;

import app.service.ResultCallback;

public class CommentPostCallback implements ResultCallback {

	public final BaseCommentDialogFragment fragment;

	public CommentPostCallback(final BaseCommentDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onFailure(int statusCode, String errorMessage) {
		fragment.onPostResult(false);
	}

	@Override
	public void onSuccess(Bundle result) {
		fragment.onPostResult(true);
	}

}
