/*
 * Changes only how share rows are titled. The parent's getView sets each row's icon and then calls
 * bindLabel. Here bindLabel gives entries whose package starts with the app's own prefix a fixed
 * string instead of the package manager label.
 */
package viewer.screenshot.share;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.evrinex.bim360team.R;

public class ProjectShareAdapter extends ShareIntentAdapter {

    public ProjectShareAdapter(Activity activity, Uri uri, boolean markup) {
        super(activity, uri, markup);
    }

    @Override
    public void bindLabel(ResolveInfo item, IntentViewHolder holder) {
        // The app's own share target is labelled as saving to a project
        final CharSequence title = item.activityInfo.packageName.startsWith("com.evrinex.a360")
                ? activity.getString(R.string.viewer_share_screenshot_save_to_project)
                : item.loadLabel(activity.getPackageManager());
        holder.title.setText(title);
    }
}
