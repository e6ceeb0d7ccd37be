/*
 * Handles the result of an authentication refresh for one comment's attachment. On success it
 * starts loading the attachment image into the given view holder. On a failure that carries a
 * result bundle, it resets the attachment image view instead. The adapter, holder and comment are
 * fixed when the callback is built, and each callback reads them.
 */
package app.viewer.comments;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evrinex.sdk.model.entities.file_comments.FileCommentEntity;

import java.lang.ref.WeakReference;

import app.fileui.ImageViewLoader;
import app.service.ErrorResultCallback;

public class AttachmentAuthCallback implements ErrorResultCallback{

	public final FileCommentEntity comment;
	public final CommentViewHolder holder;
	public final CommentListAdapter loader;

	public AttachmentAuthCallback(final CommentListAdapter loader, final CommentViewHolder holder, FileCommentEntity comment) {
		this.loader = loader;
		this.holder = holder;
		this.comment = comment;
	}

	@Override
	public void onFailure(int statusCode, String errorMessage) {
		final String tag = loader.tag;
		final String message = "Error while refreshing OAuth2 token: " + errorMessage;
	}

	@Override
	public void onSuccess(Bundle result) {
		// The image and progress views go in weak references, so a pending load does not keep the
		// holder's views from being collected.
		ImageViewLoader.loadImageSimple(comment.getAttachment().url, comment.getAuthTypeEnum(), new WeakReference<ImageView>(holder.attachmentImage), null, 0, new WeakReference<View>(holder.attachmentProgress));
	}

	@Override
	public void onFailureWithResult(int statusCode, String errorMessage, Bundle result) {
		final String tag = loader.tag;
		final String message = "OAuth2 Refresh Failed: " + result;
		// Passes View.GONE as the visibility for the attachment image, and passes the attachment
		// progress view along with it.
		ImageViewLoader.resetImageView(new WeakReference<ImageView>(holder.attachmentImage), View.GONE, null, new WeakReference<View>(holder.attachmentProgress));
	}
}
