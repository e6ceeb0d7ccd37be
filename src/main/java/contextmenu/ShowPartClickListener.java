/*
 * Menu-item click listener that passes a selection model and a part id, both fixed at
 * construction, to showPart on the callbacks.
 */
package contextmenu;

import android.view.MenuItem;

import app.sheet.selection.SelectionModel;

public class ShowPartClickListener implements MenuItem.OnMenuItemClickListener{
    public final ContextualMenu.ContextualMenuCallbacks callback;
    public final SelectionModel part;
    public final long partId;

    public ShowPartClickListener(ContextualMenu contextualMenu, ContextualMenu.ContextualMenuCallbacks callback, SelectionModel part, long partId) {
        this.callback = callback;
        this.part = part;
        this.partId = partId;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        callback.showPart(part, partId);
        // Returning false does not consume the click, so default menu handling may still run.
        return false;
    }
}
