/*
 * Commits the label being typed into a DrawableImageView when the soft keyboard reports its Done
 * action, and ignores every other editor action.
 */
package app.markup.shapes;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.evrinex.a360.ui.activities.markup.DrawableImageView;

public class EditorDoneListener implements TextView.OnEditorActionListener {

    public final DrawableImageView view;

    public EditorDoneListener(DrawableImageView view) {
        this.view = view;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            DrawableImageView.commitLabel(view);
        }
        // Returning false leaves the action unconsumed, so the framework's default handling still
        // runs.
        return false;
    }
}
