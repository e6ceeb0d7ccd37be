/*
 * List file cell shown as inactive: after normal binding it hides the info button, dims the cell
 * and stops it from being clicked.
 */
package app.storage.browser;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.FileEntity;

import app.cells.FileCell;

public class ReadOnlyFileListCell extends FileListCell
{

    public ReadOnlyFileListCell(FileActionListener clickListener)
    {
        super(clickListener);
    }

    @Override
    public void bind(android.view.View view, Context context, Cursor cursor,
                         FileEntity file, FileCell cell)
    {
        super.bind(view, context, cursor, file, cell);

        // Comes after super.bind so these changes override whatever the parent set. The cell is
        // drawn at half opacity and marked not clickable.
        view.findViewById(R.id.component_storage_file_cell_info).setVisibility(View.GONE);
        view.findViewById(R.id.component_storage_file_cell).setAlpha(0.5f);
        view.findViewById(R.id.component_storage_file_cell).setClickable(false);
    }
}
