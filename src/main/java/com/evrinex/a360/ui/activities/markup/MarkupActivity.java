/*
 * Full-screen host for image markup. It hides the action bar and, on first creation, adds a
 * MarkupImageFragment whose "ImageMarkupFragmentARGS_IMAGE_URI" argument is copied from the
 * intent's "ARGS_EXISTING_FILE_URL" extra. After recreation it looks up the fragment the framework
 * restored instead of adding a second one. Back asks the fragment to confirm the discard, and the
 * activity finishes with RESULT_OK only if the user discards.
 */
package com.evrinex.a360.ui.activities.markup;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import android.support.v4.app.FragmentTransaction;

import com.evrinex.bim360team.R;

import app.base.BaseA360Activity;
import app.markup.MarkupFragment;
import app.markup.MarkupImageFragment;

public class MarkupActivity extends BaseA360Activity {

	private static final String TAG_FRAGMENT_MARKUP = "MarkupActivity.TAG_FRAGMENT_MARKUP";

	public MarkupImageFragment markupFragment;

	@Override
	public int getLayoutResId() {
		return R.layout.activity_markup;
	}

	@Override
	public int getMenuResId() {
		return 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setTitle(null);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setBackgroundDrawable((Drawable) null);
		getSupportActionBar().hide();

		// Stays null when the extra is absent, and the fragment then receives a null argument.
		String imagePath2Markup = null;
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("ARGS_EXISTING_FILE_URL")) {
			imagePath2Markup = getIntent().getExtras().getString("ARGS_EXISTING_FILE_URL");
		}

		if (savedInstanceState == null) {
			markupFragment = new MarkupImageFragment();
			Bundle arguments = new Bundle();
			arguments.putString("ImageMarkupFragmentARGS_IMAGE_URI", imagePath2Markup);
			markupFragment.setArguments(arguments);
			// Add the markup fragment to the main layout and commit
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			android.support.v4.app.FragmentTransaction backStackRecord = transaction;
			backStackRecord.add(R.id.activity_markup_main_layout, markupFragment, TAG_FRAGMENT_MARKUP);
			backStackRecord.commit();
		}
		else {
			// Same tag as the add above, so this finds the fragment the framework restored.
			markupFragment = (MarkupImageFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_MARKUP);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// No enter animation; the closing screen slides out toward the top.
		this.overridePendingTransition(0, R.anim.slide_out_to_top);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called, so back only works through the confirmation, and
		// with no fragment the press is ignored.
		if (markupFragment != null) {
			markupFragment.confirmDiscard(R.string.markup_discard_message, new MarkupFragment.DiscardCallback() {
				@Override
				public void onKeepEditing() {
					// Do nothing
				}

				@Override
				public void onDiscard() {
					setResult(Activity.RESULT_OK);
					finish();
				}
			});
		}
	}
}
