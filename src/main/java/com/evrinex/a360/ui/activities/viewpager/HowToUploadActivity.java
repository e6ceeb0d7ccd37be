/*
 * Supplies the upload tutorial to the TutorialActivity base. createIntent stores the tutorial
 * source and the first-time flag as extras, and the base takes its adapter, button label and
 * analytics event name from the overrides here.
 */
package com.evrinex.a360.ui.activities.viewpager;

import android.content.Context;
import android.content.Intent;

import com.evrinex.bim360team.R;

import app.tutorial.slides.TutorialActivity;
import app.tutorial.slides.UploadTutorialAdapter;

public class HowToUploadActivity extends TutorialActivity<UploadTutorialAdapter> {
	public static Intent createIntent(final Context context, int tutorialSource, boolean isFirstTime) {
		final Intent intent = new Intent(context, HowToUploadActivity.class);
		intent.putExtra("INTENT_TUTORIAL_SOURCE", tutorialSource);
		intent.putExtra("INTENT_FIRST_TIME", isFirstTime);
		return intent;
	}

	@Override
	public UploadTutorialAdapter createAdapter() {
		// isFirstTime() comes from the base class, and the adapter receives its value once, when
		// it is created.
		return new UploadTutorialAdapter(getResources(), getSupportFragmentManager(), isFirstTime());
	}

    @Override
    public int getButtonTextResId() {
        return R.string.tutorial_viewer_get_started_title;
    }

	@Override
	public int getAnalyticsEventName() {
		return R.string.analytics_event_name_tutorial_how_to_upload;
	}

}
