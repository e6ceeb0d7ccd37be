/*
 * Finds the Uri of a file to upload and, once its metadata is loaded, either starts the upload
 * screen with the file's path and name or shows and logs an error. resolve first calls
 * onResolving, picks the Uri, then runs a MetadataLoadTask whose result arrives in queryListener.
 * The callback is kept in a field so the listener can call onFinished once it has handled the
 * result.
 */
package app.mobile.client.ui.screens.newcontent;

import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;
import android.support.v4.util.ArrayMap;

import app.ui.list.MetadataCallback;
import app.ui.list.MetadataLoadTask;
import app.prefs.util.config.NetworkExecutor;
import app.download.analytics.Analytics;
import app.ui.util.ViewUtils;

import com.evrinex.a360.ui.activities.newContent.NewContentUploadFileActivity;
import com.evrinex.bim360team.R;

import java.io.File;

public class FileUriResolver {
    public MetadataCallback queryListener;

    public FileResolveCallback callback;

    public void resolve(final Activity activity, final Intent targetIntent, final Intent res, Uri file, FileResolveCallback callback) {
        this.callback = callback;

        if (this.callback != null) {
            this.callback.onResolving();
        }

        // Order of preference: the given Uri, then the data of res, then its first ClipData item,
        // then a Uri under EXTRA_STREAM; if none is found, null goes to the load task.
        Uri queryFileUri = file;
        // use the resolved ones, file, otherwise
        if (queryFileUri == null) {
            // query the res intent
            if (res != null) {
                if (res.getData() != null) {
                    queryFileUri = res.getData();
                } else if (res.getClipData() != null && res.getClipData().getItemCount() > 0) {
                    // Only the first clip item is used, so a pick of several files yields one.
                    ClipData.Item firstItem = res.getClipData().getItemAt(0);
                    if (firstItem != null && firstItem.getUri() != null) {
                        queryFileUri = firstItem.getUri();
                    }
                }
            }
        }
        if (queryFileUri == null) {
            // try resolving from "EXTRA_STREAM"
            if (res != null) {
                if (res.hasExtra(Intent.EXTRA_STREAM)) {
                    Object streamResource = res.getExtras().get(Intent.EXTRA_STREAM);
                    // The instanceof check skips a stream extra that is not a single Uri, such as
                    // a list of Uris.
                    if (streamResource instanceof Uri) {
                        queryFileUri = (Uri) streamResource;
                    }
                } else if (res.hasExtra(Intent.EXTRA_TEXT)) {
                    // EXTRA_TEXT is checked but not handled
                }
            }
        }

        final Uri resolvedUri = queryFileUri;
        // call the query method
        this.queryListener = new MetadataCallback() {
            @Override
            public void onMetadataLoaded(String absolutePath, String fileName) {
                try {
                    File file = null;
                    if (absolutePath != null) {
                        file = new File(absolutePath);
                    }
                    // A null or empty path, or one naming no existing file, counts as a failed
                    // pick; file is never dereferenced while null because the null test comes
                    // first.
                    if ((absolutePath == null) || absolutePath.isEmpty() || !file.exists()) {
                        // show error to the user and finish the activity
                        String message = null;

                        // Later checks override earlier ones: no network, else the generic picking
                        // error, then a path starting with HTTP in any case gives the cloud-file
                        // message.
                        if (!NetworkExecutor.isNetworkAvailable(activity))
                            message = activity.getString(R.string.network_no_internet_connection);
                        else
                            message = ViewUtils.getAppNameString(activity.getResources(), R.string.create_content_error_picking_file);
                        if ((absolutePath != null) && (absolutePath.toUpperCase().startsWith("HTTP") || absolutePath.toUpperCase().startsWith("HTTPS")))
                            message = activity.getString(R.string.create_content_error_picking_file_from_cloud);

                        //  track the error
                        ArrayMap<String, String> additionalInfo = new ArrayMap<>();
                        // Missing values are logged as the text "null" so the map keeps the same
                        // keys.
                        additionalInfo.put("fileUri", (resolvedUri == null) ? "null" : resolvedUri.toString());
                        additionalInfo.put("filePath", (absolutePath == null) ? "null" : absolutePath);
                        additionalInfo.put("fileName", (fileName == null) ? "null" : fileName);
                        additionalInfo.put("fileScheme", (resolvedUri == null) ? "null" : resolvedUri.getScheme());
                        additionalInfo.put("fileAuthority", (resolvedUri == null) ? "null" : resolvedUri.getAuthority());
                        Analytics.AnalyticsException err = new Analytics.AnalyticsException("New Content Activity - Couldn't pick a file");
                        Analytics.logError(activity, "0", "0", err, additionalInfo);

                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    } else {
                        targetIntent.putExtra(NewContentUploadFileActivity.EXTRA_FILE_PATH, absolutePath);
                        targetIntent.putExtra(NewContentUploadFileActivity.EXTRA_FILE_NAME, fileName);
                        if (activity != null) {
                            // Setting the component makes the intent explicit, so it opens
                            // NewContentUploadFileActivity whatever it was first aimed at.
                            targetIntent.setComponent(new ComponentName(activity, NewContentUploadFileActivity.class));
                            activity.startActivity(targetIntent);
                        }
                    }
                } catch (SecurityException e) {
                    // access to the picked file was denied; the callback is still notified below
                } finally {
                    // In finally, so onFinished runs after success, error and a caught
                    // SecurityException alike; from BaseProcessFileActivity this finishes the
                    // activity.
                    if (FileUriResolver.this.callback != null) {
                        FileUriResolver.this.callback.onFinished();
                    }
                }
            }
        };

        // The loaded path and name come back through queryListener.
        new MetadataLoadTask(activity, this.queryListener).execute(queryFileUri);
    }

    /**
     * Lets the caller react when resolving starts and after the result is handled.
     */
    public interface FileResolveCallback {
        public void onFinished();

        public void onResolving();
    }

}
