/*
 * Shows a "what's new" web page with JavaScript off. createIntent puts the page URL in
 * "EXTRA_WHAT_IS_NEW_PAGE_URL", and onCreate loads it on first creation or closes the screen when
 * that extra is absent.
 */
package com.evrinex.a360.ui.activities.welcomescreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evrinex.bim360team.R;

import app.base.WebPageActivity;

public class WhatIsNewActivity extends WebPageActivity {
	public static Intent createIntent(final Context context, final String url) {
	    final Intent intent = new Intent(context, WhatIsNewActivity.class);
	    intent.putExtra("EXTRA_WHAT_IS_NEW_PAGE_URL", url);
	    return intent;
    }

	@Override
    public int getMenuResId() {
	    return 0;
    }

	@Override
    public boolean isJavascriptEnabled() {
	    return false;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		stopWebView();
        applyDialogSizeIfNotPortrait();
        reloadPage();
        // On recreation no URL is loaded here, and the extras check runs only on first creation.
        if (savedInstanceState == null) {
            if (getIntent() != null && getIntent().getExtras() != null && getIntent().hasExtra("EXTRA_WHAT_IS_NEW_PAGE_URL")) {
                final String url = getIntent().getExtras().getString("EXTRA_WHAT_IS_NEW_PAGE_URL");
                loadUrl(url);
            } else {
            	finish();
            }
        }
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Setting the title in onResume reapplies it each time the screen returns to the
		// foreground.
		setTitle(R.string.tutorial_whats_new_title);
	}
}
