/*
 * Controls three views (a slider, a panel and a toolbar) in response to dock events, using
 * visibility changes and slide animations loaded from resources. show() animates the slider, drops
 * the toolbar and reveals the panel. hide() removes the panel at once and makes the toolbar
 * invisible. dispose() slides the panel out. showPanel is shared by show() and onStateChanged and
 * reveals the panel only when it is not already visible.
 */
package app.viewer;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evrinex.bim360team.R;

public class DockAnimator implements DockControl {

    public final View slideView;
    public final View panelView;
    public final View toolbarView;
    /**
     * Used only to load the animation resources, so it must be set before any dock method runs.
     */
    public Context context;

    public DockAnimator(Context context, View slideView, View panelView, View toolbarView) {
        this.context = context;
        this.slideView = slideView;
        this.panelView = panelView;
        this.toolbarView = toolbarView;
    }

    @Override
    public void onStateChanged(boolean isOpened) {
        if (isOpened) {
            showPanel();
        }
    }

    @Override
    public void hide() {
        // The panel disappears without an exit animation, unlike the one in dispose().
        panelView.setVisibility(View.GONE);

        Animation fabSliderHide = AnimationUtils.loadAnimation(context, R.anim.viewer_dock_slide_in_from_left);
        slideView.setAnimation(fabSliderHide);

        // INVISIBLE keeps the toolbar's layout space, whereas show() and dispose() use GONE and
        // release it.
        toolbarView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void show() {
        Animation fabSliderShow = AnimationUtils.loadAnimation(context, R.anim.viewer_dock_slide_from_right_to_left);
        slideView.setAnimation(fabSliderShow);

        toolbarView.setVisibility(View.GONE);
        showPanel();
    }

    @Override
    public void dispose() {
        toolbarView.setVisibility(View.GONE);

        // The slide-out runs only while the panel is showing, so a repeated dispose() does not
        // replay it.
        if (panelView.getVisibility() == View.VISIBLE) {
            Animation panelSlideOut = AnimationUtils.loadAnimation(context, R.anim.viewer_dock_slide_out_to_left);
            panelView.setAnimation(panelSlideOut);
            panelView.setVisibility(View.GONE);
        }
    }

    public final void showPanel() {
        // This guard stops onStateChanged(true) after show() from restarting the slide-in on an
        // already visible panel.
        if (panelView.getVisibility() == View.VISIBLE) {
            return;
        }

        Animation panelSlideIn = AnimationUtils.loadAnimation(context, R.anim.viewer_dock_slide_in_from_left);
        panelView.setAnimation(panelSlideIn);
        panelView.setVisibility(View.VISIBLE);
    }
}
