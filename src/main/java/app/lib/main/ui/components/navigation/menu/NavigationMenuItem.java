/*
 * Immutable value for one drawer entry; titleResId and iconResId are resource ids, and an
 * iconResId of 0 makes the adapter leave the row's icon unset.
 */
package app.lib.main.ui.components.navigation.menu;

/**
 * One entry of the navigation menu: its view id, title and icon.
 */
public class NavigationMenuItem {

    /** Id given to the entry's row, so a click listener can tell the entries apart. */
    public final int actionId;
    public final int titleResId;
    public final int iconResId;

    public NavigationMenuItem(int actionId, int titleResId, int iconResId) {
        this.actionId = actionId;
        this.titleResId = titleResId;
        this.iconResId = iconResId;
    }
}
