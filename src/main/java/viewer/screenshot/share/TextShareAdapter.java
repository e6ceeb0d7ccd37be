/*
 * Lists every activity that can receive a plain-text send intent and renders each as an icon and
 * label row. The constructor builds the intent, adding a subject only when an app name is given,
 * and fills items from one package manager query. getView recycles rows through a holder stored in
 * the view tag. The caller shares the same shareIntent for the chosen entry.
 */
package viewer.screenshot.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinex.bim360team.R;

import java.util.List;

/**
 * Adapter used to display the list of possible choices to share text.
 */

public class TextShareAdapter extends BaseAdapter {
    public List<ResolveInfo> items;
    public final Activity activity;
    public final Intent shareIntent;
    public final LayoutInflater inflater;
    public final PackageManager packageManager;
    /**
     * Kept on the adapter for callers; the row layout does not use it.
     */
    public final String title;
    public final String description;

    public class TextShareViewHolder {
        public ImageView icon;
        public TextView title;
    }

    /**
     * Creates new TextShareAdapter with a configured Intent to share plain text.
     */
    public TextShareAdapter(Activity activity, String title, String description, String appName){

        this.activity = activity;
        this.title = title;
        this.description = description;

        packageManager = activity.getPackageManager();
        inflater = LayoutInflater.from(activity);

        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // With a null app name the intent carries no subject extra at all, rather than an empty
        // one.
        if (appName != null) {
            shareIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    appName);
        }
        // The query result is used as returned, with no grouping or reordering, so rows appear in
        // the order the package manager gives.
        items = packageManager.queryIntentActivities(shareIntent, 0);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID comes from each ResolveInfo hash code, so it follows the object rather than its
        // position in the list.
        return items.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TextShareViewHolder holder;
        final View v;

        if (convertView == null) {
            v = inflater.inflate(R.layout.component_intent_item, null);
            holder = new TextShareViewHolder();
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (TextShareViewHolder) v.getTag();
        }

        // Views are looked up again on every bind, including for recycled rows.
        holder.title = (TextView) v.findViewById(R.id.component_intent_item_title);
        holder.icon = (ImageView) v.findViewById(R.id.component_intent_item_image);

        ResolveInfo item = items.get(position);
        final Drawable drawable = item.loadIcon(activity.getPackageManager());
        holder.icon.setImageDrawable(drawable);
        // This local title shadows the field of the same name; the row shows the activity label,
        // not the adapter's title.
        final CharSequence title = item.loadLabel(activity.getPackageManager());
        holder.title.setText(title);

        return v;
    }
}
