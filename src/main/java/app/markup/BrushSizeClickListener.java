package app.markup;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evrinex.bim360team.R;

import app.download.AppUtils;

/**
 * This class handles click on the brush size.
 */
public class BrushSizeClickListener implements View.OnClickListener {

    public final MarkupFragment markupView;

    public final int index;

    public final int sizes[];

    public BrushSizeClickListener(final MarkupFragment markupFragment,
                                  final int brushIndex,
                                  final int[] brushSizes) {
        markupView = markupFragment;
        index = brushIndex;
        sizes = brushSizes;
    }

    @Override
    public void onClick(final View view) {
        // Hide the second child of the previously selected size
        if (markupView.toolbarLayout != null) {
            AppUtils.hideView(markupView.toolbarLayout.getChildAt(1));
        }

        // Show the second child of the newly selected size
        markupView.toolbarLayout = (LinearLayout) view;
        AppUtils.showView(markupView.toolbarLayout.getChildAt(1));

        // index must be valid for both sizes and brushSizeLabels.
        markupView.setBrushSize(index,
                sizes[index],
                markupView.brushSizeLabels[index]);

        // Resize the brush indicator to the selected size
        final View brushView = markupView.getView().findViewById(R.id.markup_brush);
        final ViewGroup.LayoutParams layoutParams = brushView.getLayoutParams();
        // Index 0 maps to small, 2 to large, and any other index to medium.
        final int sizeRes = index != 0
                ? index != 2 ? R.dimen.markup_brush_indicator_medium : R.dimen.markup_brush_indicator_large
                : R.dimen.markup_brush_indicator_small;
        layoutParams.height = layoutParams.width =
                markupView.getResources().getDimensionPixelSize(sizeRes);
        brushView.setLayoutParams(layoutParams);
    }
}
