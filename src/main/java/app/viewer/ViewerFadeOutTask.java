/*
 * Runnable that fades the activity's status text to transparent over one second. When the fade
 * ends, it collapses the view through a helper.
 */
package app.viewer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.evrinex.a360.ui.activities.viewer.ViewerActivity;

import app.download.AppUtils;

public class ViewerFadeOutTask implements Runnable {
    private final ViewerActivity activity;

    public ViewerFadeOutTask(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Collapsing waits for the animation to end so the fade stays visible until it
                // finishes.
                AppUtils.collapseView(activity.statusText);
            }
        };

        activity.statusText.animate().alpha(0.0f).setDuration(1000).setListener(listener);
    }
}
