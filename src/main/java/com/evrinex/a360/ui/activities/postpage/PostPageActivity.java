/*
 * Shows the comments of one activity entity by placing a PostCommentsFragment, built from the
 * "INTENT_EXTRA_ACTIVITY" extra, into the view_all_comments_container of the post page layout. The
 * back key and the action bar home button both close the screen with the same slide-to-right
 * transition.
 */
package com.evrinex.a360.ui.activities.postpage;

import android.os.Bundle;
import android.view.MenuItem;

import android.support.v4.app.FragmentTransaction;

import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;

import app.activities.post.PostCommentsFragment;
import app.base.BaseA360Activity;

public class PostPageActivity extends BaseA360Activity {

    @Override
    public int  getLayoutResId() {
        return R.layout.activity_post_page;
    }

    @Override
    public void onBackPressed() {
        finish();
        // The transition must be set right after finish() so it applies to this exit.
        overridePendingTransition(R.anim.slide_in_to_right, R.anim.slide_out_to_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar()
                .setHomeButtonEnabled(true);
        getSupportActionBar()
                .setDisplayShowTitleEnabled(true);
        getSupportActionBar()
                .setDisplayHomeAsUpEnabled(true);

        // The action bar setup above runs on every creation, but the fragment is added only once,
        // because the fragment manager restores it after recreation.
        if (savedInstanceState != null) {
            return;
        }

        final PostCommentsFragment postCommentsFragment =
                PostCommentsFragment.newInstance((ActivityEntity) getIntent().getSerializableExtra("INTENT_EXTRA_ACTIVITY"));
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.view_all_comments_container, postCommentsFragment);
        ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.slide_in_to_right, R.anim.slide_out_to_right);
                return true;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public int  getMenuResId() {
        return 0;
    }
}
