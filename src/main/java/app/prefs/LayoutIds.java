/*
 * Constant copies of two generated layout resource ids, so shared code refers to them here.
 */
package app.prefs;

import com.evrinex.bim360team.R;

/**
 * Layout resource ids used by the base fragments.
 */
public final class LayoutIds {
    public static final int base_data_layout = R.layout.base_data_layout;
    public static final int list_item_footer = R.layout.list_item_footer;
}
