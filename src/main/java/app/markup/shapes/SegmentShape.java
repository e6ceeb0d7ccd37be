package app.markup.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.evrinex.a360.ui.activities.markup.DrawableImageView;

import app.mobile.client.ui.widgets.drawing.DrawPaint;

/**
 * A measured segment with crossbars at both ends. When a label is set, the line is split into two
 * pieces around the label at the midpoint.
 */
public class SegmentShape extends MarkupShape {

    public float startX;
    public float startY;
    public float endX;
    public float endY;

    public float firstEndX, firstEndY; // one side of the marker line across the end point
    public float secondEndX, secondEndY; // other side of the marker line across the end point
    public float firstStartX, firstStartY; // one side of the marker line across the start point
    public float secondStartX, secondStartY; // other side of the marker line across the start point

    public float labelX;
    public float labelY;
    public float textScale;
    public DrawPaint linePaint;
    public DrawPaint labelPaint;
    public String label = "";

    // ends of the two segment pieces beside the label; -1 when the label does not fit along the segment
    public float labelLeftX, labelLeftY, labelRightX, labelRightY;

    @Override
    public void activate() {
        super.activate();
        layoutLabel();
    }

    @Override
    public void draw(Canvas canvas) {
        // With a label, the line's pieces come from layoutLabel, and this method does not
        // recompute them.
        if (!label.isEmpty()) {
            if (labelRightX != -1) { // -1 means the label does not fit along the segment, so the segment line is left out
                canvas.drawLine(labelLeftX, labelLeftY, endX, endY, paint);
                canvas.drawLine(startX, startY, labelRightX, labelRightY, paint);
            }
        } else {
            if (!active) {
                computeSegment(); // recomputed on every draw until the shape is activated
            }
            canvas.drawLine(startX, startY, endX, endY, paint);
        }

        // draw end markers
        canvas.drawLine(secondEndX, secondEndY, firstEndX, firstEndY, linePaint);
        canvas.drawLine(secondStartX, secondStartY, firstStartX, firstStartY, linePaint);

        // Text is drawn only after activation.
        if (active && labelX != 0) {
            canvas.drawText(label, labelX, labelY, labelPaint);
        }
    }

    public SegmentShape(DrawPaint basePaint, float fromX, float fromY) {
        super(DrawableImageView.DrawTool.Segment, basePaint);
        startX = fromX;
        endX = fromX;
        startY = fromY;
        endY = fromY;
        // The line is 70% and the crossbars 50% of the base stroke width.
        paint.setStrokeWidth(basePaint.getStrokeWidth() * 0.7f);

        linePaint = new DrawPaint(basePaint);
        linePaint.setStrokeWidth(basePaint.getStrokeWidth() * 0.5f);

        labelPaint = new DrawPaint(basePaint);
        labelPaint.setStyle(Paint.Style.FILL);
        // CENTER alignment makes labelX the middle of the text, which the half-width offsets below
        // rely on.
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Swaps the ends so that startY <= endY. After this call, start and end may have changed
     * places. Example: start (0,0), end (100,200), text size 20, label width 40 gives pieces
     * (0,0)-(35,70) and (55,110)-(100,200).
     */
    public final void layoutLabel() {
        if (endY < startY) {
            float swapX = endX;
            float swapY = endY;
            endX = startX;
            endY = startY;
            startX = swapX;
            startY = swapY;
        }
        computeSegment(); // for computing the position of the perpendicular lines that mark the endpoints of the measured segment
        labelX = (startX + endX) / 2;
        labelY = (startY + endY) / 2;
        float fontAscent = paint.getTextSize();
        float labelWidth = labelPaint.measureText(label);
        labelLeftY = (endY + startY - fontAscent) / 2;
        labelLeftX = startX / startY * labelLeftY;

        // For a horizontal segment dy is 0, so scale is infinite. Dividing by it below yields 0,
        // which keeps the piece ends at endY.
        float scale = (endX - startX) / (endY - startY); // dx/dy
        float offset = paint.getTextSize() / 2; // gap kept between the label and the segment pieces

        if (startY <= labelY - fontAscent - offset) // the segment is tall enough to leave a gap for the label
        {
            labelRightY = labelY - fontAscent - offset;
            labelLeftY = labelY + offset;
            labelRightX = endX - scale * (endY - labelRightY);
            labelLeftX = endX - scale * (endY - labelLeftY);
            // True when x falls as y rises. Only the right piece's end is then moved to the
            // label's side, and the left piece keeps its vertical gap.
            if (labelRightX > labelLeftX) {
                float candidateX = fontAscent / 2 + labelWidth / 2 + labelX;
                if (candidateX < labelRightX) { // keep the piece clear of the label horizontally
                    labelRightX = candidateX;
                    // Puts the new x back on the segment: y = endY - (endX - x) / scale.
                    labelRightY = endY - (endX - labelRightX) / scale;
                }
            } else
            {
                float candidateX = labelX - (fontAscent / 2 + labelWidth / 2);
                if (candidateX > labelRightX) // keep the piece clear of the label horizontally
                {
                    labelRightX = candidateX;
                    labelRightY = endY - (endX - labelRightX) / scale;
                }
            }
        } else {

            // The segment is too flat for a vertical gap, so the pieces are split by horizontal
            // distance from the midpoint instead.
            float labelWidthOffset = paint.getTextSize() / 2 + labelWidth / 2;
            if (labelX + labelWidthOffset < Math.max(endX, startX)) {
                if (startX < endX) {
                    labelRightX = labelX - labelWidthOffset;
                    labelLeftX = labelX + labelWidthOffset;
                } else {
                    labelRightX = labelX + labelWidthOffset;
                    labelLeftX = labelX - labelWidthOffset;
                }
                labelRightY = endY - (endX - labelRightX) / scale;
                labelLeftY = endY - (endX - labelLeftX) / scale;
            } else { // the label would stick out past the end of the segment
                labelRightY = -1;
                labelLeftY = -1;

                labelRightX = -1;
                labelLeftX = -1;
            }
        }
    }

    /**
     * Crossbars are perpendicular to the segment with half-length equal to the text size. Example:
     * (0,0)-(0,100) with size 20 gives an end bar from (20,100) to (-20,100).
     */
    public final void computeSegment() {

        float dx = endX - startX;
        float dy = endY - startY;
        float len = (float) Math.sqrt(dx * dx + dy * dy);

        textScale = paint.getTextSize() / len;

        float perpX = textScale * dx;
        float perpY = textScale * dy;

        // set coordinates for perpendicular line at the end point of the segment
        firstEndX = endX + perpY;
        firstEndY = endY - perpX;
        secondEndX = endX - perpY;
        secondEndY = endY + perpX;

        // set coordinates for perpendicular line at the start point of the segment
        firstStartX = startX + perpY;
        firstStartY = startY - perpX;
        secondStartX = startX - perpY;
        secondStartY = startY + perpX;
    }
}
