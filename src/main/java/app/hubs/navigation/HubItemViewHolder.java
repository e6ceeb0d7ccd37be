/*
 * Holds the title, avatar and wrapper views of a hub row, each tied by BindView to its view id in
 * the hub item layout, for HubItemBinder to fill.
 */
package app.hubs.navigation;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinex.bim360team.R;

import app.ui.list.binding.BindView;
import app.ui.list.binding.ViewInjector;

public class HubItemViewHolder extends ViewInjector {
	// Title
	@BindView(resId = R.id.component_navigation_menu_hub_item_title)
	public TextView title;

	// Image
	@BindView(resId = R.id.component_navigation_menu_hub_item_avatar)
	public ImageView avatar;

	// Wrapper
	@BindView(resId = R.id.component_navigation_menu_hub_item_wrapper)
	public View wrapper;
}
