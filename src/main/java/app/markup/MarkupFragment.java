/*
 * Base screen for drawing markup, leaving the drawing itself to subclasses through abstract
 * methods. onViewCreated inflates the markup action bar into the top container and wires close,
 * undo, redo and a post-or-share button, with undo, redo and save starting disabled.
 * onActivityCreated, which the fragment lifecycle runs afterwards, builds the brush popup with
 * colour swatches and size buttons and hooks up the tool bar. It picks the first colour, the
 * middle size and the freehand tool by running the same listeners a tap would. Subclasses report
 * their history state back through updateActions, which enables and disables the action buttons.
 */
package app.markup;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.ui.actionbar.DropDownPopup;
import app.ui.fragment.BaseFragment;

import com.evrinex.bim360team.R;

public abstract class MarkupFragment extends BaseFragment
{
    public enum ActionButton
    {
        CLOSE, UNDO, REDO, SAVE
    }

    public enum HistoryAction
    {
        UNDO, REDO,
    }

    /**
     * Tools offered by the tool bar; toolClickListener maps button ids to these, and each subclass
     * translates them for its own drawing view.
     */
    public enum DrawTool
    {
        Freehand, Text, Arrow, Rectangle,
    }

    public LinearLayout toolbarLayout;

    public View headerView;
    public int brushColor;
    public View toolsHost;

    public View brushButton;
    public View closeButton;
    public View undoButton;
    public View redoButton;
    public View saveOrShareButton;

	/**
	 * Tool button currently marked selected; null until the first tool click, and kept so
	 * toolClickListener can clear it before marking the next one.
	 */
	public View selectedToolView;
	/**
	 * Created in onActivityCreated, so it is null before then; onConfigurationChanged and onStop
	 * check for that before dismissing it.
	 */
	public DropDownPopup brushPopup;

	/**
	 * Last change flag passed to updateActions, reset to false in onViewCreated; the base
	 * isModified reports it.
	 */
	public boolean hasChanges;

    public abstract void goBack();

    public abstract void saveMarkup();

    public abstract void applyTool(DrawTool markupTool);

    public abstract void setBrushColor(int colorValue, int colorLabel);

    public abstract void setBrushSize(int buttonId, int sizeName, int sizeValue);

    public abstract void applyHistory(HistoryAction action);

    /**
     * Read once in onViewCreated to choose between the share and post buttons; a subclass
     * returning true gets the share button as saveOrShareButton.
     */
    public boolean isShareMode()
    {
        return false;
    }

    public boolean isModified()
    {
        return hasChanges;
    }

    /**
     * Undo and save both follow hasChanges, while redo follows hasRedo; for example,
     * updateActions(false, true) after undoing every step disables undo and save and leaves redo
     * enabled.
     */
    public void updateActions(boolean hasChanges, boolean hasRedo)
    {
        this.hasChanges = hasChanges;

        setActionEnabled(ActionButton.UNDO, hasChanges);
        setActionEnabled(ActionButton.REDO, hasRedo);
        setActionEnabled(ActionButton.SAVE, hasChanges);
    }

    /**
     * The button fields stay null until onViewCreated assigns them, so a call for a button whose
     * field is still null does nothing.
     */
    public void setActionEnabled(ActionButton action, boolean enabled)
    {
        View actionView = null;

        switch (action)
        {
            case CLOSE:
                actionView = closeButton;
                break;
            case UNDO:
                actionView = undoButton;
                break;
            case REDO:
                actionView = redoButton;
                break;
            case SAVE:
                actionView = saveOrShareButton;
                break;
        }

        if (actionView != null)
            actionView.setEnabled(enabled);
    }

