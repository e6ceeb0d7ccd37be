package app.markup;

import android.view.View;

/**
 * This class handles click on clear button.
 */
public class ClearClickListener implements View.OnClickListener {

    public final MarkupFragment markupView;

    public ClearClickListener(final MarkupFragment markupFragment) {
        markupView = markupFragment;
    }

    @Override
    public void onClick(final View view) {
        // Keeps no state, and every click is passed to the fragment.
        markupView.goBack();
    }
}
