/*
 * Holds an optional title, a label and a text, and decides whether they form valid input: the
 * label must be non-empty and the text at least minimum characters long. The three constructors
 * differ in whether a title is given and whether the minimum and length rule are defaulted.
 */
package app.ui.validation;

import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.EditText;

import java.io.Serializable;

public class InputValidator
    implements Serializable {

  public final String title;
  public final String label;
  public final String text;
  public int minimum;
  public LengthRule lengthRule;

  public InputValidator(final Resources resources,
                        final String label,
                        final String text,
                        final EditText labelEditText,
                        final EditText textEditText,
                        final boolean showError,
                        final int minimum,
                        final LengthRule lengthRule) {
    // This constructor takes no title, so title stays null.
    this.title = null;
    this.label = label;
    this.text = text;
    this.minimum = minimum;
    this.lengthRule = lengthRule;
  }

  public InputValidator(final Resources resources,
                        final String label,
                        final String text,
                        final EditText labelEditText,
                        final EditText textEditText) {
    // The defaults are showError false, a minimum of 3 and no length rule.
    this(resources, label, text, labelEditText, textEditText,
        false, 3, null);
  }

  public InputValidator(final Resources resources,
                        final String title,
                        final String label,
                        final String text,
                        final EditText labelEditText,
                        final EditText textEditText,
                        final boolean showError,
                        final int minimum,
                        final LengthRule lengthRule) {
    this.title = title;
    this.label = label;
    this.text = text;
    this.minimum = minimum;
    this.lengthRule = lengthRule;
  }

  public boolean isValid() {
    // the text must reach the minimum length and the label must be set
    boolean isTextValid = !TextUtils.isEmpty(this.text) && this.text.length() >= this.minimum;
    // An empty label makes the result false whatever the text is.
    if (TextUtils.isEmpty(this.label)) {
      return false;
    } else {
      return isTextValid;
    }
  }

  /**
   * This class is Serializable because InputValidator keeps an instance of it in a field and is
   * itself serialized.
   */
  public static class LengthRule implements Serializable {
    public int minLength;
    public int maxLength;

    public LengthRule(final int errorMessage, final int minLength, final int maxLength) {
      this.minLength = minLength;
      this.maxLength = maxLength;
    }
  }
}
