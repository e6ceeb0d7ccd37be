/*
 * Binds the body views of a message row: the subject, the body text and a read-more view. These
 * add to the shared BaseActivityHolder fields.
 */
package app.activities.holder;

import android.view.View;
import android.widget.TextView;

import app.ui.list.binding.BindView;

import com.evrinex.bim360team.R;

public class MessageActivityHolder extends BaseActivityHolder {

    @BindView(resId = R.id.item_list_activities_message_subject)
    public TextView subject;
    @BindView(resId = R.id.item_list_activities_message_body)
    public TextView body;
    @BindView(resId = R.id.item_list_activities_message_readmore)
    public View readMore;

}
