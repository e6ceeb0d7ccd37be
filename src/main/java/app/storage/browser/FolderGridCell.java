/*
 * Folder cell that uses the grid layout and lets callers turn off owner info through showInfo.
 */
package app.storage.browser;

import com.evrinex.bim360team.R;

public class FolderGridCell extends FolderCell
{
    @Override
    public int getLayoutId()
    {
        return R.layout.component_storage_folder_grid_cell;
    }

    public FolderGridCell(OnFolderClickListener clickListener, boolean showInfo)
    {
        super(clickListener);
        this.showInfo = showInfo;
    }

    public FolderGridCell(OnFolderClickListener clickListener)
    {
        super(clickListener);
    }
}
