package contextmenu;

/**
 * May run after the menu is already closed; the isShown check then makes it a no-op.
 */
public class AutoHideRunnable implements Runnable {
    public final ContextualMenuView menu;

    public AutoHideRunnable(ContextualMenuView contextualMenuView) {
        menu = contextualMenuView;
    }

    @Override
    public void run() {
        // Hide the menu if it is still open.
        if ((menu).isShown()) {
            (menu).hideMenu(true);
        }
    }
}
