/*
 * Wires AlertDialogFragment's views by id. It assigns the two buttons and the check mark image to
 * the fragment's fields and attaches debounced click listeners. The two button handlers call the
 * fragment's optional listener and then always dismiss. The "do not show" row flips the checked
 * flag, redraws the mark and tells the checkListener. unbind reverses all of this and may run only
 * once.
 */
package com.evrinex.a360.ui.fragments.healthdashboard;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evrinex.bim360team.R;

public class AlertDialogFragment_ViewBinding implements Unbinder {
  public AlertDialogFragment target;

  /**
   * The view2131361909, view2131361910 and view2131361908 fields keep the clickable views so
   * unbind can detach their listeners.
   */
  public View view2131361909;

  public View view2131361910;

  public View view2131361908;

  public AlertDialogFragment_ViewBinding(final AlertDialogFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.button_alert_negative, "field 'buttonNegative' and method 'onNegativeButtonClick'");
    target.buttonNegative = Utils.castView(view, R.id.button_alert_negative, "field 'buttonNegative'", TextView.class);
    view2131361909 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        View.OnClickListener negativeClickListener = target.negativeClickListener;
        if (negativeClickListener != null) {
          negativeClickListener.onClick(p0);
        }
        // Dismisses whether or not a listener was set, which gives the auto-dismiss described on
        // setPositiveButton.
        target.dismiss();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_alert_positive, "field 'buttonPositive' and method 'onPositiveButtonClick'");
    target.buttonPositive = Utils.castView(view, R.id.button_alert_positive, "field 'buttonPositive'", TextView.class);
    view2131361910 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        View.OnClickListener positiveClickListener = target.positiveClickListener;
        if (positiveClickListener != null) {
          positiveClickListener.onClick(p0);
        }
        target.dismiss();
      }
    });
    target.mCheckMarkImage = Utils.findRequiredViewAsType(source, R.id.image_check_mark, "field 'mCheckMarkImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.layout_do_not_show, "method 'onDoNotShowButtonClick'");
    view2131361908 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Flips the state first, so setChecked redraws the new value and the listener receives it.
        target.checked = !target.checked;
        target.setChecked(target.checked);
        AlertDialogFragment.CheckedChangeListener checkListener = target.checkListener;
        if (checkListener != null) {
          checkListener.onCheckChanged(target.checked);
        }
      }
    });
  }

  @Override
  public void unbind() {
    AlertDialogFragment target = this.target;
    // target doubles as the bound flag: it is cleared on the first unbind, so a second call fails
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonNegative = null;
    target.buttonPositive = null;
    target.mCheckMarkImage = null;

    view2131361909.setOnClickListener(null);
    view2131361909 = null;
    view2131361910.setOnClickListener(null);
    view2131361910 = null;
    view2131361908.setOnClickListener(null);
    view2131361908 = null;
  }
}
