/*
 * Grid version of the file item adapter. It supplies the grid cell layout and the GRID icon mode,
 * and always reports thumbnails as shown. It may reset the thumbnail's scale type, then passes the
 * rest of binding to FileItemAdapter.bind.
 */
package app.storage.browser;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.evrinex.bim360team.R;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.model.entities.FileEntity;

import app.cells.FileCell;
import app.ui.list.binding.ViewInjector;

public class FileGridCell extends FileItemAdapter
{
    public FileGridCell(FileActionListener clickListener,
                        boolean showActionButtons, boolean showVersions)
    {
        super(clickListener, showActionButtons, showVersions);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.component_storage_file_grid_cell;
    }

    @Override
    public ViewMode getIconSpec()
    {
        return ViewMode.GRID;
    }

    @Override
    public void bind(View view, Context context, Cursor cursor,
                         FileEntity entity, FileCell holder )
    {
        // The scale type is reset to CENTER_CROP unless the thumbnail view's tag already equals
        // the entity's non-empty thumbnail. For example, tag "a" with thumbnail "a" keeps the
        // current scale type, while tag "a" with thumbnail "b", an empty thumbnail or a missing
        // tag gets CENTER_CROP. This always happens before super.bind runs.
        if (null == holder.thumbnail.getTag()
            || TextUtils.isEmpty( entity.getThumbnail() )
            || !holder.thumbnail.getTag().equals( entity.getThumbnail() ) )
        {
            holder.thumbnail.setScaleType( ImageView.ScaleType.CENTER_CROP );
        }

        super.bind( view, context, cursor, entity, holder );
    }

    @Override
    public boolean showThumbnails()
    {
        return true;
    }
}
