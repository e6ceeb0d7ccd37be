/*
 * Fills the retirement screen from the session's product name and the FAQ URL in the app prefs. It
 * offers nothing that leads on into the app.
 */
package com.evrinex.a360.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evrinex.a360.A360Application;
import com.evrinex.bim360team.R;

import app.analytics.RetirementLinkListener;
import app.res.SessionManager;

/**
 * Shown instead of the app when the configuration retires it and blocks its use
 * ("app_retirement_block_user_enabled"): the retirement notice for the product and the FAQ link.
 * There is no way on into the app from here; back leaves it.
 */
public class AppRetirementActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_retirement);

        final SessionManager session = SessionManager.getInstance();
        // With no session config there is no product name, so neither branch below matches and the
        // message stays empty.
        final String productName = session.config != null ? session.config.productName : null;
        String message = "";
        // The match ignores case, so "A360" and "a360" both pick the a360 text; any other product
        // name shows an empty message.
        if ("a360".equalsIgnoreCase(productName)) {
            message = getString(R.string.app_retirement_message_a360);
        } else if ("bim360".equalsIgnoreCase(productName)) {
            message = getString(R.string.app_retirement_message_bim);
        }
        ((TextView) findViewById(R.id.app_retirement_message)).setText(message);

        final TextView link = (TextView) findViewById(R.id.app_retirement_link);
        final String linkUrl = ((A360Application) getApplicationContext()).getPrefs().getString(R.string.app_retirement_faq_url);
        // An empty or missing FAQ URL hides the link entirely, rather than showing text that opens
        // nothing.
        if (TextUtils.isEmpty(linkUrl)) {
            link.setVisibility(View.GONE);
        } else {
            // The link text embeds the app's display name. The click is handed to
            // RetirementLinkListener along with the URL.
            link.setText(getString(R.string.app_retirement_faq, getString(R.string.product_app_name)));
            link.setOnClickListener(new RetirementLinkListener(linkUrl, this));
        }
    }
}
