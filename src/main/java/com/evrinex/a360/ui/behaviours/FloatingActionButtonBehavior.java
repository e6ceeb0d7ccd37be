/*
 * Lets a CoordinatorLayout shift a FloatingActionsMenu upward while a Snackbar is shown, but only
 * when the is_phone boolean resource is true. layoutDependsOn picks Snackbar views as dependencies
 * through isSnackbarDependent. The layout then calls onDependentViewChanged, which sets the menu's
 * translation from the Snackbar's current position.
 */
package com.evrinex.a360.ui.behaviours;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;

import com.evrinex.bim360team.R;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

/**
 * Moves a FloatingActionsMenu up out of the way of a Snackbar on phones.
 */
public class FloatingActionButtonBehavior extends CoordinatorLayout.Behavior {

    public FloatingActionButtonBehavior() {

    }

    public FloatingActionButtonBehavior(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isSnackbarDependent(final CoordinatorLayout parent, final View dependency) {
        // Both conditions must hold, so on non-phone configurations no dependency is registered
        // and the menu never moves.
        final boolean phone = parent.getResources().getBoolean(R.bool.is_phone) && (dependency instanceof Snackbar.SnackbarLayout);
        return phone;
    }

    public boolean offsetForSnackbar(FloatingActionsMenu fab, final View dependency) {
        // Example: a 48 px Snackbar at translationY 0 gives min(0, -48) = -48, lifting the menu by
        // 48 px. While it slides in at translationY 20 the menu sits at -28, and at 48 or beyond
        // the result clamps to 0.
        fab.setTranslationY(Math.min(0.0f, dependency.getTranslationY() - dependency.getHeight()));
        return true;
    }

    @Override
    public boolean layoutDependsOn(final CoordinatorLayout parent, final View child, final View dependency) {
        final FloatingActionsMenu fab = (FloatingActionsMenu) child;
        return isSnackbarDependent(parent, dependency);
    }

    @Override
    public boolean onDependentViewChanged(final CoordinatorLayout parent, final View child, final View dependency) {
        return offsetForSnackbar((FloatingActionsMenu) child, dependency);
    }
}
