/*
 * Keeps a segment's label in step with an on-screen editor: each text change stores the text in
 * the current SegmentShape, lays the label out again, centres the editor on offsetX and redraws
 * the view.
 */
package app.markup.shapes;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.RelativeLayout;

import com.evrinex.a360.ui.activities.markup.DrawableImageView;

public class TextChangeWatcher implements TextWatcher {

    public final DrawableImageView view;
    public final RelativeLayout.LayoutParams layoutParams;
    public final float offsetX;

    public TextChangeWatcher(DrawableImageView view, RelativeLayout.LayoutParams layoutParams, float offsetX) {
        this.view = view;
        this.layoutParams = layoutParams;
        this.offsetX = offsetX;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Precondition: view.shape must be a SegmentShape. Any other shape throws
        // ClassCastException.
        SegmentShape sShape = (SegmentShape) view.shape;
        sShape.label = s.toString();
        // layoutLabel must run after label is set, since it measures the new text.
        sShape.layoutLabel();
        float halfLabelWidth = sShape.labelPaint.measureText(sShape.label) / 2;
        // Subtracting half the measured width centres the editor; e.g. offsetX 300 and an 80-pixel
        // label give a left margin of 260.
        layoutParams.leftMargin = (int) offsetX - (int) halfLabelWidth;
        view.labelEditor.setLayoutParams(layoutParams);
        view.invalidate();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
