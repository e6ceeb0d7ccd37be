package app.main.listeners;

import android.view.View;

import com.evrinex.a360.ui.activities.main.MainPageActivity;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

/**
 * Keeps the main page activity for menu callbacks: the overlay behind the expanded actions menu
 * is shown while it is open.
 */
public class MenuListener implements FloatingActionsMenu.OnFloatingActionsMenuUpdateListener {
    public final MainPageActivity activity;

    public MenuListener(MainPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMenuExpanded() {
        activity.actionsMenuOverlay.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMenuCollapsed() {
        activity.actionsMenuOverlay.setVisibility(View.GONE);
    }
}
