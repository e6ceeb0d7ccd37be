/*
 * Base button for actions on an activity entity, typed by the entity class and its holder class.
 * Subclasses decide visibility and supply the text, the left icon and the action. bind stores the
 * entity, holder and controller, then either styles and shows the button or hides it with GONE.
 * Clicks go through ActionClickListener, which checks connectivity and entitlement before it calls
 * performAction.
 */
package app.ui.actionbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import app.activities.ActivityClickListener;
import app.activities.holder.BaseActivityHolder;

import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;

public abstract class ActivityActionButton<T extends ActivityEntity, T2 extends BaseActivityHolder> extends Button {
    public T activity;

    public T2 model;

    public ActivityClickListener controller;

    public ActivityActionButton(final Context context) {
        super(context);
    }

    public ActivityActionButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The fields are assigned before shouldShow runs, so subclass checks can read activity, model
     * and controller. The click listener is attached only on the visible branch, so a listener set
     * by an earlier bind stays in place when the button is then hidden.
     */
    public void bind(final T activity, final T2 model,
                     final ActivityClickListener controller) {

        this.activity = activity;
        this.model = model;
        this.controller = controller;

        if (shouldShow()) {
            setText(getButtonText());
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.button_text_size));
            setTextColor(getContext().getResources().getColorStateList(R.color.activity_like_button_text_selector));
            setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            setCompoundDrawablesWithIntrinsicBounds(getButtonDrawableSelector(), null, null, null);
            setCompoundDrawablePadding(getContext().getResources().getDimensionPixelSize(R.dimen.button_drawable_left_padding));
            setVisibility(View.VISIBLE);
            // onBound runs after all styling and before the listener is set, so a subclass
            // override can adjust the finished look.
            onBound();
            setOnClickListener(new ActionClickListener(this));
        } else {
            setVisibility(View.GONE);
        }
    }

    public abstract boolean shouldShow();

    public void onBound() {
    }

    public abstract void performAction();

    public abstract Drawable getButtonDrawableSelector();

    public abstract String getButtonText();

}
