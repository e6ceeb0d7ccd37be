/*
 * Builds one send intent for an image URI and lists the activities that can handle it, grouped in
 * a fixed order. The constructor grants read permission on the URI, attaches a subject and an HTML
 * link text, and then queries the package manager. The results are sorted through the
 * packageGroups map into per-category lists, which are appended to items. The dialog later sets
 * the package on shareIntent and starts it, so items and shareIntent must stay in step. getView
 * recycles rows and delegates the title to bindLabel, which subclasses override.
 */
package viewer.screenshot.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinex.a360.A360Application;
import com.evrinex.bim360team.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/** Adapter used to display the list of possible choices to share an image outside the app.
 *
 */
public class ShareIntentAdapter extends BaseAdapter {
    /**
     * Display order: the app's own entries, then mail, cloud, notes, and every other app. Within
     * each group the order is the one returned by the query.
     */
    public List<ResolveInfo> items;
    public final Activity activity;
    public final Intent shareIntent;
    public final LayoutInflater inflater;
    public final PackageManager packageManager;
    public final boolean markup;

    public class IntentViewHolder {
        public ImageView icon;
        public TextView title;
    }

    /**
     * These lists must be declared before packageGroups, because its initializer stores references
     * to them.
     */
    public LinkedList<ResolveInfo> gmailItems = new LinkedList<>();
    public LinkedList<ResolveInfo> cloudItems = new LinkedList<>();
    public LinkedList<ResolveInfo> notesItems = new LinkedList<>();
    public LinkedList<ResolveInfo> otherItems = new LinkedList<>();

    /** Creates new ShareIntentAdapter with configured Intent to share the image
     * represented by the uri.
     */
    public ShareIntentAdapter(Activity activity, Uri uri, boolean markup) {
        final String message = "Creating new Share Intent Adapter with uri " + uri;

        this.activity = activity;
        this.markup = markup;
        packageManager = activity.getPackageManager();
        inflater = LayoutInflater.from(activity);

        shareIntent = new Intent(Intent.ACTION_SEND);
        // The receiving app gets read access to the content URI only through this flag.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/*");
        shareIntent.putExtra(
                Intent.EXTRA_SUBJECT,
                activity.getResources().getString(R.string.viewer_share_screenshot_subject));
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                Html.fromHtml(activity.getString(R.string.viewer_share_screenshot_description) +
                        " <a href=\"" + ((A360Application) activity.getApplication()).getPrefs().getString(R.string.product_page_url) + "\"> " +
                        activity.getString(R.string.app_name_param) +
                        " </a>"));
        // Flag 0 applies no filtering, so every activity that declares a matching filter is
        // returned.
        final List<ResolveInfo> resolvedItems = packageManager.queryIntentActivities(shareIntent, 0);


        items = new LinkedList<>();

        for (final ResolveInfo resolveInfo : resolvedItems) {
            List list = null;
            final String packageName = resolveInfo.activityInfo.packageName;
            // The app's own entries go straight into items, which at this point is still empty, so
            // they end up first.
            if (packageName.startsWith("com.evrinex.a360")) {
                list = items;
            }
            else {
                // The match is on the exact package name: for example, "com.dropbox.android" lands
                // in cloudItems, while any unmapped package falls through to otherItems.
                list = packageGroups.get(packageName);

                if (list == null) {
                    otherItems.add(resolveInfo);
                    continue;
                }
            }
            list.add(resolveInfo);
        }

        // The group lists are appended in a fixed sequence. An app found in the map is never also
        // placed in otherItems, so no entry appears twice.
        items.addAll(gmailItems);
        items.addAll(cloudItems);
        items.addAll(notesItems);
        items.addAll(otherItems);
    }

    /**
     * Instance field initializers run before the constructor body, whatever their textual
     * position, so this map is filled before the loop above reads it. Two packages may share one
     * list; mail and docs, for example, both feed gmailItems.
     */
    public final HashMap<String, List> packageGroups = new HashMap<String, List>() {{
        put("com.google.android.gm", gmailItems);
        put("com.google.android.apps.docs", gmailItems);
        put("com.dropbox.android", cloudItems);
        put("com.box.android", cloudItems);
        put("com.microsoft.skydrive", cloudItems);
        put("com.evernote", notesItems);
        put("com.android.email", notesItems);
    }};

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
        // The ID comes from the ResolveInfo identity hash, not the position; the adapter does not
        // declare stable IDs.
        return items.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final IntentViewHolder holder;
        final View v;

        // A new row is inflated only when there is no view to recycle. A recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            v = inflater.inflate(R.layout.component_intent_item, null);
            holder = new IntentViewHolder();
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (IntentViewHolder) v.getTag();
        }

        // The views are looked up again on every bind, so the holder works even if the tag was set
        // without its fields.
        holder.title = (TextView) v.findViewById(R.id.component_intent_item_title);
        holder.icon = (ImageView) v.findViewById(R.id.component_intent_item_image);

        ResolveInfo item = items.get(position);
        final Drawable drawable = item.loadIcon(activity.getPackageManager());
        holder.icon.setImageDrawable(drawable);
        bindLabel(item, holder);

        return v;
    }

    /**
     * This is the hook that subclasses override to change the row text; the default is the
     * activity's label from the package manager.
     */
    public void bindLabel(ResolveInfo item, IntentViewHolder holder) {
        final CharSequence title = item.loadLabel(activity.getPackageManager());
        holder.title.setText(title);
    }
}
