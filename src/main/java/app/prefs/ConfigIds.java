/*
 * Holds four int constants under configuration-style names, as static fields of a final class with
 * no methods.
 */
package app.prefs;

public final class ConfigIds {
    public static final int abc_action_bar_embed_tabs = 0x7f050000;
    public static final int abc_allow_stacked_button_bar = 0x7f050001;
    public static final int abc_config_actionMenuItemAllCaps = 0x7f050002;
    public static final int is_phone = 0x7f05000c;
}
