/*
 * Binds the body views of a single-file row. They include the message and description, the
 * file-type name, the thumbnail with its video play overlay and loading bar, the thumbnail
 * background and an upload-failed marker. All are @BindView fields added to the shared
 * BaseActivityHolder views.
 */
package app.activities.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ui.list.binding.BindView;

import com.evrinex.bim360team.R;

public class FileActivityHolder extends BaseActivityHolder {

    @BindView(resId = R.id.item_list_activities_file_message)
    public TextView message;
    @BindView(resId = R.id.item_list_activities_file_description)
    public TextView description;
    @BindView(resId = R.id.item_list_activities_file_filetype_name)
    public TextView filetypeName;
    /**
     * The thumbnail, the play overlay and the loading bar together play the same roles as the
     * views that MultiFileActivityBody builds for each tile.
     */
    @BindView(resId = R.id.item_list_activities_file_thumbnail)
    public ImageView thumbnail;
    @BindView(resId = R.id.item_list_activities_file__video_play)
    public ImageView videoPlay;
    @BindView(resId = R.id.item_list_activities_file_loadingbar)
    public ProgressBar loadingBar;
    @BindView(resId = R.id.item_list_activities_file_thumbnail_background)
    public View thumbnailBackground;
    @BindView(resId = R.id.item_list_activities_upload_failed)
    public View uploadFailed;

}
