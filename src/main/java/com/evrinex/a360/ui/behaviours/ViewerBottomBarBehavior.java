/*
 * Lifts a LinearLayout bottom bar above any Snackbar in the same CoordinatorLayout, with no
 * device-type check. layoutDependsOn accepts any Snackbar layout as a dependency, and
 * onDependentViewChanged moves the bar by the visible part of that Snackbar.
 */
package com.evrinex.a360.ui.behaviours;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Moves the viewer bottom bar up out of the way of a Snackbar.
 */
public class ViewerBottomBarBehavior extends CoordinatorLayout.Behavior {

    public ViewerBottomBarBehavior() {
    }

    public ViewerBottomBarBehavior(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isSnackbarView(final View View) {
        return View instanceof Snackbar.SnackbarLayout;
    }

    public boolean offsetForSnackbar(LinearLayout linearLayout, final View dependency) {
        // The instanceof check repeats the dependency filter, so any other view passed here leaves
        // the translation unchanged; true is returned either way.
        if (dependency instanceof Snackbar.SnackbarLayout) {
            // The result is never positive: a fully shown Snackbar of height 60 gives -60, and one
            // pushed down by 60 or more gives 0.
            linearLayout.setTranslationY(Math.min(0.0f, dependency.getTranslationY() - dependency.getHeight()));
        }
        return true;
    }

    @Override
    public boolean layoutDependsOn(final CoordinatorLayout parent, final View child, final View dependency) {
        final LinearLayout viewerBottomBar = (LinearLayout) child;
        return isSnackbarView(dependency);
    }

    @Override
    public boolean onDependentViewChanged(final CoordinatorLayout parent, final View child, final View dependency) {
        return offsetForSnackbar((LinearLayout) child, dependency);
    }
}
