/*
 * Global layout callback for the popup content. Once the content has been measured, it dismisses
 * the provisional drop-down, shows it again above the anchor, and then unregisters itself so it
 * runs only once.
 */
package app.ui.actionbar;

import android.view.View;
import android.view.ViewTreeObserver;

public class PopupLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final DropDownPopup popup;
    public final View anchor;
    public final View content;

    public PopupLayoutListener(DropDownPopup mPopup, View anchor, View content) {
        this.popup = mPopup;
        this.anchor = anchor;
        this.content = content;
    }

    @Override
    public void onGlobalLayout() {
        // This dismiss updates lastDismissTime. showAboveAnchor then calls the three-argument
        // showAsDropDown, which the 100 ms check does not cover.
        popup.dismiss();
        popup.showAboveAnchor(anchor, content);
        content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
