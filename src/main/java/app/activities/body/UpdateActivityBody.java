/*
 * Renders the feed row for an update activity, in which the UpdateAct subject fills a single text
 * view. Both bind and bindActivity run the superclass's shared activity binding and then set that
 * text. prepareHolder makes the text single-line through ViewUtils, and each bind then caps it at
 * three lines. Update rows answer false to shouldShowComments.
 */
package app.activities.body;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import app.activities.ActivityClickListener;
import app.activities.holder.BaseActivityHolder;
import app.activities.holder.UpdateActivityHolder;
import app.ui.list.binding.ViewInjector;
import app.ui.util.ViewUtils;

import com.evrinex.bim360team.R;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;
import com.evrinex.sdk.model.entities.activity.UpdateAct;

public class UpdateActivityBody extends ActivityItemRenderer {

    public UpdateActivityBody(ActivityClickListener listener) {
        super(listener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activities_post_body_4_update;
    }

    @Override
    public Class getEntityClass() {
        return UpdateAct.class;
    }

    @Override
    public Class getHolderClass() {
        return UpdateActivityHolder.class;
    }

    @Override
    public void prepareHolder(BaseActivityHolder holder) {
        UpdateActivityHolder h = (UpdateActivityHolder) holder;

        ViewUtils.setSingleLine(h.text);
    }

    @Override
    public void bind(View view, Context context, Cursor cursor, BaseEntity entity, ViewInjector iholder) {
        // The cast checks that the entity is an UpdateAct, and only the subject field is read
        // afterwards.
        ActivityEntity abstractEntity = (UpdateAct) entity;
        UpdateActivityHolder holder = (UpdateActivityHolder) iholder;

        super.bindActivity(view, context, cursor, abstractEntity, holder);

        holder.text.setText(abstractEntity.subject);
        // The three-line cap is set again on each bind, after the text has been set.
        holder.text.setMaxLines(3);
    }

    @Override
    public void bindActivity(View view, Context context, Cursor cursor, ActivityEntity entity, BaseActivityHolder iholder) {
        ActivityEntity abstractEntity = (UpdateAct) entity;
        UpdateActivityHolder holder = (UpdateActivityHolder) iholder;

        // The same shared binding and text setting as in bind, reached through the typed entry
        // point.
        super.bindActivity(view, context, cursor, abstractEntity, holder);

        holder.text.setText(abstractEntity.subject);
        holder.text.setMaxLines(3);
    }

    @Override
    public boolean shouldShowComments() {
        // Update rows answer false, while MultiFileActivityBody answers true.
        return false;
    }

}
