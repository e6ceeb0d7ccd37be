package contextmenu;

import android.view.View;

public class IsolateMenuClickListener implements View.OnClickListener {
    public final ContextualMenu.ContextualMenuCallbacks callback;

    public IsolateMenuClickListener(ContextualMenuView contextualMenuView, ContextualMenu.ContextualMenuCallbacks callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        // Acts on the current selection through isolateSelection, not on a single entity id.
        callback.isolateSelection();
    }
}
