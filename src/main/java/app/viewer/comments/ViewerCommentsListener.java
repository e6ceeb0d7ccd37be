/*
 * Callbacks CommentsFragment implements to switch single-comment footers and refresh its list.
 */
package app.viewer.comments;

public interface ViewerCommentsListener {
	void setSingleMode(boolean single);

	void refreshList();
}
