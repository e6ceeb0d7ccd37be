/*
 * Forwards save-button clicks to MarkupFragment.saveMarkup; in ViewerMarkupFragment that only
 * requests an SVG conversion, and the save finishes when the reply event arrives.
 */
package app.markup;

import android.view.View;

/**
 * This class handles click on save button.
 */
public class SaveClickListener implements View.OnClickListener {

    public final MarkupFragment markupView;

    public SaveClickListener(final MarkupFragment markupFragment) {
        markupView = markupFragment;
    }

    @Override
    public void onClick(final View view) {

        // This click saves the markup through the fragment.
        markupView.saveMarkup();
    }
}
