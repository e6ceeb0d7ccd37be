/*
 * Makes a tapped color swatch the selected one in a markup fragment. The previous swatch, kept in
 * the fragment's toolsHost, loses its highlight, and the tapped view takes its place with a white
 * outer stroke. The fragment's brush color and its brush indicator then take the swatch's color.
 */
package app.markup;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

import com.evrinex.bim360team.R;

/**
 * This class handles click on the color swatch.
 */
public class SwatchClickListener implements View.OnClickListener {

    /**
     * Fragment whose toolsHost, brushColor and brush indicator view this listener updates.
     */
    public final MarkupFragment markupView;

    /**
     * Color applied to the brush and painted on the indicator.
     */
    public final int colorValue;

    /**
     * Passed together with the color to setBrushColor.
     */
    public final int colorLabel;

    public SwatchClickListener(final MarkupFragment markupFragment,
                               final int colorValue,
                               final int colorLabel) {
        markupView = markupFragment;
        this.colorValue = colorValue;
        this.colorLabel = colorLabel;
    }

    @Override
    public void onClick(final View view) {
        // toolsHost is null before the first swatch is chosen, so there is no previous swatch to
        // dim.
        if (markupView.toolsHost != null) {
            // dim the previous swatch by making its outer stroke transparent.
            final LayerDrawable backgroundDrawable =
                    (LayerDrawable) markupView.toolsHost.getBackground();
            // Each swatch background must be a LayerDrawable that holds this outer layer as a
            // GradientDrawable, or these casts fail.
            final GradientDrawable outterDrawable =
                    (GradientDrawable) backgroundDrawable
                            .findDrawableByLayerId(R.id.double_rounded_square_outter);
            // Same stroke width as the highlight, only transparent, so the swatch keeps its size.
            outterDrawable.setStroke(
                    (int) markupView.getResources()
                            .getDimension(R.dimen.markup_brush_stroke_width),
                    markupView.getResources().getColor(android.R.color.transparent));
        }

        // Stored before highlighting so that the next click knows which swatch to dim.
        markupView.toolsHost = view;

        // highlight the current swatch
        final LayerDrawable backgroundDrawable =
                (LayerDrawable) markupView.toolsHost.getBackground();
        final GradientDrawable outterDrawable =
                (GradientDrawable) backgroundDrawable
                        .findDrawableByLayerId(R.id.double_rounded_square_outter);
        outterDrawable.setStroke(
                (int) markupView.getResources().getDimension(R.dimen.markup_brush_stroke_width),
                markupView.getResources().getColor(android.R.color.white));

        markupView.setBrushColor(colorValue, colorLabel);
        // brushColor holds the colour value itself, and the indicator below is painted with it.
        markupView.brushColor = colorValue;

        // show the new color on the brush indicator
        final View brushView = markupView.getView().findViewById(R.id.markup_brush);
        final GradientDrawable drawable =
                (GradientDrawable) brushView.getBackground();
        drawable.setColor(markupView.brushColor);
    }
}
