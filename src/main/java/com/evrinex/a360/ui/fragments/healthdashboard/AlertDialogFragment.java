/*
 * Shows an alert dialog built from public fields and setters that are filled in before the dialog
 * is shown. onCreateView renders the title, message, optional link, buttons and check mark from
 * those fields, and hides each part that was left unset. ButterKnife.bind attaches
 * AlertDialogFragment_ViewBinding, which handles button taps and the "do not show again" toggle.
 * The checked state survives recreation through the "NOTIFY_FLAG_STATUS" saved-state key. The
 * unbinder returned in onCreateView is released in onDestroyView.
 */
package com.evrinex.a360.ui.fragments.healthdashboard;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.evrinex.bim360team.R;

public class AlertDialogFragment extends DialogFragment {
    public String title;
    public String positiveText;
    public String negativeText;
    public Spanned spannedMessage;
    public String message;
    public View.OnClickListener positiveClickListener;
    public View.OnClickListener negativeClickListener;
    public boolean checked = false;
    // An optional link under the message (e.g. a FAQ page) and what a tap on it does.
    public String linkTitle;
    public View.OnClickListener linkListener;

    public TextView buttonNegative;

    public TextView buttonPositive;

    public ImageView mCheckMarkImage;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the check mark state saved under the same key by onSaveInstanceState.
        if (savedInstanceState != null) {
            checked = savedInstanceState.getBoolean("NOTIFY_FLAG_STATUS", false);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_alert_dialog, container, false);
        // Fills buttonNegative, buttonPositive and mCheckMarkImage and attaches their click
        // handlers, so it must run before those fields are used below.
        unbinder = ButterKnife.bind(this, view);

        // Both buttons start hidden and reappear only when their text has been set.
        buttonPositive.setVisibility(View.GONE);
        buttonNegative.setVisibility(View.GONE);

        TextView titleTextView = (TextView) view.findViewById(R.id.textview_alert_title);
        final TextView checkBoxMessage = (TextView) view.findViewById(R.id.textview_do_not_show_again);
        TextView messageView = (TextView) view.findViewById(R.id.textview_alert_message);

        titleTextView.setVisibility(View.GONE);

        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) messageView.getLayoutParams();
        // Without a title the message gets the larger top margin. The block below swaps in the
        // smaller margin when a title is shown.
        layoutParams.setMargins(layoutParams.leftMargin, (int) getResources().getDimension(R.dimen.alert_margin_maximum), layoutParams.rightMargin, layoutParams.bottomMargin);

        if (title != null) {
            titleTextView.setText(title);
            titleTextView.setVisibility(View.VISIBLE);

            layoutParams.setMargins(layoutParams.leftMargin, (int) getResources().getDimension(R.dimen.alert_margin_minimum), layoutParams.rightMargin, layoutParams.bottomMargin);
        }
        messageView.setLayoutParams(layoutParams);

        // A plain message takes precedence when both a plain and a spanned message are set.
        if (message != null) {
            messageView.setText(message);
        } else if (spannedMessage != null) {
            messageView.setText(spannedMessage);
        }

        final TextView linkView = (TextView) view.findViewById(R.id.textview_alert_link);
        // The link is handled only if the inflated layout contains that view.
        if (linkView != null) {
            if (linkTitle != null) {
                linkView.setText(linkTitle);
                linkView.setOnClickListener(linkListener);
                linkView.setVisibility(View.VISIBLE);
            } else {
                linkView.setVisibility(View.GONE);
            }
        }

        if (positiveText != null) {
            buttonPositive.setText(positiveText);
            buttonPositive.setVisibility(View.VISIBLE);
        }
        if (negativeText != null) {
            buttonNegative.setText(negativeText);
            buttonNegative.setVisibility(View.VISIBLE);
        }
        if (checked) {
            mCheckMarkImage.setImageResource(R.drawable.checked);
        } else {
            mCheckMarkImage.setImageResource(R.drawable.unchecked);
        }
        final LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_do_not_show);
        // The checkListener must be set before the view is created; otherwise the option stays
        // hidden for this view.
        if (null == checkListener) {
            layout.setVisibility(View.GONE);
        }

        if (getDialog() != null && getDialog().getWindow() != null) {
            // A transparent window background leaves only the layout's own drawing visible.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setStyle has to come before super.onCreateDialog so the dialog is created without a
        // title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    public interface CheckedChangeListener {
        public void onCheckChanged(boolean checked);
    }

    public CheckedChangeListener checkListener;

    /**
     * Without a listener the "do not show again" option is hidden.
     */
    public void setCheckListener(CheckedChangeListener list) {
        this.checkListener = list;
    }

    public void setTitle(String title) {
        // A null argument leaves any earlier title in place, so a title cannot be cleared through
        // this setter.
        if (title != null) {
            this.title = title;
        }
    }

    /**
     * Auto dismissed after button click.
     *
     * @param text
     * @param clickListener
     */
    public void setPositiveButton(String text, View.OnClickListener clickListener) {
        // Null arguments keep the previous text or listener. Without text the button stays hidden,
        // and without a listener a tap only dismisses.
        if (text != null) {
            this.positiveText = text;
        }
        if (clickListener != null) {
            this.positiveClickListener = clickListener;
        }
    }

    /**
     * Stores the state and redraws the image once the view exists; before that, onCreateView
     * draws it from the field.
     */
    public final void setChecked(final boolean checked) {
        this.checked = checked;
        if (mCheckMarkImage == null) {
            return;
        }
        if (checked) {
            mCheckMarkImage.setImageResource(R.drawable.checked);
        } else {
            mCheckMarkImage.setImageResource(R.drawable.unchecked);
        }
    }

    public void setMessage(String message) {
        // A null argument keeps the earlier message, and spannedMessage is used only when no plain
        // message has been set.
        if (message != null) {
            this.message = message;
        }
    }

    public Unbinder unbinder;

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The bindings are released only here. Calling unbind a second time throws
        // IllegalStateException.
        unbinder.unbind();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the key that onCreate reads back.
        outState.putBoolean("NOTIFY_FLAG_STATUS", checked);
        super.onSaveInstanceState(outState);
    }

}
