package contextmenu;

import android.view.View;

public class HideMenuClickListener implements View.OnClickListener {
    public final ContextualMenu.ContextualMenuCallbacks callback;

    public HideMenuClickListener(ContextualMenuView contextualMenuView, ContextualMenu.ContextualMenuCallbacks callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        // Acts on the current selection through hideSelection, not on a single entity id.
        callback.hideSelection();
    }
}
