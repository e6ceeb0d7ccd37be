/*
 * Maps boolean resource names to int constants; as static final primitives, their values are
 * copied into any class that reads them.
 */
package app.res;

/**
 * bool resource name to value mapping
 */
@SuppressWarnings("ALL")
public final class BoolResources {
public static final int abc_action_bar_embed_tabs = 2131034112;
public static final int abc_allow_stacked_button_bar = 2131034113;
public static final int abc_config_actionMenuItemAllCaps = 2131034114;
public static final int is_phone = 2131034124;
public static final int protrait_only = 2131034127;
}
