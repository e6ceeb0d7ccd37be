/*
 * Builds the list of cloud-storage and local sources shown on the connect screen and turns a tap
 * on one into a file-picking flow. The constructor queries the package manager with the
 * ACTION_GET_CONTENT intent from createPickIntent. It places each matching installed cloud app
 * ahead of the uninstalled ones, then appends an optional Buzzsaw row, the local device and a
 * blank trailing row. A click records the choice in selectedApp, looks the app up again and sends
 * analytics, then opens the Buzzsaw login, asks for storage permission or shows a not-installed
 * toast. The permission answer arrives later through onRequestPermissionsResult on the selection
 * bus, which calls launchFilePicker, and that method relies on selectedApp having been set by the
 * click.
 */
package app.connect;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.analytics.PermissionRequest;
import app.bus.SelectionBus;
import app.bus.SnackbarBus;
import app.download.analytics.Analytics;
import app.res.SessionManager;
import app.ui.util.ViewUtils;

import com.evrinex.a360.ui.activities.Login.BuzzsawLoginActivity;
import com.evrinex.a360.ui.activities.newContent.NewContentPickFileActivity;
import com.evrinex.bim360team.R;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnectAdapter extends RecyclerView.Adapter<ConnectViewHolder> {

    public final Activity activity;
    public final List<ConnectApp> displayedApps;
    public final PackageManager packageManager;
    /**
     * Starts with the two known cloud apps; the constructor removes each one found installed, so
     * afterwards it holds only the uninstalled ones, which are appended after the installed
     * entries.
     */
    public final List<ConnectApp> cloudApps = new ArrayList<>();
    /**
     * Set by the row click listener before permission is requested; launchFilePicker and
     * isLocalDeviceSelected both read it.
     */
    public ConnectApp selectedApp;

    public ConnectAdapter(final Activity activity) {
        this.activity = activity;
        packageManager = activity.getPackageManager();
        displayedApps = new ArrayList<>();

        cloudApps.add(new ConnectApp(R.drawable.ic_cloud_dropbox, "com.dropbox.android", this.activity.getString(R.string.connect_apps_dropbox_name), this.activity.getString(R.string.connect_apps_dropbox), this.activity.getString(R.string.analytics_key_connect_apps_dropbox)));
        cloudApps.add(new ConnectApp(R.drawable.ic_cloud_box, "com.box.android", this.activity.getString(R.string.connect_apps_box_name), this.activity.getString(R.string.connect_apps_box), this.activity.getString(R.string.analytics_key_connect_apps_box)));

        List<ResolveInfo> resolvedAppsInfoList = packageManager.queryIntentActivities(createPickIntent(), 0);

        for (final ResolveInfo resolvedAppInfo : resolvedAppsInfoList) {
            if (resolvedAppInfo.activityInfo.exported) {
                for (final ConnectApp cloudApp : cloudApps) {
                    if (resolvedAppInfo.activityInfo.packageName.equalsIgnoreCase(cloudApp.packageName)) {
                        // The installed copy is made with the icon-less constructor, so its
                        // iconRes stays 0 and binding takes the icon from resolveInfo instead.
                        ConnectApp displayedInstalledApp = new ConnectApp(cloudApp.packageName, cloudApp.name, cloudApp.subtitle, cloudApp.analyticsKey);
                        displayedInstalledApp.resolveInfo = resolvedAppInfo;
                        displayedApps.add(displayedInstalledApp);
                        // The removal from cloudApps inside its own loop is followed at once by
                        // break, so that iterator is never advanced after the change; it also
                        // stops a second matching activity of the same package from adding a
                        // duplicate row.
                        cloudApps.remove(cloudApp);
                        break;
                    }
                }
            }
        }
        // Installed cloud apps come first, in package-manager order, then uninstalled ones; for
        // example, with only Box installed the list reads Box, Dropbox, then the rows below.
        displayedApps.addAll(cloudApps);
        if (this.activity.getResources().getBoolean(R.bool.app_display_cloud_storage_buzzsaw)) {
            displayedApps.add(new ConnectApp(R.drawable.ic_cloud_buzzsaw, null, this.activity.getString(R.string.connect_apps_buzzsaw_name), this.activity.getString(R.string.connect_apps_buzzsaw), this.activity.getString(R.string.analytics_key_connect_apps_buzzsaw)));
        }
        displayedApps.add(new ConnectApp(R.drawable.ic_cloud_local, null, this.activity.getString(R.string.connect_apps_local_device_name), this.activity.getString(R.string.connect_apps_local_device), this.activity.getString(R.string.analytics_key_connect_apps_local_device)));
        // iconRes 0 with no resolveInfo makes onBindViewHolder hide this row, so it only reserves
        // blank space at the end of the list.
        displayedApps.add(new ConnectApp(0, null, "", "", ""));// empty item
    }

    /**
     * Always fires the connect-cloud-storage event with the app key and a yes/no installed value;
     * a second event goes out only when the app's name equals the connect_apps_dropbox string.
     */
    public final void sendAnalytics(final ConnectApp connectApp, final boolean installed) {
        Map<String, String> values = new HashMap<>();
        values.put(activity.getString(R.string.analytics_key_connect_app), connectApp.analyticsKey);
        values.put(activity.getString(R.string.analytics_key_connect_app_installed), activity.getString(installed ? R.string.analytics_value_yes : R.string.analytics_value_no));
        Analytics.dispatchEvent(activity, Analytics.Severity.INFO, activity.getString(R.string.analytics_event_name_connect_cloud_storage), false, values);
        if (activity.getString(R.string.connect_apps_dropbox).equals(connectApp.name)) {
            Map<String, String> linkValue = new HashMap<>();
            linkValue.put(activity.getString(R.string.analytics_key_connect_app), connectApp.analyticsKey);
            Analytics.dispatchEvent(activity, Analytics.Severity.INFO, activity.getString(R.string.analytics_event_name_data_open_dropbox), false, linkValue);
        }
    }

    @Subscribe
    public void onRequestPermissionsResult(final SelectionBus.SelectionEvent selectionEvent) {
        // selectionType is used as an index into the PermissionRequest values; events for any
        // other request are ignored and the adapter stays registered.
        if (PermissionRequest.values()[selectionEvent.selectionType].ordinal() == 5) {
            // Unregistering first makes this a one-shot listener for the request made in the click
            // handler.
            SelectionBus.SelectionEvent.unregister(this);
            if (activity != null) {
                // An empty result or a first index other than 0 counts as denial and shows that
                // request's message.
                if (selectionEvent.selectedIndices.length > 0 && selectionEvent.selectedIndices[0] == 0) {
                    launchFilePicker();
                } else {
                    SnackbarBus.showPermissionDenied(activity.getString(PermissionRequest.values()[selectionEvent.selectionType].messageRes));
                }
            }
        }
    }

    /**
     * Creates the intent used to find and launch apps that can pick content.
     *
     * @return the content picking intent.
     */
    public Intent createPickIntent() {
        // Matches any MIME type limited to openable content; the same intent finds installed
        // pickers in the constructor and click handler and launches the chosen one in
        // launchFilePicker.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    @Override
    public ConnectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(parent);
    }

    public ConnectViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_fragment_connect_item, parent, false);
        return new ConnectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ConnectViewHolder viewHolder, int position) {
        // Three cases: an entry with resolveInfo shows that app's own icon, one with a drawable
        // resource shows that resource, and anything else is the blank row, hidden and given no
        // click listener.
        final ConnectApp connectApp = displayedApps.get(position);
        final Drawable icon;
        if (connectApp.resolveInfo instanceof ResolveInfo) {
            final ResolveInfo appInfo = displayedApps.get(position).resolveInfo;
            final String name = displayedApps.get(position).name;
            icon = appInfo.loadIcon(packageManager);
            viewHolder.nameText.setText(name);
            viewHolder.subtextView.setText(displayedApps.get(position).subtitle);
            viewHolder.icon.setImageDrawable(icon);
        } else if (connectApp.iconRes != 0) {
            // Resetting to VISIBLE matters because a recycled holder may have been made INVISIBLE
            // by the blank row.
            viewHolder.rootView.setVisibility(View.VISIBLE);
            viewHolder.nameText.setText(connectApp.name);
            viewHolder.subtextView.setText(connectApp.subtitle);
            icon = activity.getResources().getDrawable(connectApp.iconRes);
            viewHolder.icon.setImageDrawable(icon);
        } else {
            viewHolder.rootView.setVisibility(View.INVISIBLE);
            return;
        }

        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no hub in the session the flow stops here with a toast built from the two
                // zero-state strings.
                if (SessionManager.getInstance().getHub() == null) {
                    String noDataYetMessage = activity.getString(R.string.zero_state_subtitle_text) + " " + activity.getString(R.string.zero_state_subtitle_text2);
                    Toast.makeText(activity, noDataYetMessage, Toast.LENGTH_LONG).show();
                } else {
                    selectedApp = connectApp;
                    boolean installed = false;
                    // Every entry except Buzzsaw is checked against the current package list,
                    // because an app may have been installed or removed after the constructor ran;
                    // a match refreshes selectedApp.resolveInfo, which launchFilePicker later
                    // needs. The local device entry has a null packageName, so nothing matches and
                    // it goes on through isLocalDevice instead.
                    if (selectedApp.name == null || !selectedApp.name.equals(activity.getString(R.string.buzzsaw))) {
                        List<ResolveInfo> resolvedAppsInfoList = packageManager.queryIntentActivities(createPickIntent(), 0);

                        for (final ResolveInfo resolveInfo : resolvedAppsInfoList) {
                            if (resolveInfo.activityInfo.exported && resolveInfo.activityInfo.packageName.equalsIgnoreCase(connectApp.packageName)) {
                                selectedApp.resolveInfo = resolveInfo;
                                installed = true;
                                break;
                            }
                        }
                    } else {
                        // Buzzsaw has no package to look up, so it counts as installed for
                        // analytics.
                        installed = true;
                    }
                    sendAnalytics(connectApp, installed);
                    boolean isLocalDevice = isLocalDeviceSelected();

                    if (connectApp.name.equals(activity.getString(R.string.buzzsaw))) {
                        Intent intent = new Intent(activity, BuzzsawLoginActivity.class);
                        // The result returns to the activity's onActivityResult with request code
                        // 1.
                        activity.startActivityForResult(intent, 1);
                    } else if (installed || isLocalDevice) {
                        // Registration happens before the permission request so the asynchronous
                        // result is caught. If requestPermission returns true, no result comes: the
                        // adapter unregisters and the picker opens at once.
                        SelectionBus.SelectionEvent.register(ConnectAdapter.this);
                        if (ViewUtils.requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionRequest.CONNECT_UPLOAD)) {
                            SelectionBus.SelectionEvent.unregister(ConnectAdapter.this);
                            launchFilePicker();
                        }
                    } else {
                        // Reached only for cloud apps that did not resolve; the app name is filled
                        // into the message.
                        Toast.makeText(activity, activity.getString(R.string.connect_apps_app_not_installed, connectApp.name), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    public final boolean isLocalDeviceSelected() {
        // Compares by display name against the local device string, so selectedApp.name must be
        // non-null.
        return selectedApp != null && selectedApp.name.equals(activity.getString(R.string.connect_apps_local_device_name));
    }

    public final void launchFilePicker() {
        // The local device opens the in-app picker screen; any other choice sends the content
        // intent only to the selected app's package, and its result returns to the activity with
        // request code 22.
        if (isLocalDeviceSelected()) {
            Intent pickFile = new Intent(activity, NewContentPickFileActivity.class);
            activity.startActivity(pickFile);
        } else {
            Intent pickIntent = createPickIntent();
            // resolveInfo here was set by the click handler's lookup, since this branch is only
            // reached after that lookup marked the app installed.
            pickIntent.setPackage(selectedApp.resolveInfo.activityInfo.packageName);
            activity.startActivityForResult(pickIntent, 22);
        }
    }

    @Override
    public int getItemCount() {
        return displayedApps.size();
    }

    /**
     * Row model: the five-argument constructor serves rows with a drawable icon, the four-argument
     * one installed apps whose icon comes from resolveInfo.
     */
    public class ConnectApp {
        public ResolveInfo resolveInfo;
        public String analyticsKey;
        public String name;
        public String packageName;
        public String subtitle;
        public int iconRes;

        public ConnectApp(int iconRes, String packageName, String name, String subtitle, String analyticsKey) {
            this.analyticsKey =
                    analyticsKey;
            this.name = name;
            this.packageName = packageName;
            this.subtitle = subtitle;
            this.iconRes = iconRes;
        }

        public ConnectApp(String packageName, String name, String subtitle, String analyticsKey) {
            this.analyticsKey = analyticsKey;
            this.name = name;
            this.packageName = packageName;
            this.subtitle = subtitle;
        }
    }


}
