/*
 * Names the views of one sheet row, each field by the resource id in its BindView annotation.
 * SheetsFragment's bind step sets text, colours and visibility through these fields, and
 * ThumbnailLoadListener toggles the thumbnail and the placeholder.
 */
package ui.viewer.sheets;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrinex.bim360team.R;

import app.ui.list.binding.BindView;
import app.ui.list.binding.ViewInjector;
import pl.tajchert.sample.DotsTextView;

/**
 * {@link app.ui.list.binding.ViewInjector} class used for injecting views in viewer_sheet_item and refering to them in {@link SheetsFragment}.
 */
public class SheetViewHolder extends ViewInjector{
    @BindView(resId = R.id.viewer_sheet_wrapper)
    public LinearLayout wrapper;
    @BindView(resId = R.id.viewer_sheet_title)
    public TextView title;
    @BindView(resId = R.id.viewer_sheet_status_text)
    public TextView statusText;
    @BindView(resId = R.id.viewer_sheet_thumbnail)
    public ImageView thumbnail;
    @BindView(resId = R.id.viewer_sheet_status_jumping_dots)
    public DotsTextView jumpingDots;
    @BindView(resId = R.id.viewer_sheet_message_indicator)
    public ImageView messageIndicator;

    /**
     * Visible only for animation sheets, as decided in the fragment's bind step.
     */
    @BindView(resId = R.id.viewer_sheet_play)
    public ImageView play;

    /**
     * Shown in turn with the thumbnail: visible on each bind and hidden once a thumbnail load
     * completes.
     */
    @BindView(resId = R.id.viewer_sheet_placeholder)
    public ImageView placeholder;
}
