/*
 * Opens the notice's link with whatever app handles its uri, usually a browser.
 */
package app.analytics;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

/**
 * The link of the app retirement notice: opens its page (the retirement FAQ) in the browser. An
 * empty url does nothing.
 */
public class RetirementLinkListener implements View.OnClickListener {

    public final String url;
    public final Activity activity;

    public RetirementLinkListener(String url, Activity activity) {
        this.url = url;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // isEmpty is true for both null and "".
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Uri.parse does not check the url. The system picks the app by the uri's scheme.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
