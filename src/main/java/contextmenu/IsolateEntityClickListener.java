/*
 * Menu-item click listener that isolates one entity by passing the stored id to isolateEntity on
 * the callbacks; no entity object is kept.
 */
package contextmenu;

import android.view.MenuItem;

public class IsolateEntityClickListener implements MenuItem.OnMenuItemClickListener{
    public final ContextualMenu.ContextualMenuCallbacks callback;
    public final long entityId;

    public IsolateEntityClickListener(ContextualMenu contextualMenu, ContextualMenu.ContextualMenuCallbacks callback, long entityId) {
        this.callback = callback;
        this.entityId = entityId;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        callback.isolateEntity(entityId);
        // False leaves the click unconsumed for any further handling.
        return false;
    }
}
