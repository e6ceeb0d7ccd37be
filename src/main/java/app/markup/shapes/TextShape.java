/*
 * Multi-line text anchored at an origin; each entry in lines is drawn at originX, with each
 * baseline lineHeight below the one before.
 */
package app.markup.shapes;

import android.graphics.Canvas;

import com.evrinex.a360.ui.activities.markup.DrawableImageView;

import app.mobile.client.ui.widgets.drawing.DrawPaint;

import java.util.ArrayList;

public class TextShape extends MarkupShape {

    public float originX;
    public float originY;
    public float lineHeight;
    public ArrayList<String> lines;

    public TextShape(DrawPaint basePaint, float newX, float newY) {
        super(DrawableImageView.DrawTool.Text, basePaint);
        lines = new ArrayList<>();
        originX = newX;
        originY = newY;
    }

    @Override
    public void draw(Canvas canvas) {
        // An empty list draws nothing; e.g. with lineHeight 40, the third line (i = 2) is drawn at
        // originY + 80.
        for (int i = 0; i < lines.size(); i++) {
            canvas.drawText(lines.get(i), originX, originY + i * lineHeight, paint);
        }
    }
}
