package com.evrinex.a360.ui.components;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class SmoothScrollRecyclerView extends RecyclerView {
    public SmoothScrollRecyclerView(Context context) { super(context); }

    public SmoothScrollRecyclerView(Context context, AttributeSet attrs) { super(context, attrs); }

    public SmoothScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Custom version of smoothScrollToPosition() that uses a workaround
    // for scrolling to non-visible items.
    public void smoothScrollToPositionAdjusted(final int pos) {
        // Without an adapter the count is Integer.MAX_VALUE, so the upper clamp never applies.
        int cnt = 0x7fffffff;
        if (getAdapter() != null) {
            cnt = getAdapter().getItemCount();
        }

        int actual = pos;

        // Move an off-screen target further in the scroll direction by half the visible children
        if (getChildCount() > 0 && actual > 0 && actual < cnt) {
            int firstPos = getChildPosition(getChildAt(0));
            int lastPos  = getChildPosition(getChildAt(getChildCount() - 1));
            int delta = getChildCount()/2;

            if (actual > lastPos) {
                actual = Math.min(actual + delta, cnt-1);
            } else if (actual < firstPos) {
                // The lower clamp is 1, not 0.
                actual = Math.max(actual - delta, 1);
            }
        }

        // Start scrolling
        if (actual >= 0) {
            smoothScrollToPosition(actual);

            final int scrollToPos = actual;

            // After 1.5 seconds stop the smooth scroll and jump to the target position
            postDelayed(new Runnable() {
                public void run() {
                    smoothScrollBy(0, 0);

                    try {
                        scrollToPosition(scrollToPos);
                    } catch (NullPointerException e) {
                        // The retry target drops by the child count, e.g. 45 with 10 children
                        // jumps to 35.
                        scrollToPosition(scrollToPos - getChildCount());
                    }
                }
            }, 1500);
        }
    }
}
