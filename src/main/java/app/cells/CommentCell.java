/*
 * Holds the views of one comment row in an activity list: an avatar, the user name, date and
 * comment text, a leading space and a separator line. Each public field carries, through its
 * BindView annotation, the layout id of the view it stands for, and callers reach each view by
 * field name.
 */
package app.cells;

import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import app.ui.list.binding.BindView;
import app.ui.list.binding.ViewInjector;

import com.evrinex.a360.utils.RoundedAvatarImage;
import com.evrinex.bim360team.R;

public class CommentCell extends ViewInjector {
    @BindView(resId = R.id.subitem_list_activities_comment_avatar)
    public RoundedAvatarImage avatar;

    @BindView(resId = R.id.subitem_list_activities_comment_username)
    public TextView username;

    @BindView(resId = R.id.subitem_list_activities_comment_date)
    public TextView date;

    @BindView(resId = R.id.subitem_list_activities_comment_text)
    public TextView text;

    @BindView(resId = R.id.subitem_list_activities_comment_left_space)
    public Space leftSpace;

    @BindView(resId = R.id.subitem_list_activities_comment_container)
    public View container;

    @BindView(resId = R.id.subitem_list_activities_comment_line_separator)
    public View lineSeparator;

}
