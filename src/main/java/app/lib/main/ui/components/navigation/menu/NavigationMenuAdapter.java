/*
 * Binds NavigationMenuItem entries to list rows for the drawer and reuses recycled row views. Each
 * row's selected state is worked out when the row is bound, so a new selectedIndex shows only
 * after the list redraws.
 */
package app.lib.main.ui.components.navigation.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinex.bim360team.R;

import java.util.List;

import app.lib.main.ui.components.navigation.NavigationMenu;

/**
 * Rows of the navigation menu. The row at selectedIndex is shown selected; a tap selects the row,
 * closes the menu and passes the row (whose id is the entry's action id) to onItemClickListener.
 */
public class NavigationMenuAdapter extends BaseAdapter {

    public final Context context;
    public final NavigationMenu menu;
    public final List<NavigationMenuItem> items;
    /**
     * Starts at 0, so the first entry shows as selected until another index is set.
     */
    public int selectedIndex = 0;
    public View.OnClickListener onItemClickListener;

    public NavigationMenuAdapter(Context context, NavigationMenu menu, List<NavigationMenuItem> items) {
        this.context = context;
        this.menu = menu;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public NavigationMenuItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the action id, the same value given to the row view as its id, so listeners can
        // tell entries apart by id.
        return items.get(position).actionId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses convertView when the list offers one; otherwise it inflates the row layout
        // without attaching it to parent.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.component_navigation_menu_action_item, parent, false);
        }
        final NavigationMenuItem item = items.get(position);
        // Setting the row id to the action id lets the forwarded click view tell the listener
        // which entry was tapped.
        view.setId(item.actionId);
        ImageView icon = (ImageView) view.findViewById(R.id.component_navigation_menu_action_item_icon);
        TextView title = (TextView) view.findViewById(R.id.component_navigation_menu_action_item_title);
        if (item.iconResId != 0) {
            icon.setImageResource(item.iconResId);
        }
        title.setText(item.titleResId);
        view.setSelected(position == selectedIndex);
        // A new listener is set on every bind because it captures position; it selects and closes
        // through the menu, and a null onItemClickListener just skips forwarding.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.setSelectedIndex(position);
                menu.closeMenu();
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(v);
                }
            }
        });
        return view;
    }
}
