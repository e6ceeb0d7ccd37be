/*
 * Collapses the main page activity's floating actions menu on any click, whichever view it is
 * attached to.
 */
package app.main.listeners;

import android.view.View;

import com.evrinex.a360.ui.activities.main.MainPageActivity;

public class CollapseMenuListener implements View.OnClickListener {
    public final MainPageActivity activity;

    public CollapseMenuListener(MainPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.actionsMenu.collapse();
    }
}
