/*
 * Sends analytics for one upload. On success it dispatches a create-content event, then a
 * create-upload event with source, other app, target, root or subfolder and extension, then
 * records timing; a failure with result records timing only, with its error code. The constructor
 * captures all values these need, including the start time.
 */
package app.mobile.client.ui.screens.newcontent;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.util.ArrayMap;

import app.fileui.FileTypes;
import app.analytics.AnalyticsTracker;
import app.service.ErrorResultCallback;
import app.download.analytics.Analytics;
import app.ui.util.ViewUtils;

import com.evrinex.bim360team.R;
import com.evrinex.sdk.controller.service.content.UploadFileService;
import com.evrinex.sdk.model.entities.FolderEntity;

import java.util.Map;

public class UploadAnalyticsCallback implements ErrorResultCallback {

    public final Context context;
    public final String fileName;
    public final String filePath;
    public final UploadSource source;
    public final long startTime;
    public final FolderEntity folder;

    /**
     * fileName feeds the success event's extension and filePath the timing record's; folder must
     * be non-null because both success and failure read its parent.
     */
    public UploadAnalyticsCallback(Context context, UploadSource source, FolderEntity toFolder, String fileName, long startTime, String filePath) {
        this.context = context;
        this.source = source;
        this.folder = toFolder;
        this.fileName = fileName;
        this.startTime = startTime;
        this.filePath = filePath;
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
    }

    @Override
    public void onSuccess(Bundle extras) {
        Map<String, String> conversionParams = new ArrayMap<>();
        // Labels the content as a file from an external source for every upload, whatever
        // UploadSource was given.
        conversionParams.put(context.getString(R.string.analytics_key_type), context.getString(R.string.analytics_value_type_file));
        conversionParams.put(context.getString(R.string.analytics_key_source), context.getString(R.string.analytics_value_source_external));
        Analytics.dispatchEvent(this.context, Analytics.Severity.INFO, context.getString(R.string.analytics_event_name_create_content), false, conversionParams);

        Map<String, String> uploadParams = new ArrayMap<>();
        uploadParams.put(context.getString(R.string.analytics_key_source), context.getString(this.source.sourceLabelRes));
        uploadParams.put(context.getString(R.string.analytics_key_other_app), context.getString(this.source.detailLabelRes));
        uploadParams.put(context.getString(R.string.analytics_key_target), context.getString(ViewUtils.getFolderTargetString(this.folder)));
        // A parent equal to the root storage id counts as root; any other parent, null included,
        // counts as a subfolder.
        uploadParams.put(context.getString(R.string.analytics_key_folder), context.getString(("A360_Android_root_storage_ID".equals(this.folder.parent)) ? R.string.analytics_value_folder_root : R.string.analytics_value_folder_subfolder));

        // Starts as the not-applicable label and is replaced only when fileName yields a non-empty
        // extension, upper-cased.
        String extension = context.getString(R.string.analytics_value_extension_na);
        if (!TextUtils.isEmpty(FileTypes.getExtension(this.fileName, null).toUpperCase()))
            extension = FileTypes.getExtension(this.fileName, null).toUpperCase().toUpperCase();
        uploadParams.put(context.getString(R.string.analytics_key_extension), extension);
        Analytics.dispatchEvent(this.context, Analytics.Severity.INFO, context.getString(R.string.analytics_event_name_create_upload), false, uploadParams);
        // Success is recorded with error code 0.
        trackUploadResult(R.string.analytics_value_status_success, extras, 0);
    }

    @Override
    public void onFailureWithResult(int errorCode, String errorMessage, Bundle extras) {
        trackUploadResult(R.string.analytics_value_status_failure, extras, errorCode);
    }

    public final void trackUploadResult(int success, Bundle extras, int errorCode) {
        // Upload time comes from the result extras when they hold it, else 0, as with null extras.
        long uploadTime = extras != null && extras.containsKey(UploadFileService.intentUploadTime) ? extras.getLong(UploadFileService.intentUploadTime) : 0;
        int folderTarget = ViewUtils.getFolderTargetString(this.folder);
        int folderParent = ("A360_Android_root_storage_ID".equals(this.folder.parent)) ?
                R.string.analytics_value_folder_root : R.string.analytics_value_folder_subfolder;
        // Reads the extension from filePath, whereas onSuccess derives it from fileName.
        String extension = FileTypes.getExtension(this.filePath, null).toUpperCase();
        AnalyticsTracker.trackTimeUpload(this.context, this.startTime, uploadTime, folderTarget, folderParent, success, extension, errorCode);
    }

}
