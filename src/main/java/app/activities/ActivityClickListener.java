/*
 * Turns feed taps into screen changes, using the host activity that it keeps. A file goes to a
 * lazily created FileOpener, an activity goes to PostPageActivity with a slide animation, and a
 * comment tap goes to NewActivityCommentActivity. The activity entity is passed as an extra in
 * both cases.
 */
package app.activities;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.evrinex.a360.ui.activities.postpage.NewActivityCommentActivity;
import com.evrinex.a360.ui.activities.postpage.PostPageActivity;
import com.evrinex.bim360team.R;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;

import app.fileactions.FileOpener;

/**
 * Handles taps in the activity feed and on a post's header: an activity opens its post page, a
 * file of a file activity opens in its viewer, and the comment button opens the comment editor.
 */
public class ActivityClickListener {

    public final FragmentActivity activity;
    /**
     * Id of the project whose feed shows the activities, empty when there is none.
     */
    public final String projectId;
    /**
     * Created on the first file tap and reused for every later one.
     */
    public FileOpener fileOpener;

    public ActivityClickListener(FragmentActivity activity, String projectId) {
        this.activity = activity;
        this.projectId = projectId;
    }

    /**
     * A file opens in the viewer that fits its type; an activity opens its post page with its
     * comments.
     */
    public void onActivityClicked(BaseEntity entity) {
        // If the listener was built without an activity, or the tap has no entity, nothing
        // happens.
        if (activity == null || entity == null) {
            return;
        }
        // FileEntity is checked first. A BaseEntity that is neither a file nor an activity is
        // ignored.
        if (entity instanceof FileEntity) {
            if (fileOpener == null) {
                fileOpener = new FileOpener();
            }
            fileOpener.openFile((FileEntity) entity, activity);
        } else if (entity instanceof ActivityEntity) {
            Intent intent = new Intent(activity, PostPageActivity.class);
            // The comment editor receives the entity under this same extra key.
            intent.putExtra("INTENT_EXTRA_ACTIVITY", (ActivityEntity) entity);
            activity.startActivity(intent);
            // Must follow startActivity so that the slide animation replaces the default
            // transition of the screen just started.
            activity.overridePendingTransition(R.anim.slide_in_to_left, R.anim.slide_out_to_left);
        }
    }

    /**
     * Opens the editor for a new comment on the activity.
     */
    public void onCommentClicked(ActivityEntity entity) {
        // A missing activity or entity makes the tap do nothing.
        if (activity == null || entity == null) {
            return;
        }
        Intent intent = new Intent(activity, NewActivityCommentActivity.class);
        intent.putExtra("INTENT_EXTRA_ACTIVITY", entity);
        activity.startActivity(intent);
    }
}
