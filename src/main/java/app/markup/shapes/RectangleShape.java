/*
 * Rectangle dragged from a start corner to an end corner; until activate is called each draw turns
 * the corners into edges again, and activation fixes them once.
 */
package app.markup.shapes;

import android.graphics.Canvas;

import com.evrinex.a360.ui.activities.markup.DrawableImageView;

import app.mobile.client.ui.widgets.drawing.DrawPaint;

public class RectangleShape extends MarkupShape {
    public float startY;
    public float startX;
    public float endX;
    public float endY;
    public float top;
    public float bottom;
    public float left;
    public float right;

    @Override
    public void activate() {
        super.activate();
        computeRect();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!active) {
            computeRect(); // recomputed on every draw until the shape is activated
        }
       canvas.drawRect(left, top, right, bottom, paint);

    }


    public RectangleShape(DrawPaint basePaint, float fromX, float fromY) {
        super(DrawableImageView.DrawTool.Rectangle, basePaint);
        startX = fromX;
        endX = fromX;
        startY = fromY;
        endY = fromY;
    }

    /**
     * Min and max keep the edges ordered whichever way the drag went; e.g. start (50, 80) and end
     * (10, 20) give left 10, top 20, right 50, bottom 80.
     */
    public final void computeRect() {
        top = Math.min(startY, endY);
        bottom = Math.max(startY, endY);
        left = Math.min(startX, endX);
        right = Math.max(startX, endX);
    }
}
