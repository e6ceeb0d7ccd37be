/*
 * Base of the markup shapes: each starts inactive with its own DrawPaint built from the given base
 * paint, and subclasses draw on a Canvas and override activate to fix their geometry once drawing
 * ends.
 */
package app.markup.shapes;

import android.graphics.Canvas;

import com.evrinex.a360.ui.activities.markup.DrawableImageView;

import app.mobile.client.ui.widgets.drawing.DrawPaint;

import java.io.Serializable;

public abstract class MarkupShape implements Serializable {
    public boolean active;
    public DrawPaint paint;

    public MarkupShape(DrawableImageView.DrawTool type, DrawPaint basePaint) {
        String identifierString = this.getClass().getSimpleName();

        active = false;
        paint = new DrawPaint(basePaint);
    }

    public abstract void draw(Canvas canvas);

    public void activate() {
        active = true;
    }
}
