/*
 * Finishes the search activity when the watched view loses focus while searchQuery is null.
 * Gaining focus, or losing it once a query is set, leaves the activity open.
 */
package app.main.listeners;

import android.view.View;

import com.evrinex.a360.ui.activities.main.SearchStorageActivity;

public class SearchFocusListener implements View.OnFocusChangeListener {

    public final SearchStorageActivity activity;

    public SearchFocusListener(SearchStorageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus && activity.searchQuery == null)
            activity.finish();
    }
}
