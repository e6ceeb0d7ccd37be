/*
 * Holds one entity's id and object, both fixed at construction, for a show action started from a
 * menu item.
 */
package contextmenu;

import android.view.MenuItem;

import com.evrinex.helpers.model.entities.BaseEntity;

/**
 * Menu-item listener that passes one entity's id and entity to showEntity on the callbacks.
 */
public class ShowEntityClickListener implements MenuItem.OnMenuItemClickListener{
    public final ContextualMenu.ContextualMenuCallbacks callback;
    public final long entityId;
    /**
     * May be null; only PartVisibilityMenuActions reads it, through collectPartIds, and with null
     * it shows just the id.
     */
    public final BaseEntity entity;

    public ShowEntityClickListener(ContextualMenu contextualMenu, ContextualMenu.ContextualMenuCallbacks callback, long entityId, BaseEntity entity) {
        this.callback = callback;
        this.entityId = entityId;
        this.entity = entity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        callback.showEntity(entityId, entity);
        // False leaves the click unconsumed.
        return false;
    }
}
