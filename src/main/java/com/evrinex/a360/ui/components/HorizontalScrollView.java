package com.evrinex.a360.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

// Horizontal scroll view that lives inside a vertically scrolling parent.
//
// If the gesture moves more vertically than horizontally then we allow
// the ScrollView parent to intercept the touch events, otherwise we
// disallow the parents from intercepting them.
public class HorizontalScrollView extends android.widget.HorizontalScrollView {

    public boolean allowParentIntercept;
    /**
     * Position of the previous event, updated after every action.
     */
    public float lastTouchX;
    public float lastTouchY;

    public HorizontalScrollView(Context context) {
        super(context);
    }

    public HorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void setAllowParentIntercept(boolean allow) {
        allowParentIntercept = allow;
        // The flag and the parent request are always changed together, so the flag mirrors the
        // last request.
        getParent().requestDisallowInterceptTouchEvent(!allow);
    }

    // If the gesture goes vertical, allow the parent (ScrollView) to intercept and scroll.
    // If the gesture goes horizontal, then disallow the parent (ScrollView) to intercept
    // any further events and continue with our horizontal scroll.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Super runs first so its own drag detection sees every event; its result is returned
        // unchanged.
        boolean rv = super.onInterceptTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // If we're starting a new gesture then don't allow the parent to intercept.
                setAllowParentIntercept(false);
                break;

            case MotionEvent.ACTION_MOVE:
                // Only inspect the gesture direction while the parent is not yet allowed to intercept
                if(!allowParentIntercept) {
                    // Calculate the difference between this motion event and the last event
                    float diffX = Math.abs(ev.getX() - lastTouchX);
                    // Distances are from the previous event, not the gesture start: a step of 3px
                    // across and 5px down hands the gesture to the parent.
                    float diffY = Math.abs(ev.getY() - lastTouchY);

                    // Equal distances stay horizontal. Once allowed, the parent keeps it until the
                    // next ACTION_DOWN.
                    if(diffY > diffX) {
                        setAllowParentIntercept(true);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // If we cancel or finish a gesture then allow the parent to intercept next event
                setAllowParentIntercept(true);
                break;
        }

        // Stored after the switch so each MOVE compares against the event before it.
        lastTouchX = ev.getX();
        lastTouchY = ev.getY();

        return rv;
    }
}
