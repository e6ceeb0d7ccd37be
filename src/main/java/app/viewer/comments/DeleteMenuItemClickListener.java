/*
 * Handles the Delete menu item by showing a yes/no confirmation dialog, with Yes wired to
 * ConfirmDeleteClickListener and No to CancelDeleteClickListener. Blocked comments, such as one
 * whose delete is already running, get no dialog.
 */
package app.viewer.comments;

import android.view.MenuItem;

import com.evrinex.bim360team.R;

public class DeleteMenuItemClickListener implements MenuItem.OnMenuItemClickListener {

    public final CommentMenuClickListener menuClickListener;

    public DeleteMenuItemClickListener(CommentMenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    @Override public boolean onMenuItemClick(MenuItem item) {
        if (!menuClickListener.comment.isBlocked) {
            android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(menuClickListener.adapter.context);
            dialog.setMessage(R.string.comments_delete_comment_message);
            dialog.setPositiveButton(R.string.yes, new ConfirmDeleteClickListener(this));
            dialog.setNegativeButton(R.string.no, new CancelDeleteClickListener(this));
            dialog.show();
        }
        // Returns true to mark the click as consumed, even when no dialog is shown.
        return true;
    }
}
