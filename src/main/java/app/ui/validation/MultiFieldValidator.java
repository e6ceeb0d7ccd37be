package app.ui.validation;

import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.EditText;

public class MultiFieldValidator
    extends InputValidator {

  public final String firstName;
  public final String lastName;
  public final String userName;
  public final String email;
  public final String password;

  public MultiFieldValidator(Resources res, String firstName, EditText firstNameField,
                             String lastName, EditText lastNameField,
                             String label, EditText labelEditText,
                             String text, EditText textEditText,
                             String userName, EditText userNameField,
                             boolean showError) {
    super(res, label, text, labelEditText, textEditText);
    this.firstName = firstName;
    this.lastName = lastName;
    this.userName = userName;
    this.email = label;
    this.password = text;
  }

  /**
   * Replaces the parent's length check. Password, email, first and last names only need to be
   * non-empty, so the minimum of 3 has no effect and userName may be empty.
   */
  @Override
  public boolean isValid() {
    return !(TextUtils.isEmpty(this.text) || TextUtils.isEmpty(this.label)
        || TextUtils.isEmpty(this.firstName) || TextUtils.isEmpty(this.lastName));
  }

  public boolean validate() {
    return isValid();
  }
}
