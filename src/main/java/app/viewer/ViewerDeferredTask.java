/*
 * Runnable that attaches the activity's viewer presenter to its controller whenever it is run, so
 * the attach can be scheduled for later.
 */
package app.viewer;

import com.evrinex.a360.ui.activities.viewer.ViewerActivity;

public class ViewerDeferredTask implements Runnable {
    private final ViewerActivity activity;

    public ViewerDeferredTask(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.aecController.attach(activity.viewerPresenter);
    }
}
