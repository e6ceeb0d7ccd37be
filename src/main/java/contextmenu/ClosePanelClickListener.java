/*
 * View click listener that closes the contextual menu through hideMenu(true), which passes true to
 * the floating menu's close call.
 */
package contextmenu;

import android.view.View;

public class ClosePanelClickListener implements View.OnClickListener {
    public final ContextualMenuView menu;

    public ClosePanelClickListener(ContextualMenuView contextualMenuView) {
        this.menu = contextualMenuView;
    }

    @Override
    public void onClick(View v) {
        menu.hideMenu(true);
    }
}
