/*
 * Shows a dialog listing the apps that can receive a screenshot, opens the chosen app, and can
 * send the image to the markup screen first. The file path comes from the fragment arguments or
 * saved state in onCreate. onCreateView builds the list through createAdapter, which subclasses
 * override to pick the adapter type. A row click narrows the adapter's shared intent to that app's
 * package, starts it and logs an analytics event. When the markup screen returns a new path,
 * onActivityResult rebuilds the adapter for that file, so the list always shares the current
 * filePath.
 */
package viewer.screenshot.share;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.download.analytics.Analytics;

import com.evrinex.a360.contentproviders.FileProvider;
import com.evrinex.a360.ui.activities.markup.MarkupActivity;
import com.evrinex.bim360team.R;

import java.io.File;
import java.util.Map;

/** Dialog fragment in charge of handling the list of possibilities
 * to choose from to share a screenshot. It uses the ShareIntentAdapter
 * to display the list.
 *
 */
public class ScreenshotShareDialog extends DialogFragment {

    /**
     * Bundle key for the file path in the arguments and saved state; the markup screen uses its
     * own extra key.
     */
    protected static final String ARGS_FILE_PATH = "ARGS_FILE_PATH";

    public ListView listView;
    public ShareIntentAdapter adapter;

    /**
     * Must be non-null by the time the view is created, because createAdapter wraps it in a File.
     */
    public String filePath;

    public ScreenshotShareDialog() {
        // Required empty public constructor
    }


    /**
     * @param filePath the path of the file to share
     */
    public static ScreenshotShareDialog newInstance(String filePath){
        // The path goes into the arguments rather than a field, so it survives the fragment being
        // recreated by the system.
        final ScreenshotShareDialog f = new ScreenshotShareDialog();
        final Bundle args = new Bundle();
        args.putString(ARGS_FILE_PATH, filePath);
        f.setArguments(args);
        return f;
    }


    /**
     * @param dialog the dialog whose arguments are set
     * @param filePath local file path
     */
    public static void setFilePath(ScreenshotShareDialog dialog, String filePath){
        // Replaces the whole arguments bundle. Setting arguments is refused once the fragment is
        // added, so call this before showing the dialog.
        final Bundle args = new Bundle();
        args.putString(ARGS_FILE_PATH, filePath);
        dialog.setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Arguments are read first, so a path saved in the instance state below takes precedence
        // over the one given at creation.
        if (getArguments() != null && getArguments().containsKey(ARGS_FILE_PATH)){
            filePath = getArguments().getString(ARGS_FILE_PATH);
        }

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(ARGS_FILE_PATH)) {
                filePath = savedInstanceState.getString(ARGS_FILE_PATH);
            }
        } else {
            // The screen-view event is logged only on a fresh creation, not when the dialog is
            // restored.
            Analytics.logEventNamed(getActivity(),
                    Analytics.Severity.DEBUG,
                    getString(R.string.analytics_event_name_screen_share_screenshot));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_viewer_screenshot_sharing, container, false);
        getDialog().setTitle(R.string.viewer_share_title);
        // Touching outside does not dismiss the dialog, so it closes only through an explicit
        // action.
        getDialog().setCanceledOnTouchOutside(false);

        listView = (ListView) v.findViewById(R.id.fragment_viewer_screenshot_list);

        // The adapter must exist before setAdapter below; subclasses decide its type here.
        createAdapter();

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same intent object is reused for every click, so each click re-targets it to
                // the tapped app's package before starting it.
                adapter.shareIntent.setPackage(adapter.items.get(position).activityInfo.packageName);
                adapter.activity.startActivity(adapter.shareIntent);

                // The event records whether the image was marked up, a fixed source type, and the
                // chosen app's visible label.
                final Map params = new ArrayMap<>();
                int markup = adapter.markup ? R.string.analytics_value_yes : R.string.analytics_value_no;
                params.put(adapter.activity.getString(R.string.analytics_key_markup), adapter.activity.getString(markup));
                params.put(adapter.activity.getString(R.string.analytics_key_type), adapter.activity.getString(R.string.analytics_value_source_other_app));
                params.put(adapter.activity.getString(R.string.analytics_key_share_app), adapter.items.get(position).loadLabel(adapter.activity.getPackageManager()));
                Analytics.dispatchEvent(adapter.activity, Analytics.Severity.INFO, adapter.activity.getString(R.string.analytics_event_name_viewer_share_screenshot), false, params);
            }
        });
        // Markup opens the image markup screen on the screenshot; its result (12689) brings the marked-up file back here.
        v.findViewById(R.id.fragment_viewer_screenshot_markup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                startActivityForResult(new Intent(getActivity(), MarkupActivity.class).putExtra("ARGS_EXISTING_FILE_URL", filePath), 12689);
            }
        });
        return v;
    }

    // create the adapter
    public void createAdapter() {
        Uri uri;

        uri = FileProvider.getUriForFile(getActivity(), new File(filePath));

        adapter = new ShareIntentAdapter(getActivity(), uri, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The request code matches the one used when starting the markup screen. The result code
        // is not checked; only the presence of the returned path matters.
        if (requestCode == 12689) {
            if (data != null && data.getExtras() != null && data.getExtras().containsKey("ARGS_EXISTING_FILE_URL")){
                // The marked-up file replaces the original, so later shares send the new image.
                filePath = data.getExtras().getString("ARGS_EXISTING_FILE_URL");

                createAdapter();

                listView.setAdapter(adapter);
            }
            // A result for this request is handled here even when it carries no path, and is never
            // passed to the parent.
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        final Activity activity = getActivity();
        // The dismissal is forwarded only when the host activity implements the listener;
        // otherwise nothing else is told.
        if (activity != null && activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }
}
