/*
 * Holds the icon, name and subtitle views of one connect row, looked up once from the inflated
 * item layout so ConnectAdapter can rebind them; rootView is kept for visibility changes and the
 * click listener.
 */
package app.connect;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinex.bim360team.R;

public class ConnectViewHolder extends RecyclerView.ViewHolder {

    public View rootView;
    public ImageView icon;
    public TextView nameText;
    public TextView subtextView;

    public ConnectViewHolder(final View rootView) {
        super(rootView);
        this.rootView = rootView;
        icon = (ImageView) rootView.findViewById(R.id.connect_item_image);
        nameText = (TextView) rootView.findViewById(R.id.connect_item_name);
        subtextView = (TextView) rootView.findViewById(R.id.connect_item_subtext);
    }
}
