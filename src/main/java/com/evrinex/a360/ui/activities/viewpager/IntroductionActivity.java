/*
 * Runs the intro slide pager that leads to login or sign-up. Both buttons call launchAuthActivity,
 * which reuses the launching intent, points it at WebLoginActivity or LoginActivity according to
 * useWebLogin, adds sign-up and slide-progress extras and starts it with request code 2824. A
 * non-cancelled result from that screen is passed up and closes this one, while the back key
 * always closes it with RESULT_CANCELED. Next and skip are turned off, and the footer filler view
 * and slide animation follow the selected position.
 */
package com.evrinex.a360.ui.activities.viewpager;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.ui.activities.LoginActivity;
import com.evrinex.a360.ui.activities.WebLoginActivity;
import com.evrinex.bim360team.R;

import app.viewpager.TutorialPagerActivity;
import app.tutorial.slides.IntroTutorialAdapter;

public class IntroductionActivity extends TutorialPagerActivity<IntroTutorialAdapter> {
	/**
	 * Set in onCreate from the application before any button can be clicked, then read by
	 * launchAuthActivity to pick the login screen.
	 */
	public boolean useWebLogin;

	public static void openAuthScreen(final IntroductionActivity activity, final boolean isSignup) {
		activity.launchAuthActivity(isSignup);
	}

	@Override
	public IntroTutorialAdapter createAdapter() {
		return new IntroTutorialAdapter(getResources(), getSupportFragmentManager());
	}

	@Override
	public boolean isNextEnabled() {
		return false;
	}

	@Override
	public boolean isSkipEnabled() {
		return false;
	}

	@Override
	public int getFooterId() {
		return R.id.activity_introduction_footer_container;
	}

	@Override
	public int getFooterLayout() {
		return R.layout.component_introduction_footer;
	}

	@Override
	public void onSlideAnimationEnd(Animation animation) {
		final View dummyFiller = findViewById(R.id.activity_introduction_footer_dummy_filler);
		// On slides other than 0 and 4 the filler becomes INVISIBLE and keeps its space; on 0 and
		// 4 it was already set to GONE when the animation started, so it takes no space.
		if (getSelectedPosition() != 0 && getSelectedPosition() != 4) {
			dummyFiller.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onSlideAnimationStart(Animation animation) {
		final View dummyFiller = findViewById(R.id.activity_introduction_footer_dummy_filler);
		if (getSelectedPosition() == 0 || getSelectedPosition() == 4) {
			dummyFiller.setVisibility(View.GONE);
		}
	}

	@Override
    public Animation createSlideAnimation(final boolean isMovingInward) {
	    final float margin = getResources().getDimension(R.dimen.introduction_animation_height);
	    // getDimension gives pixels. With a margin of 48 px, moving inward goes from y = 48 to 0,
	    // and moving outward goes from 0 to 48.
	    final Animation anim = new TranslateAnimation(0, 0, isMovingInward ? margin : 0, isMovingInward ? 0 : margin);
	    anim.setDuration(400);
	    anim.setInterpolator(new DecelerateInterpolator());
	    return anim;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_introduction;
	}

	public final void launchAuthActivity(boolean isSignup) {
		new StringBuilder("Clicked on ").append(isSignup ? "Signup" : "Login").toString();

		// Reusing the launching intent keeps any extras it already carried, and setComponent only
		// changes the target screen.
		final Intent intent = getIntent();
		intent.setComponent(useWebLogin ? new ComponentName(IntroductionActivity.this, WebLoginActivity.class)
				: new ComponentName(IntroductionActivity.this, LoginActivity.class));

		intent.putExtra("INTENT_EXTRA_START_AS_SIGNUP", isSignup);
		// getHighestSlide is zero-based, so the slide number is one more than it. For example, a
		// highest slide of 2 sends number 3, and the last-slide flag is true only when it equals
		// getLastSlideIndex().
		intent.putExtra("INTENT_EXTRA_IS_LAST_SLIDE", getHighestSlide() == getLastSlideIndex());
		intent.putExtra("INTENT_EXTRA_SLIDE_NUMBER", getHighestSlide() + 1);
        startActivityForResult(intent, 2824);
    }

	@Override
    public boolean isMovingBackFromLast(int position) {
	    // True when moving from slide 0 to position 1, or from the last slide to the one before
	    // it.
	    return getSelectedPosition() == 0 && position == 1
	            || getSelectedPosition() == getLastSlideIndex() && position == getLastSlideIndex() - 1;
    }

	@Override
    public boolean isLastPage(int position) {
	    // True when stepping from slide 1 back to 0, or on any move to the last index.
	    return getSelectedPosition() == 1 && position == 0 || position == getLastSlideIndex();
    }

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		new StringBuilder("onActivityResult resultCode").append(resultCode).toString();

		if (requestCode == 2824) {
			// A cancelled auth screen leaves the user on the intro; any other result code becomes
			// this screen's result and closes it.
			if (resultCode != RESULT_CANCELED) {
				setResult(resultCode);
				finish();
            }
        }

		super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void onBackPressed() {
        setResult(RESULT_CANCELED, null);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useWebLogin = ((A360Application) getApplication()).isWebLoginEnabled();

        final View loginButton = findViewById(R.id.activity_introduction_login);
        final View signupButton = findViewById(R.id.activity_introduction_signup);
        // findViewById returns null when the layout lacks a button, so each listener is attached
        // only if its button exists.
        if (loginButton != null) {
            loginButton.setOnClickListener(new OnClickListener() {
                @Override
				public void onClick(View v) {
                    IntroductionActivity.openAuthScreen(IntroductionActivity.this, false);
                }
            });
        }

        if (signupButton != null) {
            // The sign-up button is hidden when the resource flag is set but still gets its
            // listener.
            if (getResources().getBoolean(R.bool.app_hide_sign_up)) {
                signupButton.setVisibility(View.GONE);
            }

            signupButton.setOnClickListener(new OnClickListener() {
                @Override
				public void onClick(View v) {
                    IntroductionActivity.openAuthScreen(IntroductionActivity.this, true);
                }
            });
        }
    }
}
