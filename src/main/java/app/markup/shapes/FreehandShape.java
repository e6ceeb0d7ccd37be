/*
 * Holds a finished freehand stroke as a DrawPath and draws it with the shape's own paint, with no
 * geometry to recompute.
 */
package app.markup.shapes;

import android.graphics.Canvas;

import com.evrinex.a360.ui.activities.markup.DrawableImageView;

import app.mobile.client.ui.widgets.drawing.DrawPaint;
import app.mobile.client.ui.widgets.drawing.DrawPath;

public class FreehandShape extends MarkupShape {

    public DrawPath path;


    public FreehandShape(DrawPaint basePaint, DrawPath path) {
        super(DrawableImageView.DrawTool.Freehand, basePaint);
        this.path = path;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

}
