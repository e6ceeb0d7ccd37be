/*
 * Holds the views of one folder row in a storage list: a thumbnail, the name, two text lines, an
 * info icon, the card container, an extra-info label and an overlay view. Callers reach views by
 * field name, so the id in each field's BindView annotation alone decides which view that field
 * holds.
 */
package app.cells;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.list.binding.BindView;
import app.ui.list.binding.ViewInjector;

import com.evrinex.bim360team.R;

public class FolderCell extends ViewInjector {
    @BindView(resId = R.id.component_storage_folder_cell_thumbnail)
    public ImageView thumbnail;

    @BindView(resId = R.id.component_storage_folder_cell_modified_time)
    public TextView owner;

    @BindView(resId = R.id.component_storage_folder_user_name)
    public TextView date;

    @BindView(resId = R.id.component_storage_folder_cell_name)
    public TextView name;

    @BindView(resId = R.id.component_storage_folder_cell_info)
    public ImageView cardInfo;

    @BindView(resId = R.id.component_storage_folder_cell)
    public View cardContainer;

    @BindView(resId = R.id.component_storage_folder_cell_processing_action)
    public TextView extInfo;

    @BindView(resId = R.id.component_storage_folder_cell_inactive)
    public View overlay;

}
