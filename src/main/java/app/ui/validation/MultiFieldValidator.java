package app.ui.validation;

import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.EditText;

public class MultiFieldValidator
    extends InputValidator {

  public final String secondValue;
  public final String firstValue;
  public final String thirdValue;

  public MultiFieldValidator(Resources res, String secondValue, EditText secondField,
                             String firstValue, EditText firstField,
                             String label, EditText labelEditText,
                             String text, EditText textEditText,
                             String thirdValue, EditText thirdField,
                             boolean showError) {
    super(res, label, text, labelEditText, textEditText);
    this.secondValue = secondValue;
    this.firstValue = firstValue;
    this.thirdValue = thirdValue;
  }

  /**
   * Replaces the parent's length check. Text, label, first and second values only need to be
   * non-empty, so the minimum of 3 has no effect and thirdValue may be empty.
   */
  @Override
  public boolean isValid() {
    return !(TextUtils.isEmpty(this.text) || TextUtils.isEmpty(this.label)
        || TextUtils.isEmpty(this.secondValue) || TextUtils.isEmpty(this.firstValue));
  }
}
