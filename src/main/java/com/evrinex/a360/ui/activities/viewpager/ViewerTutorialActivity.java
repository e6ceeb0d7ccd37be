/*
 * Supplies the viewer tutorial to the TutorialActivity base. createIntent stores only the tutorial
 * source extra, and the adapter, button label and analytics event name come from the overrides.
 */
package com.evrinex.a360.ui.activities.viewpager;

import android.content.Context;
import android.content.Intent;

import com.evrinex.bim360team.R;

import app.tutorial.slides.TutorialActivity;
import f.d.b.prefs.PrefsManager;
import app.tutorial.slides.ViewerTutorialAdapter;

public class ViewerTutorialActivity extends TutorialActivity<ViewerTutorialAdapter> {
	public static Intent createIntent(Context context, int tutorialSource) {
	    Intent intent = new Intent(context, ViewerTutorialActivity.class);
	    intent.putExtra("INTENT_TUTORIAL_SOURCE", tutorialSource);
	    return intent;
    }

	@Override
	public ViewerTutorialAdapter createAdapter() {
		return new ViewerTutorialAdapter(getResources(), getSupportFragmentManager(), true, true);
	}

	@Override
	public int getAnalyticsEventName() {
		return R.string.analytics_event_name_tutorial_viewer;
	}

    @Override
    public int getButtonTextResId() {
        return R.string.tutorial_viewer_get_started_title;
    }

	@Override
	public boolean shouldShowTutorial() {
		final boolean openedBefore = PrefsManager.getInstance().getBoolean(
				R.string.viewer_toturial_screen_opened_before, false);

		if (!openedBefore) {
			PrefsManager.getInstance().putBoolean(R.string.viewer_toturial_screen_opened_before, true);
		}

		return !openedBefore;
	}
}
