/*
 * Holds the views of one wiki list cell; each field is tagged with the layout id it is bound to,
 * and the renderer fills them.
 */
package app.wiki.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinex.bim360team.R;

import app.ui.list.binding.BindView;
import app.ui.list.binding.ViewInjector;

public class WikiCellViewHolder extends ViewInjector {

    @BindView(resId = R.id.component_wiki_list_cell_title)
    public TextView titleView;

    @BindView(resId = R.id.component_wiki_list_cell_created_by_text)
    public TextView createdByLabelView;

    @BindView(resId = R.id.component_wiki_list_cell_created_by_user)
    public TextView createdByUserView;

    @BindView(resId = R.id.component_wiki_list_cell_last_modified)
    public TextView lastModifiedView;

    @BindView(resId = R.id.component_wiki_list_cell_comments)
    public TextView commentsView;

    /**
     * Bound but left unfilled by the renderer.
     */
    @BindView(resId = R.id.component_wiki_list_cell_thumbnail)
    public ImageView thumbnailView;

    /**
     * The renderer attaches its click listener to this view.
     */
    @BindView(resId = R.id.component_wiki_list_cell_main_layout)
    public View mainLayoutView;
}
