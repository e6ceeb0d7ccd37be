package app.viewer.comments;

import android.view.MenuItem;

import com.evrinex.bim360team.R;

/**
 * Asks for confirmation before deleting. A blocked comment is already being deleted, so it gets no
 * dialog.
 */
public class DeleteMenuItemClickListener implements MenuItem.OnMenuItemClickListener {

    public final CommentMenuClickListener menuClickListener;

    public DeleteMenuItemClickListener(CommentMenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    @Override public boolean onMenuItemClick(MenuItem item) {
        if (!menuClickListener.comment.isBlocked) {
            c.b.g.a.k_2.a dialog = new c.b.g.a.k_2.a(menuClickListener.adapter.context);
            dialog.a(R.string.comments_delete_comment_message);
            dialog.b(R.string.yes, new ConfirmDeleteClickListener(this));
            dialog.a(R.string.no, new CancelDeleteClickListener(this));
            dialog.b();
        }
        // The click is consumed whether or not the dialog is shown.
        return true;
    }
}
