/*
 * Opens a popup menu anchored on the row's menu stub. When the comment can be deleted, it adds a
 * Delete item with id 0 whose click goes to DeleteMenuItemClickListener. That listener reaches the
 * adapter and the comment through this object's final fields.
 */
package app.viewer.comments;

import android.view.View;

import android.support.v7.widget.PopupMenu;

import com.evrinex.sdk.model.entities.file_comments.FileCommentEntity;

public class CommentMenuClickListener implements View.OnClickListener {
    public final CommentListAdapter adapter;
    public final CommentViewHolder holder;
    public final FileCommentEntity comment;

    public CommentMenuClickListener(CommentListAdapter adapter, CommentViewHolder holder, FileCommentEntity comment) {
        this.adapter = adapter;
        this.holder = holder;
        this.comment = comment;
    }

    @Override public void onClick(View v) {
        final PopupMenu popupMenu = new PopupMenu(adapter.context, holder.menuStub);

        if (comment.canDelete()) {
            popupMenu.getMenu().add(0, 0, 0, adapter.context.getResources().getString(CommentListAdapter.CommentAction.Delete.labelResId));
            popupMenu.getMenu().findItem(0).setOnMenuItemClickListener(new DeleteMenuItemClickListener(this));
        }

        popupMenu.show();
    }
}
