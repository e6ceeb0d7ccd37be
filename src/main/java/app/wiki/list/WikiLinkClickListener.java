/*
 * Click handler for a wiki list cell: it logs an analytics event, then starts the wiki web page
 * activity for a result, passing the entity's title and content action, and plays a slide-left
 * transition.
 */
package app.wiki.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.evrinex.a360.ui.activities.wiki.WikiWebPageActivity;
import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.activity.WikiEntity;

import app.download.analytics.Analytics;

public class WikiLinkClickListener implements View.OnClickListener {

    public final Context context;
    public final WikiEntity entity;

    public WikiLinkClickListener(WikiListCellRenderer ownerRenderer, Context context, WikiEntity entity) {
        this.context = context;
        this.entity = entity;
    }

    @Override
    public void onClick(View view) {
        Analytics.logEventWithCode(context, Analytics.Severity.INFO, R.string.analytics_event_name_data_open_wiki_page);
        Intent intent = new Intent(context, WikiWebPageActivity.class);
        intent.putExtra("INTENT_EXTRA_WIKI_TITLE", entity.title);
        // The context is cast to Activity both to start the page and to set the transition, so the
        // listener must be built with an Activity context.
        intent.putExtra("INTENT_EXTRA_WIKI_ACTION", entity.getContentAction());
        ((Activity) this.context).startActivityForResult(intent, 0);
        ((Activity) this.context).overridePendingTransition(R.anim.slide_in_to_left, R.anim.slide_out_to_left);
    }
}
