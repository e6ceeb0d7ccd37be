/*
 * Pull-to-refresh layout that takes its spinner colours from a resource array and swallows index
 * and stack overflow errors raised while drawing.
 */
package com.evrinex.a360.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import android.support.v4.widget.SwipeRefreshLayout;

import com.evrinex.bim360team.R;

public class A360SwipeRefresh extends SwipeRefreshLayout {
    public A360SwipeRefresh(Context context) {
        super(context);
    }

    public A360SwipeRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressBarColors() {
        // The array needs at least three entries, and the first colour is passed again as the
        // fourth so the colour cycle returns to it.
        int [] colors = getResources().getIntArray(R.array.progress_bar_colors);
        setColorSchemeColors(colors[0], colors[1],colors[2],colors[0]);
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            super.draw(canvas);
        } catch (java.lang.IndexOutOfBoundsException | java.lang.StackOverflowError ex) {
            // Drawing errors from the base layout are ignored
        }
    }
}
