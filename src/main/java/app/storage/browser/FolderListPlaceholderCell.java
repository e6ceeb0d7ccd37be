/*
 * List folder cell that runs the normal folder binding and then hides an extra view.
 */
package app.storage.browser;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.FolderEntity;

public class FolderListPlaceholderCell extends FolderListCell
{
    public FolderListPlaceholderCell(OnFolderClickListener clickListener)
    {
        super(clickListener);
    }

    @Override
    public void bind(android.view.View view, Context context, Cursor cursor,
                         FolderEntity folder, app.cells.FolderCell folderCell)
    {
        super.bind(view, context, cursor, folder, folderCell);
        // Runs after super.bind, because the parent makes the info button visible for most folders
        // and would undo this hiding. If the layout has a placeholder view, that view is hidden;
        // otherwise the info button is hidden.
        View cardPlaceholder = view.findViewById(R.id.component_storage_folder_cell_placeholder);
        if (cardPlaceholder != null)
        {
            cardPlaceholder.setVisibility(View.GONE);
        }
        else
        {
            // Layout without a placeholder: hide the info button instead
            view.findViewById(R.id.component_storage_folder_cell_info).setVisibility(View.GONE);
        }
    }

}
