/*
 * Handles both the open and the download actions of the info panel with one listener type, telling
 * them apart by which view was clicked. It logs an analytics event whose name depends on the
 * action. It then opens the local copy if the action was open and a downloaded file exists on
 * disk. Otherwise it asks for external storage write permission and starts a confirmed download
 * once permission is already granted. The panel's storageEntity must be a FileEntity, since it is
 * cast without a check.
 */
package app.files.info;

import android.content.Context;
import android.view.View;

import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.FileEntity;

import java.io.File;
import java.util.HashMap;

import app.analytics.AnalyticsTracker;
import app.analytics.PermissionRequest;
import app.download.analytics.Analytics;

public class DownloadClickListener implements View.OnClickListener {
    /**
     * The open button; a click on any other view that uses this listener is treated as a download.
     */
    public final View view;
    public final InfoPanelFragment fragment;

    public DownloadClickListener(final InfoPanelFragment fragment, final View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onClick(View ignoredView) {
        // The choice is stored on the fragment rather than kept locally, so it is still there
        // after this call returns.
        fragment.openFileInView = ignoredView.equals(view);
        boolean openFileInView = fragment.openFileInView;
        File fileToOpen;
        Context context = fragment.getActivity();

        if (openFileInView) {
            final String analyticsEventName = context.getString(R.string.analytics_event_name_file_action_open_in);
            final FileEntity file = (FileEntity)fragment.storageEntity;
            final HashMap<String, String> analyticsEventPayload = new HashMap<>();
            analyticsEventPayload.put(context.getString(R.string.analytics_key_source), context.getString(R.string.analytics_value_source_info));
            // The open and download branches send the same payload of source, file source,
            // extension, size range and exact size in bytes, and differ only in event name.
            analyticsEventPayload.put(context.getString(R.string.analytics_key_file_source), AnalyticsTracker.getFileSource(context, file));
            analyticsEventPayload.put(context.getString(R.string.analytics_key_extension), AnalyticsTracker.getFileExtension(file, context));
            analyticsEventPayload.put(context.getString(R.string.analytics_key_size), AnalyticsTracker.getSizeRange(context, file.sizeInBytes));
            analyticsEventPayload.put(context.getString(R.string.analytics_key_size_actual), String.valueOf(file.sizeInBytes));

            Analytics.dispatchEvent(context, Analytics.Severity.INFO, analyticsEventName, false, analyticsEventPayload);
        } else {
            final String analyticsEventName = context.getString(R.string.analytics_event_name_file_action_download);
            final FileEntity file = (FileEntity)fragment.storageEntity;
            final HashMap<String, String> analyticsEventPayload = new HashMap<>();
            analyticsEventPayload.put(context.getString(R.string.analytics_key_source), context.getString(R.string.analytics_value_source_info));
            analyticsEventPayload.put(context.getString(R.string.analytics_key_file_source), AnalyticsTracker.getFileSource(context, file));
            analyticsEventPayload.put(context.getString(R.string.analytics_key_extension), AnalyticsTracker.getFileExtension(file, context));
            analyticsEventPayload.put(context.getString(R.string.analytics_key_size), AnalyticsTracker.getSizeRange(context, file.sizeInBytes));
            analyticsEventPayload.put(context.getString(R.string.analytics_key_size_actual), String.valueOf(file.sizeInBytes));

            Analytics.dispatchEvent(context, Analytics.Severity.INFO, analyticsEventName, false, analyticsEventPayload);
        }

        String filePath = ((FileEntity) fragment.storageEntity).localDownloadPath;
        // fileToOpen is assigned only once path is non-null and non-empty, so exists() never runs
        // on a missing path; for example, open with a null localDownloadPath falls through to the
        // download branch.
        if (fragment.openFileInView && null != filePath && !filePath.isEmpty() && (fileToOpen = new File(filePath)).exists()) {
            fragment.openFile(fileToOpen);
        } else {
            // When requestPermission returns false, the download is not started here.
            if (app.ui.util.ViewUtils.requestPermission(fragment.getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE", PermissionRequest.DOWNLOAD_INFO_PANEL)) {
                fragment.confirmAndDownload();
            }
        }
    }
}
