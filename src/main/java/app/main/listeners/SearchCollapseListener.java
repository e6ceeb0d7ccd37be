/*
 * Finishes the search activity when its menu item's action view collapses. Both callbacks return
 * false, which Android's OnActionExpandListener treats as suppressing the expand or collapse
 * itself.
 */
package app.main.listeners;

import android.view.MenuItem;

import com.evrinex.a360.ui.activities.main.SearchStorageActivity;

public class SearchCollapseListener implements MenuItem.OnActionExpandListener {
    public final SearchStorageActivity activity;

    public SearchCollapseListener(SearchStorageActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return false;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        activity.finish();
        return false;
    }
}
