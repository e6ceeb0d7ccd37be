/*
 * Lets the hosting screen switch user page swiping off and on while the pager keeps its normal
 * behaviour otherwise. Both touch hooks read the swipeable flag on every event. When the flag is
 * false they return false, so the pager neither takes touches from its child pages nor consumes
 * them itself.
 */
package com.evrinex.a360.ui.fragments.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NonSwipeableViewPager extends ViewPager {

    /**
     * Public, and also written by setSwipeable. A change applies from the next touch event,
     * because nothing caches the value.
     */
    public boolean swipeable = true;

    public NonSwipeableViewPager(Context context) {
        super(context);
    }

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (swipeable) {
            return super.onInterceptTouchEvent(event);
        }

        // Swiping is disabled, so the event is not intercepted
        else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (swipeable) {
            return super.onTouchEvent(event);
        }

        // Swiping is disabled, so the event is not handled
        else {
            return false;
        }
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }
}
