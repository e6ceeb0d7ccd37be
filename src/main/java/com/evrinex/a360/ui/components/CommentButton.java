/*
 * Comment action button for an activity item. It is shown only when the activity grants the
 * postComments permission, and it passes clicks to the controller's onCommentClicked. After
 * binding, it writes a comment count into the bound model's text view.
 */
package com.evrinex.a360.ui.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.NovaPermissions;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;

import app.activities.holder.BaseActivityHolder;
import app.ui.actionbar.ActivityActionButton;

public class CommentButton<T extends ActivityEntity, T2 extends BaseActivityHolder> extends ActivityActionButton<T, T2> {

    public CommentButton(Context context) {
        super(context);
    }

    public CommentButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean shouldShow() {
        return activity.hasPermission(NovaPermissions.NovaPermissionsEnum.postComments);
    }

    @Override
    public void performAction() {
        // With no controller attached, a click does nothing.
        if (controller != null) {
            controller.onCommentClicked(activity);
        }
    }

    @Override
    public Drawable getButtonDrawableSelector() {
        return getContext().getResources().getDrawable(R.drawable.activity_comment_button_selector);
    }

    @Override
    public String getButtonText() {
        return getContext().getResources().getString(R.string.item_list_activities_comment_button);
    }

    @Override
    public void onBound() {
        if (model != null && model.commentCountText != null) {
            // Exactly one comment uses a dedicated singular string. Any other count, including 0,
            // is formatted into the plural string, so 5 gives that string filled with 5.
            if (activity.numOfComments == 1) {
                model.commentCountText.setText(getContext().getString(R.string.item_list_activities_comments_number_one_long));
            } else {
                model.commentCountText.setText(getContext().getString(R.string.item_list_activities_comments_number_long, activity.numOfComments));
            }
        }
    }
}
