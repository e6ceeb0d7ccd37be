/*
 * Menu-item click listener that forwards each click to addComment on the callbacks, using the
 * entity id fixed at construction.
 */
package contextmenu;

import android.view.MenuItem;

public class AddCommentClickListener implements MenuItem.OnMenuItemClickListener{
    public final ContextualMenu.ContextualMenuCallbacks callback;
    public final long entityId;

    public AddCommentClickListener(ContextualMenu contextualMenu, ContextualMenu.ContextualMenuCallbacks callback, long entityId) {
        this.callback = callback;
        this.entityId = entityId;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // The add-comment item calls addComment with the entity id.
        callback.addComment(entityId);
        // Returning false leaves the click unconsumed, so other handling of it can still run.
        return false;
    }
}
