package viewer.controls;

import android.view.Gravity;
import android.widget.Toast;

import com.evrinex.a360.ui.activities.viewer.ViewerActivity;
import com.evrinex.bim360team.R;

/**
 * Display toast messages with specified duration.
 *
 */
public class ToastPresenter implements Toaster {
    public ViewerActivity activity;

    public ToastPresenter(final ViewerActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows a message to the user.
     *
     * @param message
     *            string resource id of the message to be displayed
     * @param length
     *            defines how long a message should be displayed
     */
    public void showToast(final int message, final ToastLength length) {
        // message must be a string resource id, not text.
        showAtTop(Toast.makeText(activity, message, length.length));
    }

    /**
     * Shows a Toast near top of the screen.
     *
     * @param toast
     *            toast to display
     */
    public final void showAtTop(final Toast toast) {
        // The offset comes from a dimension resource, so it can vary by screen configuration.
        final int topOffset = activity.getResources().getDimensionPixelSize(R.dimen.toast_top_offset);
        // Gravity.TOP with a pixel y offset pushes the toast down from the top edge.
        toast.setGravity(Gravity.TOP, 0, topOffset);
        toast.show();
    }
}
