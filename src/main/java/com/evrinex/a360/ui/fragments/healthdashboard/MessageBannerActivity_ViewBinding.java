/*
 * Binds MessageBannerActivity's two text views by id. The first constructor searches the window's
 * decor view. A debounced tap on the link view calls onHealthDashboardHyperLinkClick. unbind
 * clears the fields and the listener, and throws IllegalStateException if called a second time.
 */
package com.evrinex.a360.ui.fragments.healthdashboard;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evrinex.bim360team.R;

public class MessageBannerActivity_ViewBinding implements Unbinder {
  public MessageBannerActivity target;

  public View view2131361924;

  public MessageBannerActivity_ViewBinding(MessageBannerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MessageBannerActivity_ViewBinding(final MessageBannerActivity target, View source) {
    this.target = target;

    View view;
    target.messageText = Utils.findRequiredViewAsType(source, R.id.messageText, "field 'messageText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.hyperLinkTextView, "field 'hyperLinkText' and method 'onHealthDashboardHyperLinkClick'");
    target.hyperLinkText = Utils.castView(view, R.id.hyperLinkTextView, "field 'hyperLinkText'", TextView.class);
    view2131361924 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHealthDashboardHyperLinkClick();
      }
    });
  }

  @Override
  public void unbind() {
    MessageBannerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageText = null;
    target.hyperLinkText = null;

    view2131361924.setOnClickListener(null);
    view2131361924 = null;
  }
}
