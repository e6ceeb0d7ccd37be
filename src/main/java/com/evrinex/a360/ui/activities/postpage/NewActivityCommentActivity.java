/*
 * Hosts the comment editor for one activity entity passed in the launching intent. On first
 * creation it reads the entity from the "INTENT_EXTRA_ACTIVITY" extra. Only when the entity exists
 * and has non-empty actionsJson is it handed to a new NewCommentFragment under
 * "ARGS_ACTIVITY_ENTITY" and added over the content view; otherwise the screen shows just its own
 * layout. The screen is locked to portrait when the application asks for it.
 */
package com.evrinex.a360.ui.activities.postpage;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;

import android.support.v4.app.FragmentActivity;

import com.evrinex.a360.A360Application;
import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;

import app.activities.post.NewCommentFragment;

public class NewActivityCommentActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application context to be an A360Application.
        if (((A360Application) getApplicationContext()).isPortraitOnly()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_new_content);
        setTitle(R.string.add_comment_fragment_title);

        if (getActionBar() != null) {
            getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
                    | ActionBar.DISPLAY_SHOW_TITLE);
            getActionBar().setIcon(R.drawable.ic_logo);
        }

        // On recreation the fragment manager restores the added fragment itself, so adding it
        // again here would stack a second copy.
        if (savedInstanceState == null) {
            final Intent intent = getIntent();
            final ActivityEntity activityObject = (ActivityEntity) intent.getSerializableExtra("INTENT_EXTRA_ACTIVITY");

            NewCommentFragment fragment = new NewCommentFragment();
            if (activityObject == null || TextUtils.isEmpty(activityObject.actionsJson)) {
                // Without an activity carrying actions there is no comment fragment
                fragment = null;
            } else {
                final Bundle args = new Bundle();
                args.putSerializable("ARGS_ACTIVITY_ENTITY", activityObject);
                fragment.setArguments(args);
            }
            if (fragment != null) {
                final android.app.FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction()
                        .add(android.R.id.content, fragment)
                        .commit();
            }
        }
    }
}
