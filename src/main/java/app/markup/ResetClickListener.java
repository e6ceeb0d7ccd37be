package app.markup;

import android.view.View;

/**
 * This class handles click on reset button.
 */
public class ResetClickListener implements View.OnClickListener {

    public final MarkupFragment markupView;

    public ResetClickListener(final MarkupFragment markupFragment) {
        markupView = markupFragment;
    }

    @Override
    public void onClick(final View view) {

        // This click saves the markup through the fragment.
        markupView.saveMarkup();
    }
}
