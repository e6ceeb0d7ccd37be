/*
 * Binds the views that MultiFileActivityBody fills: the single-line summary text and the
 * horizontal container for thumbnail tiles.
 */
package app.activities.holder;

import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.list.binding.BindView;

import com.evrinex.bim360team.R;

public class MultiFilesActivityHolder extends BaseActivityHolder {

    @BindView(resId = R.id.item_list_activities_multi_files_text)
    public TextView text;

    /**
     * MultiFileActivityBody clears this container and refills it with tiles on every bind.
     */
    @BindView(resId = R.id.item_list_activities_multi_files_images_container)
    public LinearLayout imagesContainer;
}
