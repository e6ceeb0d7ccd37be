/*
 * Manages the viewer's walking-man and gravity buttons along with pin and view-cube visibility.
 * The constructor finds both buttons and registers them with the activity's docked-bar listener.
 * The two layout methods place the active viewer's joystick relative to the display size, then
 * either position the gravity button or remove it. hideAll and showAll post bus events and toggle
 * the buttons. updateForEntity chooses between starting walkthrough, offering the walking man or
 * disabling walkthrough, based on the file kind.
 */
package viewer.controls;

import android.graphics.Point;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evrinex.a360.ui.activities.viewer.ViewerActivity;
import com.evrinex.bim360team.R;
import com.evrinex.lmv.controller.LmvViewerBus;
import com.evrinex.sdk.model.entities.FileEntity;

import app.core.client.ui.screens.viewer.AccuratePinMediator;
import app.viewer.LmvDelegate;
import app.viewer.ViewerDelegate;
import app.viewer.ViewerPresenter;
import app.download.AppUtils;
import app.res.SessionManager;

/**
 * Controller that stores and manages references to ViewerActivity buttons.
 *
 */
public class ViewerButtonController {
    public ViewerActivity activity;
    public SessionManager settings;

    public View walkingManButton;
    public ImageView gravityButton;
    /**
     * Neither flag is set in this class; showAll reads viewCubeEnabled to decide on the view cube
     * and aecEnabled to decide whether an AEC file stops the delegate.
     */
    public boolean viewCubeEnabled;
    public boolean aecEnabled;

    public boolean walkthroughActive = false;

    public ViewerButtonController(ViewerActivity activity) {
        this.activity = activity;
        this.settings = SessionManager.getInstance();

        walkingManButton = activity.findViewById(R.id.viewer_walking_man_button);
        activity.assignButtonToDockedBarListener(walkingManButton);

        gravityButton = (ImageView) activity.findViewById(R.id.viewer_walkthrough_gravity_button);
        activity.assignButtonToDockedBarListener(gravityButton);
    }

