/*
 * Menu-item click listener that asks the callbacks to show everything, tagged as ActionsMenu so
 * BaseMenuActions reports the action-menu analytics event.
 */
package contextmenu;

import android.view.MenuItem;

public class ShowAllClickListener implements MenuItem.OnMenuItemClickListener{
    public final ContextualMenu.ContextualMenuCallbacks callback;

    public ShowAllClickListener(ContextualMenu contextualMenu, ContextualMenu.ContextualMenuCallbacks callback) {
        this.callback = callback;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        callback.showAllInMenu(ContextualMenu.MenuType.ActionsMenu);
        // False leaves the click unconsumed.
        return false;
    }
}
