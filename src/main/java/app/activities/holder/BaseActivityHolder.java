/*
 * Holds the views that every activity row shares: the main layout, the owner's avatar and name,
 * the date, and the comment count, button, bar and view-all controls. Each public field carries
 * @BindView with the id of the view it is bound to in the row layout. The type-specific holders
 * extend this class and add their own body views.
 */
package app.activities.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.list.binding.BindView;
import app.ui.list.binding.ViewInjector;

import com.evrinex.a360.ui.components.CommentButton;
import com.evrinex.a360.utils.RoundedAvatarImage;
import com.evrinex.bim360team.R;

/**
 * Subclasses keep these fields and add only body views, so the shared binding in the renderers can
 * work on any activity holder.
 */
public class BaseActivityHolder extends ViewInjector {

    @BindView(resId = R.id.activities_post_main_layout)
    public View mainLayout;
    @BindView(resId = R.id.item_list_activities_base_owner_image_view)
    public RoundedAvatarImage ownerImage;
    @BindView(resId = R.id.item_list_activities_base_owner_name)
    public TextView ownerName;
    @BindView(resId = R.id.item_list_activities_base_date)
    public TextView date;
    @BindView(resId = R.id.item_list_activities_base_num_of_comments_text)
    public TextView commentCountText;
    /**
     * The comment button and comment bar sit next to the count text. The view-all button and its
     * container are two separately bound views.
     */
    @BindView(resId = R.id.item_list_activities_base_comment_button)
    public CommentButton commentButton;
    @BindView(resId = R.id.item_list_activities_base_comment_bar)
    public ViewGroup commentBar;
    @BindView(resId = R.id.item_list_activities_base_comment_viewall_button)
    public View viewAllButton;
    @BindView(resId = R.id.item_list_activities_base_comment_viewall)
    public View viewAll;


}
