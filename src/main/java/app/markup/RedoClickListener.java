/*
 * Forwards a click on the redo button to the markup fragment, which applies the REDO history
 * action; it keeps no state of its own.
 */
package app.markup;

import android.view.View;

/**
 * This class handles click on redo button.
 */
public class RedoClickListener implements View.OnClickListener {

    public final MarkupFragment markupView;

    public RedoClickListener(final MarkupFragment markupFragment) {
        markupView = markupFragment;
    }

    @Override
    public void onClick(final View view) {
        markupView.applyHistory(MarkupFragment.HistoryAction.REDO);
    }
}
