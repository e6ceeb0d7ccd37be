/*
 * Positive-button handler of the delete dialog. It first collapses an expanded list, so only one
 * copy of the comment remains, then starts the adapter's delete for the menu's comment.
 */
package app.viewer.comments;

import android.content.DialogInterface;

public class ConfirmDeleteClickListener implements DialogInterface.OnClickListener {

    public final DeleteMenuItemClickListener deleteListener;

    public ConfirmDeleteClickListener(DeleteMenuItemClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        if (deleteListener.menuClickListener.adapter.isExpanded) {
            deleteListener.menuClickListener.adapter.reapplyExpansion();
        }
        deleteListener.menuClickListener.adapter.deleteComment(deleteListener.menuClickListener.comment);
    }
}
