/*
 * Subclass of the platform ProgressDialog with a mutable Builder. Setters store values and return
 * the builder for chaining. build copies the values onto a new dialog, chooses the style, shows it
 * and returns it. Because build shows the dialog, it must run on the main thread.
 */
package app.ui.dialog;

import android.content.Context;

/**
 * A progress dialog built through its Builder; build() shows it at once.
 */
public class ProgressDialog extends android.app.ProgressDialog {

    public ProgressDialog(Context context) {
        super(context);
    }

    public static class Builder {
        public final Context context;
        public CharSequence message;
        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = true;
        public boolean indeterminate;
        public int max;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The string resource is resolved now through the builder's context, not when the dialog
         * is built.
         */
        public Builder setMessage(int resId) {
            this.message = context.getString(resId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * An indeterminate dialog spins; otherwise it shows a bar from 0 to max.
         */
        public Builder setIndeterminate(boolean indeterminate, int max) {
            this.indeterminate = indeterminate;
            this.max = max;
            return this;
        }

        public ProgressDialog build() {
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage(message);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setIndeterminate(indeterminate);
            // Style and max are set before show. If setIndeterminate is never called,
            // indeterminate is false and max is 0, so a bar with max 0 is shown;
            // setIndeterminate(false, 100) gives a bar from 0 to 100.
            if (!indeterminate) {
                dialog.setProgressStyle(STYLE_HORIZONTAL);
                dialog.setMax(max);
            }
            dialog.show();
            return dialog;
        }
    }
}
