/*
 * View click listener that shows everything with the ViewerMenu type, so BaseMenuActions sends the
 * contextual-menu show-all analytics event, not the action-menu one.
 */
package contextmenu;

import android.view.View;

public class ViewerMenuClickListener implements View.OnClickListener {
    public final ContextualMenu.ContextualMenuCallbacks callback;

    public ViewerMenuClickListener(ContextualMenuView contextualMenuView, ContextualMenu.ContextualMenuCallbacks callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.showAllInMenu(ContextualMenu.MenuType.ViewerMenu);
    }
}
