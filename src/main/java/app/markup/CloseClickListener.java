/*
 * Forwards close-button clicks to MarkupFragment.goBack; in ViewerMarkupFragment that asks whether
 * to discard the markup.
 */
package app.markup;

import android.view.View;

/**
 * This class handles click on close button.
 */
public class CloseClickListener implements View.OnClickListener {

    public final MarkupFragment markupView;

    public CloseClickListener(final MarkupFragment markupFragment) {
        markupView = markupFragment;
    }

    @Override
    public void onClick(final View view) {
        // Keeps no state, and every click is passed to the fragment.
        markupView.goBack();
    }
}
