/*
 * Renders a shared-link activity. After the shared binding it shows an optional note, the title,
 * the link's host, and the description with break markup turned into newlines. It shows a
 * thumbnail through the universal image loader singleton when one exists. Tapping the container
 * logs an analytics event and opens the URL with an ACTION_VIEW intent.
 */
package app.activities.body;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.activities.ActivityClickListener;
import app.activities.holder.LinkActivityHolder;
import app.download.analytics.Analytics;

import app.ui.util.ViewUtils;

import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.activity.LinkAct;

public class LinkItemRenderer extends ActivityItemRenderer<LinkAct, LinkActivityHolder> {

    public LinkItemRenderer(ActivityClickListener clickListener) {
        super(clickListener);
    }

    @Override
    public void prepareHolder(LinkActivityHolder holder) {
        // Keeps the note to a single line.
        ViewUtils.setSingleLine(holder.note);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activities_post_body_1_link;
    }

    @Override
    public void bind(final View containerView, final Context context, Cursor cursor,
                     final LinkAct activity, LinkActivityHolder holder) {
        super.bind(containerView, context, cursor, activity, holder);

        // The note is shown only when it is non-null and non-empty; otherwise it is GONE.
        if (activity.note != null && activity.note.length() > 0) {
            holder.note.setText(activity.note);
            holder.note.setVisibility(View.VISIBLE);
        } else {
            holder.note.setVisibility(View.GONE);
        }
        holder.title.setText(activity.subject);
        // Only the host part of the URL is shown, without path or query.
        holder.url.setText(Uri.parse(activity.url).getHost());
        // Writes the converted text back into the entity, so a later bind of the same entity finds
        // no markup left and shows the same result.
        activity.description = activity.description.replace("<br />", "\n");
        holder.description.setText(activity.description);

        // When a thumbnail URL is present, the image is centre-cropped with no padding. Without
        // one, the thumbnail view is GONE.
        if(!TextUtils.isEmpty(activity.thumbnail)) {
            holder.thumbnail.setVisibility(View.VISIBLE);
            holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.thumbnail.setPadding(0, 0, 0, 0);
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(activity.thumbnail, holder.thumbnail);
        }
        else{
            holder.thumbnail.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind and captures this activity's URL. It starts the
        // viewer from the container view's context.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logEventNamed(context, Analytics.Severity.DEBUG, context.getString(
                        R.string.analytics_event_name_activity_open_link));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(activity.url));
                containerView.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public Class getHolderClass() {
        return LinkActivityHolder.class;
    }

    @Override
    public Class getEntityClass() {
        return LinkAct.class;
    }
}
