/*
 * Binds one activity-feed row, with the parts every activity type shares handled here and
 * type-specific fields added by subclasses. bind hands off to bindActivity, which does the
 * following in order: it sets the relative creation date, the comment button, the comment count,
 * and the owner name and avatar. It then rebuilds the inline comment bar from at most the first
 * two loaded comments, plus a view-all link. Finally it wires the row tap to analytics and the
 * click listener, and dims rows whose status is not successful. Subclasses call super.bind first
 * and then fill their own views.
 */
package app.activities.body;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;

import app.account.AppHelper;
import app.activities.ActivityClickListener;
import app.activities.holder.BaseActivityHolder;
import app.cells.CommentCell;
import app.download.analytics.Analytics;
import app.ui.list.binding.ItemDefinition;
import app.ui.list.binding.ViewInjector;

import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.activity.ActivityCommentsEntity;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;

import java.util.ArrayList;
import java.util.Map;

/**
 * T is the activity entity type and T2 the holder type that this renderer's layout produces.
 */
public abstract class ActivityItemRenderer<T extends ActivityEntity, T2 extends BaseActivityHolder>
        implements ItemDefinition<T, T2> {

    /**
     * Receives the activity when the row is tapped, and is also reached by
     * MoreCommentsClickListener through this field.
     */
    public final ActivityClickListener clickListener;

    public ActivityItemRenderer(ActivityClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Hook for setting up a holder; the default does nothing, and subclasses use it to force their
     * text views onto one line.
     */
    public void prepareHolder(T2 holder) {
        // Subclasses can implement this if necessary
    }

    @Override
    public void bind(View containerView, Context context, Cursor cursor, T entity, T2 holder) {
        bindActivity(containerView, context, cursor, entity, holder);
    }

    /**
     * Binds the shared part of the row. Renderers that override bind call this through super.
     */
    public void bindActivity(final View containerView, final Context context, Cursor cursor,
                     final ActivityEntity entity, final BaseActivityHolder holder) {
        // The shared date is always the creation time, turned into a device-relative string.
        String dateString = AppHelper.formatRelativeDateForDevice(context, entity.createdMs);
        holder.date.setText(dateString);
        // Some layouts have no comment button, so it is bound only when present.
        if (holder.commentButton != null) {
            holder.commentButton.bind(entity, holder, clickListener);
        }

        // The casts restore the generic types; they match when this runs through bind, where the
        // holder and entity already are T2 and T.
        bindCommentCount((T2) holder, context, (T) entity);

        if (entity.ownerEntity != null) {
            holder.ownerName.setText(entity.ownerEntity.getFullName());
        } else {
            // Clears the name instead of skipping, so an owner name from an earlier bind of this
            // holder cannot remain.
            holder.ownerName.setText("");
        }

        // Called with the owner even when it is null, so the avatar view decides what an unknown
        // owner looks like.
        holder.ownerImage.setUserInfo(entity.ownerEntity);

        // Only layouts that contain both the comment bar and the view-all section get inline
        // comments.
        if(holder.viewAll != null && holder.commentBar != null) {
            if (!shouldShowComments()) {
                holder.commentBar.setVisibility(View.GONE);
                holder.viewAll.setVisibility(View.GONE);
            } else {
                holder.commentBar.setVisibility(View.VISIBLE);
                // Comment cells are added on every bind, so the bar is emptied first; without this
                // a rebound holder would stack old and new comments.
                holder.commentBar.removeAllViews();
                holder.viewAll.setVisibility(View.GONE);
                // A null or zero count leaves the bar visible but empty, and view-all stays
                // hidden.
                boolean isCommentsNullOrZero = entity.numOfComments == null
                                               || entity.numOfComments == 0;
                if (!isCommentsNullOrZero) {
                    LayoutInflater inflater = LayoutInflater.from(containerView.getContext());
                    ArrayList<ActivityCommentsEntity> commentsList = new ArrayList<>();
                    // Relies on comments being non-null whenever numOfComments is above zero.
                    int size = entity.comments.size();
                    // The separator above the comments appears only for small totals: a count of 2
                    // with two loaded comments gets one, while a count of 3 does not.
                    boolean showLineSeparator = size > 0
                                                && entity.numOfComments != null
                                                && entity.numOfComments <= 2;
                    if (showLineSeparator) {
                        holder.commentBar
                                .addView(
                                        inflater.inflate(R.layout.component_horizontal_line_separator,
                                                         null));
                    }
                    // Takes at most the first two loaded comments, whatever the total count says.
                    if (size > 0) {
                        commentsList.add(entity.comments.get(0));
                    }
                    if (size > 1) {
                        commentsList.add(entity.comments.get(1));
                    }
                    // Each comment gets a freshly inflated cell, so fields not set here keep the
                    // layout's defaults.
                    for (int idx = 0; idx < commentsList.size(); idx++) {
                        View view = inflater.inflate(R.layout.subitem_list_activities_comment, null);
                        CommentCell commentCell = ViewInjector.bindViews(CommentCell.class, view);
                        ActivityCommentsEntity comment = commentsList.get(idx);
                        commentCell.container.setBackgroundColor(
                                context.getResources().getColor(R.color.gray_comments_background));
                        // Comments whose upload failed are drawn at half opacity.
                        if (comment.didUploadFailed) {
                            commentCell.container.setAlpha(0.5f);
                        } else {
                            commentCell.container.setAlpha(1.0f);
                        }
                        commentCell.date.setText(AppHelper.formatRelativeDateForDevice(
                                containerView.getContext(), Long.valueOf(comment.dateMs)));
                        commentCell.text.setText(comment.content);
                        if (comment.ownerEntity != null) {
                            commentCell.username.setText(comment.ownerEntity.getFullName());
                        }
                        commentCell.avatar.setUserInfo(comment.ownerEntity);
                        // The last cell hides its own separator, so nothing is drawn below the
                        // final comment.
                        if (idx == commentsList.size() - 1) {
                            commentCell.lineSeparator.setVisibility(View.GONE);
                        }
                        holder.commentBar.addView(view);
                    }
                    // View-all appears only when the total exceeds the integer resource; if that
                    // resource were 2, a count of 3 would show it and a count of 2 would not.
                    boolean showViewAllComments = size > 0
                                                  && entity.numOfComments != null
                                                  && entity.numOfComments > containerView.getResources()
                            .getInteger(R.integer.activity_comments_max_view_num);
                    // Otherwise view-all stays GONE from the reset above; the button gets a new
                    // listener bound to this entity on each bind.
                    if (showViewAllComments) {
                        holder.viewAll.setVisibility(View.VISIBLE);
                        holder.viewAllButton.setOnClickListener(
                                new MoreCommentsClickListener(this, context, entity));
                    }
                }
            }
        }

        // A tap on a clickable row logs an activity-page event tagged with the activity type and
        // then hands the entity to the listener. Non-clickable rows get a null listener, so a
        // listener from an earlier bind is dropped.
        if (entity.isClickable()) {
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Map<String, String> map = new android.support.v4.util.ArrayMap<String, String>();
                    map.put(context.getString(R.string.analytics_key_activity_type),
                            context.getString(entity.getAnaltyicsActivityTypeId()));
                    Analytics.dispatchEvent(context, Analytics.Severity.DEBUG,
                            context.getString(R.string.analytics_event_name_activity_page), false,
                            map);
                    clickListener.onActivityClicked(entity);
                }
            });
        } else {
            holder.mainLayout.setOnClickListener(null);
        }

        // Rows whose status is not successful are drawn at half opacity; all others are reset to
        // full opacity.
        if (!entity.isSuccessfulStatus()) {
            holder.mainLayout.setAlpha(0.5f);
        } else {
            holder.mainLayout.setAlpha(1.0f);
        }
    }

    /**
     * Does nothing unless the view, the entity and the count are all present. A count of 1 uses
     * the singular string; any other value, such as 0 or 7, goes into the formatted plural string.
     */
    public void bindCommentCount(T2 holder, Context context, T entity) {
        if(holder.commentCountText != null && entity != null && entity.numOfComments != null) {
            int numOfComments = entity.numOfComments;
            holder.commentCountText.setText(
                    numOfComments == 1 ? context.getString(R.string.item_list_activities_comments_number_one_long)
                            : context.getString(R.string.item_list_activities_comments_number_long,
                            entity.numOfComments));
        }
    }

    /**
     * Defaults to showing the comment bar; renderers return false to hide both the bar and
     * view-all.
     */
    public boolean shouldShowComments() {
        return true;
    }
}
