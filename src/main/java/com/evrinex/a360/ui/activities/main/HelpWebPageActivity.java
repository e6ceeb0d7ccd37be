/*
 * Shows a help page in a web view with JavaScript turned off. The address comes from the launching
 * intent's EXTRA_HELP_WEB_PAGE_URL extra, and the title is set to the help tab label on every
 * resume.
 */
package com.evrinex.a360.ui.activities.main;

import android.os.Bundle;

import com.evrinex.bim360team.R;

import app.base.WebPageActivity;

public class HelpWebPageActivity extends WebPageActivity {

    @Override
    public boolean isJavascriptEnabled() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The intent address is read and loaded only on first creation, not when the activity is
        // rebuilt from saved state.
        if (savedInstanceState == null) {

            String url = null;
             if (getIntent() != null && getIntent().getExtras() != null && getIntent().hasExtra("EXTRA_HELP_WEB_PAGE_URL")) {
                 url = getIntent().getStringExtra("EXTRA_HELP_WEB_PAGE_URL");
             }

            // A null or empty address requests finish().
            if (url == null || url.isEmpty()) {
                String errorMsg = "Missing extra help url - " + url;
                finish();
            }

            reloadPage();
            loadUrl(url);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        this.setTitle(R.string.component_tabswitcher_tab_item_help);
    }
}
