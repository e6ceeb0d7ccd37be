/*
 * Lets the main page drive its drawer without depending on the view behind it;
 * NavigationMenuAdapter calls setSelectedIndex and closeMenu on each tap before forwarding the
 * click.
 */
package app.lib.main.ui.components.navigation;

import android.view.View;

import app.res.SessionManager;

/**
 * The main page's navigation menu: a drawer with the menu entries and the user and hub header.
 */
public interface NavigationMenu {

    boolean isMenuOpen();

    /** True while the menu is neither opening, closing nor dragged. */
    boolean isMenuIdle();

    void openMenu();

    void closeMenu();

    /** Highlights the entry at this position. */
    void setSelectedIndex(int selectedIndex);

    int getSelectedIndex();

    /** Called with the tapped entry's view, whose id is the entry's action id. */
    void setOnItemClickListener(View.OnClickListener listener);

    /** Shows the session's current hub in the header. */
    void updateHubInfo(SessionManager sessionManager);
}
