/*
 * Dialog for replying to a comment. It posts through FileCommentsService and reports posted,
 * cancelled, success and failure on CommentsBus. getPostIntent reads the parent id from the
 * arguments, and onPostResult reuses it.
 */
package app.viewer.comments;

import android.content.Intent;

import com.evrinex.bim360team.R;
import com.evrinex.sdk.controller.service.content.comments.FileCommentsService;
import app.bus.CommentsBus;
import app.bus.CommentsBus.CommentEvent;

public class NewReplyFragment extends BaseCommentDialogFragment {

	public String parentId;

	//-----------------------------
	// Helpers
	//-----------------------------

	@Override
	public void onPostResult(boolean success) {
		// The success event carries parentId, which CommentsFragment uses as the _id to re-read
		// that comment. It is null if getPostIntent never ran or the key was missing.
		if (success) {
			//the post was successful, listeners get the parent comment id
			String id = parentId;
			CommentsBus.instance.post(new CommentEvent.ReplyCreationSuccessEvent(CommentEvent.ReplyCreationSuccessEvent.Action.ReplyCreationSuccess, id));
		} else {
			CommentsBus.instance.post(new CommentEvent.ReplyCreationFailureEvent(CommentEvent.ReplyCreationFailureEvent.Action.ReplyCreationFailure));
		}
	}

	/**
	 * Create the Intent to post and return it.
	 */
	@Override
	public Intent getPostIntent() {
		// Missing arguments or a missing key leave parentId at its previous value, which is null
		// by default.
		if (getArguments() != null && getArguments().containsKey("ARGS_PARENT_ID")) {
			parentId = getArguments().getString("ARGS_PARENT_ID");
		}
		return FileCommentsService.createReplyIntent(getActivity(), fileId, versionId, text, parentId);
	}

	@Override
	public void onCancelled() {
		CommentsBus.instance.post(new CommentEvent.ReplyEvent(CommentEvent.ReplyEvent.Action.ReplyCreationCanceled));
	}

	/**
	 * The reply is being posted
	 */
	@Override
	public void onPostSubmitted() {
		CommentsBus.instance.post(new CommentEvent.ReplyEvent(CommentEvent.ReplyEvent.Action.ReplyPosted));
	}

	@Override
	public int getHintResId() {
		return R.string.viewer_comment_leave_a_reply;
	}

	@Override
	public int getTitleResId() {
		return R.string.viewer_comment_new_reply_title;
	}

	@Override
	public int getPostButtonResId() {
		return R.string.viewer_comment_reply;
	}

}
