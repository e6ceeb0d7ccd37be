/*
 * Slides a dock view in and out with loaded animations, toggling it between VISIBLE and GONE; it
 * ignores multi-sheet state changes and holds nothing to release on dispose.
 */
package app.viewer;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evrinex.bim360team.R;

public class SlideDockControl implements DockControl {
    public Context context;
    public final View dockView;

    public SlideDockControl(Context context, View dockView) {
        this.context = context;
        this.dockView = dockView;
    }

    @Override
    public void onStateChanged(boolean multiSheetsEnabled) {
        //no-op
    }

    @Override
    public void show() {
        // Skipped when already visible, so repeated calls do not restart the animation; an
        // INVISIBLE dock also counts as hidden here.
        if (dockView.getVisibility() != View.VISIBLE) {
            final Animation showAnimation = AnimationUtils.loadAnimation(context, R.anim.viewer_dock_slide_in_from_bottom);
            // The animation is attached before the visibility change so the change is animated.
            dockView.setAnimation(showAnimation);
            dockView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hide() {
        // GONE also frees the dock's layout space; the guard makes repeat calls no-ops.
        if (dockView.getVisibility() != View.GONE) {
            final Animation hideAnimation = AnimationUtils.loadAnimation(context, R.anim.viewer_dock_slide_out_to_bottom);
            dockView.setAnimation(hideAnimation);
            dockView.setVisibility(View.GONE);
        }
    }


    @Override
    public void dispose() {
        //no-op
    }
}
