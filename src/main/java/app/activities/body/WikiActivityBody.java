/*
 * Renders the feed row for a wiki activity. The row shows an optional subject line and content
 * line, plus a control that opens the page in WikiWebPageActivity. Both bind entry points go to
 * bindWikiActivity, which runs the superclass's shared activity binding first. Each text line is
 * shown only when its string has text and is collapsed otherwise. prepareHolder makes both lines
 * single-line once per holder.
 */
package app.activities.body;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;

import app.activities.ActivityClickListener;
import app.activities.holder.BaseActivityHolder;
import app.activities.holder.WikiActivityHolder;
import app.ui.list.binding.ViewInjector;
import app.ui.util.ViewUtils;

import com.evrinex.a360.ui.activities.wiki.WikiWebPageActivity;
import com.evrinex.bim360team.R;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;
import com.evrinex.sdk.model.entities.activity.WikiAct;

public class WikiActivityBody extends ActivityItemRenderer {


    public WikiActivityBody(ActivityClickListener listener) {
        super(listener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activities_post_body_5_wiki;
    }

    @Override
    public Class getEntityClass() {
        return WikiAct.class;
    }

    @Override
    public Class getHolderClass() {
        return WikiActivityHolder.class;
    }

    @Override
    public void prepareHolder(BaseActivityHolder holder) {
        // The subject and content lines are made single-line when the holder is prepared, so binds
        // only change their text and visibility.
        WikiActivityHolder h = (WikiActivityHolder) holder;

        ViewUtils.setSingleLine(h.subject);
        ViewUtils.setSingleLine(h.content);
    }


    @Override
    public void bind(View view, Context context, Cursor cursor, BaseEntity entity, ViewInjector iholder) {
        ActivityEntity abstractEntity = (WikiAct) entity;
        WikiActivityHolder hholder = (WikiActivityHolder) iholder;

        // The same path as bindActivity: the entity is cast to WikiAct and handled by
        // bindWikiActivity.
        this.bindWikiActivity(view, context, cursor, (WikiAct) abstractEntity, hholder);
    }

    @Override
    public void bindActivity(View view, Context context, Cursor cursor, ActivityEntity entity, BaseActivityHolder holder) {
        this.bindWikiActivity(view, context, cursor, (WikiAct) entity, (WikiActivityHolder) holder);
    }

    public void bindWikiActivity(final View view, final Context context, Cursor cursor, final WikiAct activity, WikiActivityHolder holder) {
        super.bindActivity(view, context, cursor, activity, holder);
        final String subject = activity.subject;
        // TextUtils.isEmpty treats both null and "" as empty, and either one collapses the line
        // with GONE so it takes no space.
        if (subject != null && !TextUtils.isEmpty(subject)) {
            holder.subject.setText(activity.subject);
            // Visibility is set on both branches because a row can be bound again after an earlier
            // activity collapsed the view.
            holder.subject.setVisibility(View.VISIBLE);
        } else {
            holder.subject.setVisibility(View.GONE);
        }

        final String content = activity.content;
        if (content != null && !TextUtils.isEmpty(content)) {
            holder.content.setText(activity.content);
            holder.content.setVisibility(View.VISIBLE);
        } else {
            holder.content.setVisibility(View.GONE);
        }
        // A new listener is set on each bind, capturing this activity, so a rebound row opens the
        // page of its current activity.
        holder.goToPage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The title and content action from the activity travel to WikiWebPageActivity as
                // string-keyed extras.
                final Intent intent = new Intent(context, WikiWebPageActivity.class);
                intent.putExtra("INTENT_EXTRA_WIKI_TITLE", activity.subject);
                intent.putExtra("INTENT_EXTRA_WIKI_ACTION", activity.getContentAction());
                ((Activity) context).startActivityForResult(intent, 0);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_to_left, R.anim.slide_out_to_left);
            }
        });
    }
}
