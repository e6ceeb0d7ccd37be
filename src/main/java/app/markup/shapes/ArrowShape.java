package app.markup.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.evrinex.a360.ui.activities.markup.DrawableImageView;

import app.mobile.client.ui.widgets.drawing.DrawPaint;
import app.mobile.client.ui.widgets.drawing.DrawPath;

/**
 * A filled arrow from the start point to the end point. The arrowhead size follows the paint's
 * text size, not the arrow's length.
 */
public class ArrowShape extends MarkupShape {

    public float startX;
    public float startY;
    public float endX;
    public float endY;
    public DrawPath arrowPath;

    public float leftX, leftY, rightX, rightY;
    public float bendX1, bendY1, bendX2, bendY2; // the two inner corners of the arrowhead
    public float textScale; // arrowhead size relative to the arrow length

    /**
     * Builds the path once more from the final end point. From then on, draw reuses that path and
     * does not rebuild it.
     */
    @Override
    public void activate() {
        super.activate();
        computeArrow();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!active) {
            computeArrow(); // recomputed on every draw until the shape is activated
        }
        canvas.drawPath(arrowPath, paint);
    }

    /**
     * Start and end both begin at the touch point. A stroke width of 1 with FILL_AND_STROKE makes
     * the outline fill as a solid arrow.
     */
    public ArrowShape(DrawPaint basePaint, float fromX, float fromY) {
        super(DrawableImageView.DrawTool.Arrow, basePaint);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(1.0f);
        startX = fromX;
        endX = fromX;
        startY = fromY;
        endY = fromY;
    }

    public final void computeArrow() {
        float dx = endX - startX;
        float dy = endY - startY;
        float len = (float) Math.sqrt(dx * dx + dy * dy);

        float arrowLen = paint.getTextSize(); // arrowhead size is derived from the text size

        // Example: a 100 long horizontal arrow with text size 20 gives textScale 0.2 and
        // inverseScale 0.8.
        textScale = arrowLen / len;

        float inverseScale = 1 - textScale; // for computing the two arrowhead points

        // The head's base corners sit at inverseScale along the shaft, offset sideways by
        // textScale times the length, which equals the text size. In the example, left is
        // (start+80, +20) and right is (start+80, -20).
        leftX = startX + inverseScale * dx - textScale * dy;
        leftY = startY + inverseScale * dy + textScale * dx;
        rightX = startX + inverseScale * dx + textScale * dy;
        rightY = startY + inverseScale * dy - textScale * dx;

        // weighted centroid of the arrowhead triangle, with the tip counted 1.2 times;
        // the inner corners lie between the outer corners and this point
        float centroidX = (leftX + rightX + 1.2f * endX) / 3.2f;
        float centroidY = (leftY + rightY + 1.2f * endY) / 3.2f;

        bendX1 = (leftX + 2 * centroidX) / 3;
        bendY1 = (leftY + 2 * centroidY) / 3;

        bendX2 = (rightX + 2 * centroidX) / 3;
        bendY2 = (rightY + 2 * centroidY) / 3;

        arrowPath = new DrawPath();
        arrowPath.setFillType(Path.FillType.EVEN_ODD);


        // One outline: start, inner corner, outer corner, tip, outer corner, inner corner, back to
        // start.
        arrowPath.moveTo(startX, startY);
        arrowPath.lineTo(bendX1, bendY1);

        arrowPath.lineTo(leftX, leftY);
        arrowPath.lineTo(endX, endY);
        arrowPath.lineTo(rightX, rightY);

        arrowPath.lineTo(bendX2, bendY2);
        arrowPath.lineTo(startX, startY);
        arrowPath.close();
    }
}
