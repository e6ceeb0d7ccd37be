/*
 * Offers the two toast durations, each ToastLength holding the matching Toast constant that
 * ToastPresenter passes to Toast.makeText.
 */
package viewer.controls;

import android.widget.Toast;

public interface Toaster {

    /**
     * Available durations of toast messages
     */
    enum ToastLength {
        LONG(Toast.LENGTH_LONG),
        SHORT(Toast.LENGTH_SHORT);

        public int length;
        ToastLength(final int length) {
            this.length = length;
        }
    }

}