	/**
	 * With no modification, the callback's onDiscard runs at once and no dialog appears.
	 * Otherwise, the dialog's positive button keeps editing, its negative button discards, and
	 * cancelling the dialog, for example with back, counts as keep editing.
	 */
	public void confirmDiscard(int messageId, DiscardCallback callback)
	{
		if (isModified())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setMessage(messageId);
			builder.setPositiveButton(R.string.keep_editing, (dialog, which) -> callback.onKeepEditing());
			builder.setNegativeButton(R.string.discard, (dialog, which) -> callback.onDiscard());
			builder.setOnCancelListener(dialog -> {
				callback.onKeepEditing();
				dialog.cancel();
			});
			builder.show();
		}
		else
			callback.onDiscard();
	}

	/**
	 * Receives the outcome of confirmDiscard: onDiscard when the work may be thrown away,
	 * onKeepEditing when the user stays in the editor.
	 */
	public interface DiscardCallback
	{
		void onDiscard();

		void onKeepEditing();
	}

    @Override
    public int getMenuResId()
    {
        return 0;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_markup;
    }

    /**
     * Handles no menu items itself; every id falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs after onViewCreated, so getView() already holds the brush button and the buttons bar
     * that the listeners are attached to here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        brushButton = getView().findViewById(R.id.markup_tools_brush);
        brushButton.setOnClickListener(new BrushPopupListener(this));

        // The popup inflates the brush component layout, so swatch and size buttons are looked up
        // inside its content rather than in the fragment's view.
        brushPopup = new DropDownPopup(getActivity(), R.layout.fragment_markup_component_brush);
        brushPopup.setFocusable(false);

        View brushPopupContent = brushPopup.getContentLayout();

        // brush colors
        TypedArray colors = getResources().obtainTypedArray(R.array.markup_brush_colors);
        // Index i ties together the i-th colour of markup_brush_colors, the i-th entry of
        // brushColorLabels and the i-th swatch id.
        for (int i = 0; i < brushColorIds.length; i++)
        {
            int colorValue = colors.getColor(i, 0);
            int colorLabel = brushColorLabels[i];
            // Each swatch background must be a LayerDrawable with the inner and outer layer ids,
            // or the casts below fail. The inner layer is filled with the swatch colour, and the
            // outer layer gets a transparent stroke of markup_brush_stroke_width.
            View colorView = brushPopupContent.findViewById(brushColorIds[i]);

            // must setColor on inner stroke and border on outter 
            LayerDrawable background = (LayerDrawable) colorView.getBackground();
            ((GradientDrawable) background.findDrawableByLayerId(R.id.double_rounded_square_inner)).setColor(colorValue);
            ((GradientDrawable) background.findDrawableByLayerId(R.id.double_rounded_square_outter)).setStroke((int)getResources().getDimension(R.dimen.markup_brush_stroke_width), getResources().getColor(android.R.color.transparent));

            // set listener
            colorView.setOnClickListener(new SwatchClickListener(this, colorValue, colorLabel));
        }
        // The TypedArray is recycled once every colour has been copied into an int. Right after,
        // clicking the first swatch runs its SwatchClickListener, so the first colour is active as
        // if it had been tapped.
        colors.recycle();

		// select first color
        brushPopupContent.findViewById(brushColorIds[0]).performClick();

        // brush sizes
        int[] sizes = getResources().getIntArray(R.array.markup_brush_sizes);
        // Every size listener gets its own index and the whole markup_brush_sizes array, so that
        // array's order must match brushSizeIds.
        for (int i = 0; i < brushSizeIds.length; i++)
        {
            int buttonId = brushSizeIds[i];

            LinearLayout sizeView = (LinearLayout) brushPopupContent.findViewById(buttonId);

            // set listener
            sizeView.setOnClickListener(new BrushSizeClickListener(this, i, sizes));
        }

		// select second size
        brushPopupContent.findViewById(brushSizeIds[1]).performClick();

		// Only ImageView children of the buttons bar become tool buttons. The freehand button is
		// passed straight to toolClickListener.onClick, which marks it selected and applies the
		// Freehand tool without a real click.
		ViewGroup toolsHost = (ViewGroup) getView().findViewById(R.id.markup_buttons_bar);
        for (int i=0; i<toolsHost.getChildCount(); i++)
        {
            View button = toolsHost.getChildAt(i);

            if (button instanceof ImageView)
            {
				button.setOnClickListener(toolClickListener);

				// select freehand as default tool
				if (button.getId() == R.id.markup_tools_freehand)
					toolClickListener.onClick(button);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout's root layout attributes are not applied;
        // MATCH_PARENT params are set explicitly before it joins the top container.
        ViewGroup actionBarView = (ViewGroup)inflater.inflate(R.layout.markup_fragment_action_bar, null);
        actionBarView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ViewGroup topbarContainer = (ViewGroup)view.findViewById(R.id.markup_top_toolbar_container);
        topbarContainer.addView(actionBarView);

        // this fragment does not have its own options menu
        setHasOptionsMenu(false);

        closeButton = actionBarView.findViewById(R.id.markup_close);
        closeButton.setOnClickListener(new CloseClickListener(this));

        undoButton = actionBarView.findViewById(R.id.markup_undo);
        undoButton.setOnClickListener(new UndoClickListener(this));
        // Undo, redo and save start disabled and change only when a subclass calls updateActions.
        setActionEnabled(ActionButton.UNDO, false);

        redoButton = actionBarView.findViewById(R.id.markup_redo);
        redoButton.setOnClickListener(new RedoClickListener(this));
        setActionEnabled(ActionButton.REDO, false);

        View postView = actionBarView.findViewById(R.id.markup_post);
        View shareView = actionBarView.findViewById(R.id.markup_share);

        // Only whichever of post and share is visible gets the SaveClickListener and becomes the
        // SAVE action.
        boolean shareMode = isShareMode();

        shareView.setVisibility(shareMode ? View.VISIBLE : View.GONE);
        postView.setVisibility(shareMode ? View.GONE : View.VISIBLE);
        saveOrShareButton = shareMode ? shareView : postView;
        saveOrShareButton.setOnClickListener(new SaveClickListener(this));

		setActionEnabled(ActionButton.SAVE, false);

        // A fresh view starts unmodified, so the base isModified reports false until updateActions
        // says otherwise.
        hasChanges = false;

        View buttonsBar = view.findViewById(R.id.markup_buttons_bar);
        if (buttonsBar != null)
        {
            Animation buttonAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_medium);
            buttonsBar.startAnimation(buttonAnimation);
            buttonsBar.setVisibility(View.VISIBLE);
        }
    }

    // BRUSH IMPL
    public int[] brushColorIds = {
        R.id.markup_brush_color_1,
        R.id.markup_brush_color_2,
        R.id.markup_brush_color_3,
        R.id.markup_brush_color_4,
        R.id.markup_brush_color_5,
        R.id.markup_brush_color_6
    };

    /**
     * Same order as brushColorIds and the colour resource array: entry i labels swatch i and goes
     * with its colour to SwatchClickListener.
     */
    public int[] brushColorLabels = {
        R.string.analytics_value_markup_color_red,
        R.string.analytics_value_markup_color_orange,
        R.string.analytics_value_markup_color_yellow,
        R.string.analytics_value_markup_color_blue,
        R.string.analytics_value_markup_color_light_blue,
        R.string.analytics_value_markup_color_green
    };

    /**
     * Size buttons, small to big going by brushSizeLabels; index 1 is the default that
     * onActivityCreated clicks.
     */
    public int[] brushSizeIds = {
        R.id.markup_brush_size_1,
        R.id.markup_brush_size_2,
        R.id.markup_brush_size_3
    };

    public int[] brushSizeLabels = {
        R.string.analytics_value_size_small,
        R.string.analytics_value_size_medium,
        R.string.analytics_value_size_big
    };

    /**
     * An open brush popup is dismissed on a configuration change; the user reopens it with the
     * brush button.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        if (brushPopup != null && brushPopup.isShowing())
        {
            brushPopup.dismiss();
        }
    }

    /**
     * Dismisses the popup before the superclass stops the fragment, so it is not left showing
     * while the fragment is stopped.
     */
    @Override
    public void onStop()
    {
        if (brushPopup != null && brushPopup.isShowing())
        {
            brushPopup.dismiss();
        }

        super.onStop();
    }

	// TOOL IMPL

	public View.OnClickListener toolClickListener = new View.OnClickListener()
	{
		// Each click moves the selected state to the clicked view and then maps its id to a
		// DrawTool. An id outside the four tool buttons still becomes selected but applies no
		// tool.
		@Override
		public void onClick(View v)
		{
			if (selectedToolView != null)
				selectedToolView.setSelected(false);

			selectedToolView = v;
			selectedToolView.setSelected(true);

			switch (v.getId())
			{
				case R.id.markup_tools_arrow:
					applyTool(DrawTool.Arrow);
					break;

				case R.id.markup_tools_freehand:
					applyTool(DrawTool.Freehand);
					break;

				case R.id.markup_tools_rectangle:
					applyTool(DrawTool.Rectangle);
					break;

				case R.id.markup_tools_text:
					applyTool(DrawTool.Text);
					break;

				default:
					break;
			}
		}
	};
}
