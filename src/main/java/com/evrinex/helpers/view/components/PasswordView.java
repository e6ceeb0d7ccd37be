/*
 * An EditText for password entry that masks input and turns off suggestions. A text watcher
 * switches the font to monospace while the field holds text and back to the default font once it
 * is emptied. Every constructor runs setup, so views built from code and from XML behave alike.
 */
package com.evrinex.helpers.view.components;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class PasswordView extends EditText
{

    public PasswordView(final Context context)
    {
        super(context);
        setup();
    }


    public PasswordView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        setup();
    }


    public PasswordView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        setup();
    }


    public final void setup()
    {
        // Class text with the password variation masks characters, and the no-suggestions flag
        // keeps typed secrets out of the suggestion strip.
        setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        // Start in the default typeface, because the field is empty at construction.
        setDefaultTypeface();
        addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {}


            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
            {
                // Here s is the text before the change and after is the number of characters being
                // inserted, so this fires only on the empty-to-non-empty step; for example, typing
                // the first character gives length 0 and after 1.
                if (s.length() == 0 && after > 0)
                {
                    setMonospaceTypeface();
                }
            }


            @Override
            public void afterTextChanged(final Editable s)
            {
                // Runs after every edit but acts only when the edit left nothing, for example
                // after the last character is deleted or the text is cleared, restoring the
                // default typeface.
                if (s.toString().isEmpty())
                {
                    setDefaultTypeface();
                }
            }
        });
    }


    public void setDefaultTypeface()
    {
        setTypeface(Typeface.DEFAULT);
    }


    public void setMonospaceTypeface()
    {
        setTypeface(Typeface.MONOSPACE);
    }
}
