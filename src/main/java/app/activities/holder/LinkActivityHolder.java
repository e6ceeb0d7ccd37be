/*
 * Binds the body views of a link row: a note and a container holding the link's title, URL,
 * description and thumbnail image. Each is an @BindView field added to the shared
 * BaseActivityHolder views.
 */
package app.activities.holder;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.list.binding.BindView;

import com.evrinex.bim360team.R;

public class LinkActivityHolder extends BaseActivityHolder {

    @BindView(resId = R.id.item_list_activities_link_note)
    public TextView note;
    /**
     * The container is a RelativeLayout that groups the link preview views below.
     */
    @BindView(resId = R.id.item_list_activities_link_container)
    public RelativeLayout container;
    @BindView(resId = R.id.item_list_activities_link_title)
    public TextView title;
    @BindView(resId = R.id.item_list_activities_link_url)
    public TextView url;
    @BindView(resId = R.id.item_list_activities_link_description)
    public TextView description;
    @BindView(resId = R.id.item_list_activities_link_thumbnail)
    public ImageView thumbnail;
}
