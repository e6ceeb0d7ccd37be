/*
 * An ImageView whose measured height is always derived from its own measured width, giving a 2:1
 * box.
 */
package com.evrinex.a360.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RectangleImageView extends ImageView {

    public RectangleImageView(final Context context) {
        super(context);
    }

    public RectangleImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public RectangleImageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Super runs first so that the measured width is known. The height spec is then
        // overridden, so a width of 301 px gives a height of 150 px after truncation.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is always half of the measured width
        setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() * 0.5));
    }
}
