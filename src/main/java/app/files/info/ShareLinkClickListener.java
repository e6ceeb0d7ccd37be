/*
 * Shares a file's permalink as plain text through an ACTION_SEND intent, with the file name as the
 * subject, and then logs a permalink analytics event with the info panel as its source. The event
 * is sent only after startActivity returns, so it is not logged if starting the share throws.
 */
package app.files.info;

import android.content.Intent;
import android.view.View;

import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.FileEntity;

import java.util.Map;

import app.download.analytics.Analytics;

public class ShareLinkClickListener implements View.OnClickListener {
    public final FileEntity file;
    public final InfoPanelFragment fragment;

    public ShareLinkClickListener(final InfoPanelFragment fragment, final FileEntity file) {
        this.fragment = fragment;
        this.file = file;
    }

    @Override
    public void onClick(final View view) {
        final Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, file.name);
        shareIntent.putExtra(Intent.EXTRA_TEXT, file.permalink);
        shareIntent.setType("text/plain");
        // The intent is started as it is, with no chooser, so the system decides how the share
        // targets are offered.
        fragment.startActivity(shareIntent);

        final Map<String, String> analyticsEventPayload = new android.support.v4.util.ArrayMap<String, String>();
        analyticsEventPayload.put(fragment.getString(R.string.analytics_key_source), fragment.getString(R.string.analytics_value_source_info));
        Analytics.dispatchEvent(fragment.getActivity(), Analytics.Severity.INFO, fragment.getString(R.string.analytics_event_name_file_action_permalink), false, analyticsEventPayload);
    }
}
