/*
 * Renders a text message activity. After the shared binding, the subject and the body are each
 * shown when they have text and hidden (GONE) when null or empty. The read-more control is hidden
 * on every bind.
 */
package app.activities.body;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;

import app.activities.ActivityClickListener;
import app.activities.holder.MessageActivityHolder;

import app.ui.util.ViewUtils;

import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.activity.MessageAct;

public class MessageItemRenderer extends ActivityItemRenderer<MessageAct, MessageActivityHolder> {

    public MessageItemRenderer(ActivityClickListener clickListener) {
        super(clickListener);
    }

    @Override
    public void prepareHolder(MessageActivityHolder holder) {
        ViewUtils.setSingleLine(holder.subject);
        // Subject and body are both kept to one line.
        ViewUtils.setSingleLine(holder.body);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activities_post_body_0_message;
    }

    @Override
    public void bind(View containerView, final Context context, Cursor cursor,
                     final MessageAct activity,
                     MessageActivityHolder holder) {
        super.bind(containerView, context, cursor, activity, holder);

        if (activity.subject == null || TextUtils.isEmpty(activity.subject)) {
            holder.subject.setVisibility(View.GONE);
        } else {
            holder.subject.setText(activity.subject);
            holder.subject.setVisibility(View.VISIBLE);
        }
        if (activity.body == null || TextUtils.isEmpty(activity.body)) {
            holder.body.setVisibility(View.GONE);
        } else {
            holder.body.setText(activity.body);
            holder.body.setVisibility(View.VISIBLE);
            // Forces the body to redraw after its text and visibility change.
            holder.body.invalidate();
        }
        // Read-more is hidden unconditionally, whatever the body length.
        holder.readMore.setVisibility(View.GONE);
    }

    @Override
    public Class getHolderClass() {
        return MessageActivityHolder.class;
    }

    @Override
    public Class getEntityClass() {
        return MessageAct.class;
    }
}
