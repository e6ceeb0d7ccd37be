/*
 * Animates a circular menu's sub-action items between a shared center point and their own
 * positions, using one ObjectAnimator per item with short staggered start delays. Opening records
 * the center and closing reuses it, so both directions meet at the same point. Both methods raise
 * the animating flag. Each item's animator calls back on end or cancel to restore that item, and
 * the first item's animator, which starts last, also gets a LastAnimationListener. A menu must be
 * attached before either direction is called.
 */
package app.core.client.ui.screens.viewer.contextmenu;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Point;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.animation.MenuAnimationHandler;

/**
 * Animates the items of the menu out from a shared center point when opening and back to it when
 * closing. Each item gets its own animator.
 */
public class CenterMenuAnimationHandler extends MenuAnimationHandler {
    /**
     * Null until the first opening; once set, closing uses it instead of its own argument.
     */
    public Point center = null;
    /**
     * Raised at the start of each open or close; within this class only setAnimating lowers it.
     */
    public boolean animating = false;


    @Override
    public void animateMenuOpening(Point center) {
        // Both directions need the menu, so a missing one fails at once rather than partway through the
        // loop.
        if (this.menu == null)
            throw new NullPointerException("MenuAnimationHandler cannot animate without a valid FloatingActionMenu.");

        this.center = center;
        animating = true;

        Animator last = null;
        ObjectAnimator anim;

        for (int i = 0; i < menu.getSubActionItems().size(); i++) {
            // Items start invisible and shrunk to nothing so they grow and fade in; the holders
            // below give only end values, so each animates from these current values.
            menu.getSubActionItems().get(i).view.setScaleX(0);
            menu.getSubActionItems().get(i).view.setScaleY(0);
            menu.getSubActionItems().get(i).view.setAlpha(0);

            // The target offset is half the item width plus its distance from the center: an item
            // at x 300, 40 wide, with center x 200 ends at translation 120.
            PropertyValuesHolder xLoc = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, menu.getSubActionItems().get(i).width / 2 + (menu.getSubActionItems().get(i).x - center.x));
            PropertyValuesHolder yLoc = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, menu.getSubActionItems().get(i).height / 2 + (menu.getSubActionItems().get(i).y - center.y));

            PropertyValuesHolder rot = PropertyValuesHolder.ofFloat(View.ROTATION, 0f);

            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f);
            PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 1f);

            anim = ObjectAnimator.ofPropertyValuesHolder(menu.getSubActionItems().get(i).view, xLoc, yLoc, rot, scaleX, scaleY, alpha);

            anim.setDuration(250);

            // A tension of 0.9 lets each item slightly pass its target before settling.
            anim.setInterpolator(new OvershootInterpolator(0.9F));

            anim.addListener(new AnimationEndListener(menu.getSubActionItems().get(i), ActionType.OPENING));

            // the first item has the longest start delay, so it finishes last
            if (i == 0)
                last = anim;

            // The delay shrinks with the index: with three items, item 0 waits 30 ms, item 1 waits
            // 20 ms and item 2 waits 10 ms.
            anim.setStartDelay((menu.getSubActionItems().size() - i) * 10);
            anim.start();
        }

        // Stays null when the menu has no items, so no LastAnimationListener is added.
        if (last != null)
            last.addListener(new LastAnimationListener());
    }

    @Override
    public void animateMenuClosing(Point center) {
        if (this.menu == null)
            throw new NullPointerException("MenuAnimationHandler cannot animate without a valid FloatingActionMenu.");

        // The stored opening center overrides the passed one, so items return to the point they
        // came from.
        if (this.center != null)
            center = this.center;

        animating = true;

        Animator last = null;
        ObjectAnimator anim;

        for (int i = 0; i < menu.getSubActionItems().size(); i++) {

            // Negated sum of the same parts as in opening, while scale and alpha end at zero: the
            // item at x 300, 40 wide, with center x 200 ends at translation -120.
            PropertyValuesHolder xLoc = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, -(menu.getSubActionItems().get(i).x - center.x + menu.getSubActionItems().get(i).width / 2));
            PropertyValuesHolder yLoc = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -(menu.getSubActionItems().get(i).y - center.y + menu.getSubActionItems().get(i).height / 2));

            PropertyValuesHolder rot = PropertyValuesHolder.ofFloat(View.ROTATION, 0f);

            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0f);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f);
            PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0f);

            anim = ObjectAnimator.ofPropertyValuesHolder(menu.getSubActionItems().get(i).view, xLoc, yLoc, rot, scaleX, scaleY, alpha);

            anim.setDuration(250);

            anim.setInterpolator(new AccelerateDecelerateInterpolator());

            anim.addListener(new AnimationEndListener(menu.getSubActionItems().get(i), ActionType.CLOSING));

            // the first item has the longest start delay, so it finishes last
            if (i == 0)
                last = anim;

            anim.setStartDelay((menu.getSubActionItems().size() - i) * 10);
            anim.start();
        }

        if (last != null)
            last.addListener(new LastAnimationListener());
    }

    @Override
    protected void setAnimating(boolean isAnimating) {
        animating = isAnimating;
    }

    @Override
    public boolean isAnimating() {
        return animating;
    }


    /**
     * Hands one item and its direction to restoreSubActionViewAfterAnimation once its animator
     * stops, whether it finished or was cancelled; start and repeat are ignored.
     */
    public class AnimationEndListener implements Animator.AnimatorListener {
        public FloatingActionMenu.Item item;
        public ActionType state;

        public AnimationEndListener(FloatingActionMenu.Item item, ActionType state) {
            this.item = item;
            this.state = state;
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            CenterMenuAnimationHandler.this.restoreSubActionViewAfterAnimation(item, state);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            CenterMenuAnimationHandler.this.restoreSubActionViewAfterAnimation(item, state);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }


}
