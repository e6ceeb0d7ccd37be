/*
 * Forwards a click on the undo button to the markup fragment, which applies the UNDO history
 * action; it keeps no state of its own.
 */
package app.markup;

import android.view.View;

/**
 * This class handles click on undo button.
 */
public class UndoClickListener implements View.OnClickListener {

    public final MarkupFragment markupView;

    public UndoClickListener(final MarkupFragment markupFragment) {
        markupView = markupFragment;
    }

    @Override
    public void onClick(final View view) {
        markupView.applyHistory(MarkupFragment.HistoryAction.UNDO);
    }
}
