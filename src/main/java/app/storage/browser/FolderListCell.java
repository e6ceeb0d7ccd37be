/*
 * Folder cell that uses the list layout and can turn off owner info.
 */
package app.storage.browser;

import android.content.Context;

import com.evrinex.bim360team.R;

public class FolderListCell extends FolderCell
{
    @Override
    public int getLayoutId()
    {
        return R.layout.component_storage_folder_list_cell;
    }

    public FolderListCell(OnFolderClickListener clickListener, boolean showInfo)
    {
        super(clickListener);
        this.showInfo = showInfo;
    }
    public FolderListCell(OnFolderClickListener clickListener )
    {
        super( clickListener );
    }

    /**
     * List cells always get the fixed-size thumbnail, whatever the app's view style.
     */
    @Override
    public boolean isThumbnailAllowed(Context context)
    {
        return true;
    }
}
