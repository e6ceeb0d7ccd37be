package com.evrinex.a360.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

/**
 * EditText that keeps the selection in front of the last dot, so that the suffix after it
 * is not selected, provided the initial text contained a dot.
 */
public class NoSuffixSelectionEditText extends EditText {

    public boolean initialTextPending = true;
    public boolean containsDecimal = true;

    public NoSuffixSelectionEditText(Context context) {
        super(context);
    }

    public NoSuffixSelectionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        CharSequence text = getText();

        if (containsDecimal) {  //only select the part in front of the last dot
            if (text != null) {
                String sval = text.toString();
                if (sval.contains(".")) {
                    final int limit = sval.lastIndexOf(".");

                    // Both ends are clamped to the last dot. For example, selecting all of
                    // "report.pdf" (0..10) becomes 0..6.
                    selEnd = Math.min(limit, selEnd);
                    selStart = Math.min(limit, selStart);
                }
            }
        }

        super.onSelectionChanged(selStart, selEnd);
        // Super only reports the change, and setSelection is what applies the clamped range to the
        // text.
        setSelection(selStart, selEnd);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Only the first non-null text decides containsDecimal, and later setText calls never
        // change it.
        if (initialTextPending && text != null) {
            String sval = text.toString();
            if (sval != null) {
                initialTextPending = false;
                containsDecimal = sval.contains(".");
            }
        }

        super.setText(text, type);
    }
}
