package com.evrinex.a360.ui.activities.viewer;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import android.support.v7.widget.AppCompatTextView;

/**
 * The constructors pass straight through to AppCompatTextView; the only change in behaviour is the override
 * below.
 */
public class StubViewForActionMenu extends AppCompatTextView {
    public StubViewForActionMenu(final Context context) {
        super(context);
    }

    public StubViewForActionMenu(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public StubViewForActionMenu(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    // Never asks a parent to scroll this view into sight
    @Override
    public boolean requestRectangleOnScreen(final Rect rectangle, final boolean immediate) {
        // Returning false reports that no parent scrolled.
        return false;
    }
}
