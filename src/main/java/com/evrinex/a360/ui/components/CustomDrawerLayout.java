/*
 * DrawerLayout that ignores the back key and always measures itself at exactly the size it is
 * offered.
 */
package com.evrinex.a360.ui.components;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * Disables the back button on a DrawerLayout
 */
public class CustomDrawerLayout extends DrawerLayout {
    public CustomDrawerLayout(final Context context) {
        super(context);
    }

    public CustomDrawerLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("UnusedDeclaration")
    public CustomDrawerLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Returning false for the back key skips DrawerLayout's own handling, such as closing an
        // open drawer. It also reports the event as unconsumed so it can propagate.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return false;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        int devicePortrait = MeasureSpec.EXACTLY;
        int deviceLandscape = MeasureSpec.EXACTLY;
        // Both specs keep their size but are switched to EXACTLY, so an AT_MOST or UNSPECIFIED
        // parent spec no longer lets the layout shrink; for example AT_MOST 1080 becomes EXACTLY
        // 1080.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthSpec), devicePortrait), MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightSpec), deviceLandscape));
    }
}
