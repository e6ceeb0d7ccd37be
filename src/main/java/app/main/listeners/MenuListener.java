package app.main.listeners;

import com.evrinex.a360.ui.activities.main.MainPageActivity;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

/**
 * Keeps the main page activity for menu callbacks.
 */
public class MenuListener implements FloatingActionsMenu.b {
    public final MainPageActivity activity;

    public MenuListener(MainPageActivity activity) {
        this.activity = activity;
    }
}
