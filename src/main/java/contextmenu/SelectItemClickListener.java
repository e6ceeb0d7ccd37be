/*
 * View click listener that passes the selection model given at construction to selectItem on the
 * callbacks on each click.
 */
package contextmenu;

import android.view.View;

import app.sheet.selection.SelectionModel;

public class SelectItemClickListener implements View.OnClickListener {
    public final ContextualMenu.ContextualMenuCallbacks callback;
    public final SelectionModel item;

    public SelectItemClickListener(ContextualMenuView contextualMenuView, ContextualMenu.ContextualMenuCallbacks callback, SelectionModel item) {
        this.callback = callback;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        callback.selectItem(item);
    }
}