    /**
     * Places the viewer control near the top right corner and the gravity button next to it.
     */
    public void layoutGravityButton(AccuratePinMediator pinMediator) {
        Point displaySize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(displaySize);
        int w = displaySize.x;

        int factor = activity.getResources().getInteger(R.integer.viewer_walkthrough_position_factor);

        float size = AppUtils.dpToPx(activity, 40.0F);
        float margin = AppUtils.dpToPx(activity, 20.0F);
        float offset = AppUtils.dpToPx(activity, 40.0F);

        // At density 1 on a display 1080 wide with factor 1: x = 1080 - 20 - 40 = 1020 and y = 40
        // + 20 + 40 = 100.
        float x = w - margin - factor * offset;
        float y = size + margin + offset;

        // pinMediator must be a ViewerPresenter and its active delegate an LmvDelegate, or these
        // casts throw ClassCastException; with no active delegate only the gravity button moves.
        ViewerDelegate delegate = ((ViewerPresenter) pinMediator).activeDelegate;
        if (delegate != null) {
            ((LmvDelegate) delegate).viewerFragment.setJoystickPosition(x, y);
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gravityButton.getLayoutParams();
        // In the same example, the right margin is 2 × 40 + 10 + 20 = 110 and the bottom margin is
        // 100 - 40 = 60; the cast needs the button to sit in a RelativeLayout.
        params.rightMargin = (int) ((factor + 1) * offset + margin / 2 + margin);
        params.bottomMargin = (int) (y - offset);
        gravityButton.setLayoutParams(params);
    }

    /**
     * Places the viewer control near the bottom right corner and hides the gravity button.
     */
    public void layoutWithoutGravityButton(AccuratePinMediator pinMediator) {
        Point displaySize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(displaySize);
        int w = displaySize.x;
        int h = displaySize.y;

        int factor = activity.getResources().getInteger(R.integer.viewer_walkthrough_position_factor);

        float size = AppUtils.dpToPx(activity, 40.0F);
        float margin = AppUtils.dpToPx(activity, 20.0F);
        // Unlike layoutGravityButton, this method folds the factor into offset itself.
        float offset = (float) factor * AppUtils.dpToPx(activity, 40.0F);

        float x = w - margin - offset;
        // At density 1 on a 1080 × 1920 display with factor 1: x = 1020 and y = 1920 - 40 - 20 -
        // 40 = 1820, near the bottom right.
        float y = h - size - margin - offset;

        ViewerDelegate delegate = ((ViewerPresenter) pinMediator).activeDelegate;
        if (delegate != null) {
            ((LmvDelegate) delegate).viewerFragment.setJoystickPosition(x, y);
        }

        gravityButton.setVisibility(View.GONE);
    }

    public void hideAll(boolean withAnimation) {
        LmvViewerBus.PinEvent.ToViewer.postHideAllPins();
        LmvViewerBus.ViewCubeEvent.postHideViewCube();
        AppUtils.collapseView(gravityButton);
        animateWalkingMan(withAnimation, false);
    }

    public void showAll(boolean withAnimation, FileEntity file, AccuratePinMediator pinMediator) {
        LmvViewerBus.PinEvent.ToViewer.postShowAllPins();
        // Pins always reappear, but the view cube does only when enabled.
        if (viewCubeEnabled) {
            LmvViewerBus.ViewCubeEvent.postShowViewCube();
        }
        if (file != null) {
            // The AEC check comes first, so a file that passes both checks never reaches the
            // walking-man branch.
            if (file.isAecFile()) {
                if (aecEnabled) {
                    ViewerDelegate delegate = ((ViewerPresenter) pinMediator).activeDelegate;
                    if (delegate != null) {
                        ((LmvDelegate) delegate).onStop();
                    }
                }
            } else if (file.isMaybeAecFile()) {
                animateWalkingMan(withAnimation, true);
            }
        }
        // Runs for every file, including a null one.
        activity.applyViewerModule(activity.getViewerModule());
    }

    public void updateForEntity(FileEntity file, boolean autoActivateWalkthrough, boolean withAnimation) {
        // A null file, or auto-activation turned off, skips straight to disabling walkthrough.
        if (file != null && autoActivateWalkthrough) {
            if (file.isAecFile()) {
                activity.startWalkthrough();
                return;
            }
            if (file.isMaybeAecFile()) {
                animateWalkingMan(withAnimation, true);
                return;
            }
        }
        activity.disableWalkthrough();
    }

    /**
     * Returns true only when an animated change was started; it returns false when the button is
     * already in the requested state, and always false when not animated.
     */
    public boolean animateWalkingMan(boolean isAnimated, boolean isVisible) {
        if (isAnimated) {
            if (isVisible) {
                if (walkingManButton.getVisibility() != View.VISIBLE) {
                    // The animation is attached before the visibility change.
                    Animation inAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_right_short);
                    walkingManButton.setAnimation(inAnimation);
                    AppUtils.showView(walkingManButton);

                    return true;

                }
            } else {
                // Checks against GONE rather than VISIBLE, so an INVISIBLE button still slides
                // out.
                if (walkingManButton.getVisibility() != View.GONE) {
                    Animation outAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_to_right_medium);
                    walkingManButton.setAnimation(outAnimation);
                    AppUtils.collapseView(walkingManButton);

                    return true;
                }
            }
        } else {
            // Without animation the button is shown or collapsed at once, as isVisible asks.
            if (isVisible) {
                AppUtils.showView(walkingManButton);
            } else {
                AppUtils.collapseView(walkingManButton);
            }
        }
        return false;
    }

    public void setGravityButtonVisible(boolean visible) {
        if (visible) {
            AppUtils.showView(gravityButton);
        } else {
            AppUtils.collapseView(gravityButton);
        }

    }

}
