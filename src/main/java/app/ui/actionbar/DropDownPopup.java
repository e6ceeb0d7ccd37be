/*
 * Popup window, inflated from a layout resource, that is shown centred horizontally above its
 * anchor. If the content has not been measured yet, it is first shown as a plain drop-down, and a
 * PopupLayoutListener moves it once layout completes. dismiss records a timestamp, and
 * showAsDropDown ignores any show request that arrives within 100 ms of it, so the touch that
 * closes the popup does not at once open it again.
 */
package app.ui.actionbar;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class DropDownPopup extends PopupWindow {

    public View contentLayout;

    //
    // To avoid double click reloading the pop up again, keep track of time.
    //
    public long lastDismissTime = 0L;

    public DropDownPopup(final Context context, @LayoutRes int resource) {
        super(context);

        contentLayout = LayoutInflater.from(context).inflate(resource, null);

        setContentView(contentLayout);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

        setOutsideTouchable(true);
        setFocusable(true);

        // A non-null background drawable is set so that touches outside the window dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
    }

    public View getContentLayout() {
        return contentLayout;
    }

    @Override
    public void showAsDropDown(final View anchor) {
        // For example, a dismiss at 1000 ms followed by a show at 1060 ms is dropped, while a show
        // at 1100 ms goes ahead.
        if (System.currentTimeMillis() - lastDismissTime < 100) {
            return;
        }

        final View content = contentLayout;
        if (content.getMeasuredHeight() > 0 && content.getMeasuredWidth() > 0) {
            showAboveAnchor(anchor, content);
        } else {
            content.getViewTreeObserver().addOnGlobalLayoutListener(
                    new PopupLayoutListener(this, anchor, content)
            );
            showAsDropDown(anchor, 0, 0);
        }
    }

    public final void showAboveAnchor(View anchor, View content) {
        // x centres the content over the anchor: an anchor 300 px wide with content 200 px wide
        // gives x = 50. The negative y offset, anchor height plus content height, moves the popup
        // from below the anchor to just above it: 48 + 120 gives -168.
        final int x = (anchor.getMeasuredWidth() - content
                .getMeasuredWidth()) / 2;
        final int y = anchor.getMeasuredHeight();
        showAsDropDown(anchor, x, -(y + content.getMeasuredHeight()));
    }

    @Override
    public void dismiss() {
        lastDismissTime = System.currentTimeMillis();
        super.dismiss();
    }
}
