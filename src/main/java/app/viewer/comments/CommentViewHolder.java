/*
 * Holds the views of one comment row, so the list adapter can bind data without searching the
 * layout again. The constructor looks up each view once by id inside the row's root view. The
 * views form groups: the card with avatar, name, date, message, pin and progress bar; the item
 * menu; the reply buttons; a post-failed panel with retry and cancel; a replies counter and
 * replies container; a bottom margin; and an attachment image with its own progress view.
 * findViewById returns null for an id missing from the inflated layout, so any field can be null
 * for a row layout that lacks that view.
 */
package app.viewer.comments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrinex.a360.utils.RoundedAvatarImage;
import com.evrinex.bim360team.R;
import com.evrinex.sdk.view.components.TextViewNovaSpan;

public class CommentViewHolder extends RecyclerView.ViewHolder {

	public View root;
	public View cardContent;
	public LinearLayout cardLayout;
	public ImageView menuButton;
	public View menuStub;
	public RoundedAvatarImage avatar;
	public TextView nameText;
	public TextView dateText;
	public TextViewNovaSpan messageText;
	public TextView pinText;
	public View progressBar;

	public View buttonsSeparator;
	public View buttonsContainer;
	public View replyButton;

	public View postFailedDialog;
	public TextView postFailedMessage;
	public View postFailedRetry;
	public View postFailedCancel;

	public LinearLayout repliesCounter;
	public TextView repliesNumber;
	public TextView repliesText;
	public LinearLayout repliesContainer;

	public View bottomMargin;

	public View attachmentContainer;
	/**
	 * Read by AttachmentAuthCallback, together with attachmentProgress, to load or reset a
	 * comment's attached image.
	 */
	public ImageView attachmentImage;
	public View attachmentProgress;

	public CommentViewHolder(final View root) {
		// The root goes to super so RecyclerView tracks this holder by the same view kept in root.
		super(root);
		this.root = root;
		// Each cast fixes which widget type the layout must use for that id; a different type
		// throws ClassCastException here.
		this.cardLayout = (LinearLayout) root.findViewById(R.id.viewer_comment_card);
		this.cardContent = root.findViewById(R.id.viewer_comment_card_content);
		this.avatar = (RoundedAvatarImage) root.findViewById(R.id.viewer_comment_avatar);
		this.nameText = (TextView) root.findViewById(R.id.viewer_comment_name);
		this.dateText = (TextView) root.findViewById(R.id.viewer_comment_date);
		this.messageText = (TextViewNovaSpan) root.findViewById(R.id.viewer_comment_message);
		this.pinText = (TextView) root.findViewById(R.id.viewer_comment_pin);
		this.progressBar = root.findViewById(R.id.viewer_comment_progressbar);

		this.menuButton = (ImageView) root.findViewById(R.id.item_menu_button);
		this.menuStub = root.findViewById(R.id.stub_view_for_menu);

		this.buttonsSeparator = root.findViewById(R.id.viewer_comment_buttons_container_separator);

		this.buttonsContainer = root.findViewById(R.id.viewer_comment_buttons_container);
		this.replyButton = root.findViewById(R.id.viewer_comment_button_reply);

		this.postFailedDialog = root.findViewById(R.id.viewer_comment_comment_post_failed_dialog);
		this.postFailedMessage = (TextView) root.findViewById(R.id.viewer_comment_comment_post_failed_dialog_message);
		this.postFailedRetry = root.findViewById(R.id.viewer_comment_comment_post_failed_dialog_retry);
		this.postFailedCancel = root.findViewById(R.id.viewer_comment_comment_post_failed_dialog_cancel);

		this.repliesCounter = (LinearLayout) root.findViewById(R.id.viewer_comment_replies_counter_container);
		this.repliesNumber = (TextView) root.findViewById(R.id.viewer_comment_replies_counter_number);
		this.repliesText = (TextView) root.findViewById(R.id.viewer_comment_replies_counter_text);
		this.repliesContainer = (LinearLayout) root.findViewById(R.id.viewer_comment_replies_container);

		this.bottomMargin = root.findViewById(R.id.viewer_comment_bottom_margin_view);

		this.attachmentContainer = root.findViewById(R.id.comment_attachment_container);
		this.attachmentImage = (ImageView) root.findViewById(R.id.comment_attachment_image_view);
		this.attachmentProgress = root.findViewById(R.id.comment_attachment_progress_bar);
	}
}
