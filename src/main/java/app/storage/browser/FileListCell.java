/*
 * List version of the file item adapter. It supplies the list cell layout and the LIST icon mode,
 * and always reports thumbnails as shown. Before delegating to FileItemAdapter.bind, it may reset
 * the thumbnail's scale type when the holder has a thumbnail view.
 */
package app.storage.browser;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.FileEntity;

import app.cells.FileCell;

public class FileListCell extends FileItemAdapter
{

    public FileListCell(FileActionListener clickListener,
                        boolean showActionButtons, boolean showVersions)
    {
        super(clickListener, showActionButtons, showVersions);
    }

    /**
     * Passes only the listener, so the parent's one-argument constructor decides the action-button
     * and version settings.
     */
    public FileListCell(FileActionListener clickListener)
    {
        super(clickListener);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.component_storage_file_list_cell;
    }

    @Override
    public ViewMode getIconSpec()
    {
        return ViewMode.LIST;
    }

    @Override
    public void bind(View view, Context context, Cursor cursor,
                         FileEntity file, FileCell fileCell )
    {
        // Unlike the grid cell, this guards against a holder with no thumbnail view. When there is
        // one, the scale type becomes CENTER_CROP unless the view's tag already equals the file's
        // non-empty thumbnail.
        if (null != fileCell.thumbnail)
        {
            if ( null == fileCell.thumbnail.getTag()
                    || TextUtils.isEmpty( file.getThumbnail() )
                    || !fileCell.thumbnail.getTag().equals( file.getThumbnail() ) )
            {
                fileCell.thumbnail.setScaleType( ImageView.ScaleType.CENTER_CROP );
            }
        }

        super.bind( view, context, cursor, file, fileCell );
    }

    @Override
    public boolean showThumbnails()
    {
        return true;
    }
}
