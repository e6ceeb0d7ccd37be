/*
 * Normalizes text to Unicode NFC, either directly from a string or from a TextView's current text.
 */
package app.analytics;

import android.widget.TextView;

import java.text.Normalizer;

/**
 * Normalizes user-typed names (Unicode NFC), so that the same name typed with combining marks or
 * precomposed characters is sent and compared the same way.
 */
public final class TextHelper {

    private TextHelper() {
    }

    /**
     * Returns the NFC form of the text, or null for null.
     */
    public static String normalize(String text) {
        if (text == null) {
            return null;
        }
        // For example, "e" followed by U+0301 becomes the single character U+00E9.
        return Normalizer.normalize(text, Normalizer.Form.NFC);
    }

    /**
     * Returns the NFC form of the view's text; a view without text gives "".
     */
    public static String normalize(TextView textView) {
        CharSequence text = textView != null ? textView.getText() : null;
        // A null view and a view whose text is null both give "", never null.
        return text == null ? "" : normalize(text.toString());
    }
}
