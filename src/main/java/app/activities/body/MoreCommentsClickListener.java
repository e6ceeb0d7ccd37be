/*
 * Handles taps on the view-all-comments link. It logs a more-comments analytics event tagged with
 * the activity type, then passes the activity to the renderer's click listener, the same listener
 * the row tap uses.
 */
package app.activities.body;

import android.content.Context;
import android.view.View;

import app.download.analytics.Analytics;

import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;

import java.util.Map;

public class MoreCommentsClickListener implements View.OnClickListener {
    /**
     * Kept to reach the renderer's click listener when the tap happens.
     */
    public final ActivityItemRenderer renderer;
    public final ActivityEntity entity;
    public final Context context;

    public MoreCommentsClickListener(ActivityItemRenderer renderer, Context context,
                                     ActivityEntity entity) {
        this.renderer = renderer;
        this.context = context;
        this.entity = entity;
    }

    @Override
    public void onClick(View view) {
        Map<String, String> map = new android.support.v4.util.ArrayMap<String, String>();
        map.put(context.getString(R.string.analytics_key_activity_type),
                context.getString(entity.getAnaltyicsActivityTypeId()));
        Analytics.dispatchEvent(context, Analytics.Severity.DEBUG,
                context.getString(R.string.analytics_event_name_activity_more_comments), false,
                map);
        // Runs after the analytics event, so the event is dispatched before the click listener is
        // called.
        renderer.clickListener.onActivityClicked(entity);
    }
}
