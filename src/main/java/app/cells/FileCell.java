/*
 * Holds the views of one file row in a storage list. These are a thumbnail and its placeholder, a
 * file-type label, the name and modified time, info, cancel and retry icons, a loading bar and a
 * progress view, a processing-action label and an inactive overlay. Each field names through
 * BindView the layout id of its view; nothing here sets visibility, so which of these views show
 * at a time is decided by the code that fills the cell.
 */
package app.cells;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ui.list.binding.BindView;
import app.ui.list.binding.ViewInjector;

import com.evrinex.bim360team.R;

public class FileCell extends ViewInjector {

    @BindView(resId = R.id.component_storage_file_cell_thumbnail)
    public ImageView thumbnail;

    @BindView(resId = R.id.component_storage_file_cell_thumbnail_placeholder)
    public ImageView thumbnailPlaceholder;

    @BindView(resId = R.id.component_storage_file_cell_modified_time)
    public TextView modifiedTime;

    @BindView(resId = R.id.component_storage_file_cell_name)
    public TextView name;

    @BindView(resId = R.id.component_storage_file_cell_info)
    public ImageView info;

    @BindView(resId = R.id.component_storage_file_cell_cancel)
    public ImageView cancelIcon;

    @BindView(resId = R.id.component_storage_file_cell_retry)
    public ImageView retryIcon;

    @BindView(resId = R.id.component_storage_file_cell)
    public View cell;

    @BindView(resId = R.id.component_storage_file_cell_loadingbar)
    public ProgressBar loadingBar;

    /**
     * Typed as a plain View, unlike loadingBar, so only View methods are reachable without a cast.
     */
    @BindView(resId = R.id.component_storage_file_cell_progressbar)
    public View progressBar;

    @BindView(resId = R.id.component_storage_file_cell_filetype_thumbnail)
    public TextView filetypeThumbnail;

    @BindView(resId = R.id.component_storage_file_cell_processing_action)
    public TextView processingAction;

    @BindView(resId = R.id.component_storage_file_cell_inactive)
    public View inactiveView;
}
