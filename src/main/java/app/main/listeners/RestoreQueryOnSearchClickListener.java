/*
 * Puts the activity's stored searchQuery back into its search view on click, reading both fields
 * from the activity at click time.
 */
package app.main.listeners;

import android.view.View;

import com.evrinex.a360.ui.activities.main.SearchStorageActivity;

public class RestoreQueryOnSearchClickListener implements View.OnClickListener {
    public final SearchStorageActivity activity;

    public RestoreQueryOnSearchClickListener(SearchStorageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Restores the stored query text. Passing false means it is not submitted again.
        activity.searchView.setQuery(activity.searchQuery, false);
    }
}
