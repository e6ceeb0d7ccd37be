/*
 * Builds and enqueues Android DownloadManager requests for three kinds of download, and folds
 * per-sheet download statuses into one DownloadState and its display string. Each enqueue method
 * returns -1 for an empty URL and otherwise the id DownloadManager assigns, which callers need to
 * track the transfer. The three methods differ in where the file lands, how the notification shows
 * and which headers are forwarded. enqueueDownload and enqueueCachedDownload pass their
 * destination names through sanitizeFileName. Extending DownloadStatus lets the class use
 * DownloadState unqualified.
 */
package app.fileui;

import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import app.account.AppHelper;
import app.download.AppUtils;
import app.download.DownloadStatus;
import app.res.ResourceIds2;

import com.evrinex.sdk.model.entities.FileEntity.ModelType;
import com.evrinex.sdk.model.entities.FileEntity.SheetDownloadStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Set;

public class DownloadHelper extends DownloadStatus{

    /**
     * Enqueues a download whose destination name depends on the file's extension. The destination
     * is set only when external storage is mounted and fileName is non-null; otherwise
     * DownloadManager uses its default location. The raw header map's keys and values are cast to
     * String, so every entry must hold Strings.
     */
    public static long enqueueDownload(String downloadUrl, String description, String suffixName, String version,
                                       final Context context, String fileName, ModelType modelType, HashMap headers) {
        if (TextUtils.isEmpty(downloadUrl)) {
            return -1;
        }

        long queuedDownloadId = -1L;
        final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        final Request request = new Request(Uri.parse(downloadUrl));

        if (!TextUtils.isEmpty(description)) {
            request.setTitle(description);
        }
        request.setNotificationVisibility(Request.VISIBILITY_VISIBLE);
        if (AppUtils.isExternalStorageMounted()) {
            String cacheFileName = "";

            if (suffixName != null) {
                // Strips every run of non-alphanumeric characters, e.g. "Plan_A v2" becomes
                // "PlanAv2".
                suffixName = suffixName.replaceAll("[^a-zA-Z0-9]+", "");
            }

            if (fileName != null) {
                // Keeps the extension together with its dot, e.g. "site.dwg" gives ".dwg"; a name
                // without a dot leaves it empty.
                if (fileName.contains(".")) {
                    cacheFileName = fileName.substring(fileName.lastIndexOf("."));
                }

                boolean isASEType = false;
                try {
                    // Without a dot, lastIndexOf gives -1, so the whole name is tested;
                    // upper-casing makes the match case-insensitive.
                    String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toUpperCase();
                    isASEType = ext.equals("DWG") || ext.equals("DWF") || ext.equals("DWFX") || ext.equals("DWT")
                            || ext.equals("SIM") || ext.equals("SIM360") || ext.equals("AFE") || ext.equals("AFEM")
                            || ext.equals("RCP") || ext.equals("IDW") || ext.equals("IPT") || ext.equals("IAM")
                            || ext.equals("INSTRUCTION") || ext.equals("RVT") || ext.equals("VTFX")
                            || ext.equals("3DS") || ext.equals("SMB") || ext.equals("SMT");
                } catch (Exception ex) {
                    // fall back to the original file name
                }
                // Files with a listed extension are renamed from suffixName, version and the
                // original extension, e.g. suffix "PlanA", version "3" and "site.dwg" give
                // "PlanA3.dwg"; other files keep fileName. Either name then has its spaces removed
                // and its length capped.
                String downloadFileName = sanitizeFileName(isASEType ? suffixName + version + cacheFileName : fileName);
                request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, downloadFileName);
                // The file goes under the app's external files Downloads directory and is kept out
                // of the system Downloads UI.
                request.setVisibleInDownloadsUi(false);
            }
        }

        if (modelType != null && modelType.equals(ModelType.LMV)) {
            // only the Authorization header is passed on
            String authHeader = null;
            if (headers != null && headers.containsKey("Authorization")) {
                authHeader = (String) headers.get("Authorization");
            }
            // A missing or empty Authorization value adds no header at all.
            if (!TextUtils.isEmpty(authHeader)) {
                request.addRequestHeader("Authorization", authHeader);
            }

        } else {
            // Every entry is forwarded as its own request header.
            if (headers != null && headers.size() > 0) {
                for (final Entry e : (Set<Entry>) headers.entrySet()) {
                    request.addRequestHeader((String) e.getKey(), (String) e.getValue());
                }
            }
        }
        queuedDownloadId = manager.enqueue(request);
        return queuedDownloadId;
    }


    /**
     * Enqueues a download named after the description. With isPublic true the notification stays
     * visible throughout, and the file goes to the external cache directory, or to the app's
     * external Downloads directory when no cache directory exists; it is hidden from the Downloads
     * UI. With isPublic false the notification shows only on completion, and the file goes to the
     * shared public Downloads directory and is listed there. A null description leaves the
     * destination to DownloadManager.
     */
    public static long enqueueCachedDownload(Context context,
                                      String downloadUrl,
                                      String description,
                                      String mimeType,
                                      HashMap<String, String> headers,
                                      boolean isPublic) {

        if (TextUtils.isEmpty(downloadUrl)) {
            return -1;
        }

        final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        final Request request = new Request(Uri.parse(downloadUrl));

        if (!TextUtils.isEmpty(description)) {
            request.setTitle(description);
        }
        request.setNotificationVisibility(isPublic ? Request.VISIBILITY_VISIBLE : Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        if (description != null) {
            // get rid of any unsupported chars in the uri path.
            String name = sanitizeFileName(description);
            if (isPublic) {
                File cacheDir = context.getExternalCacheDir();
                if (cacheDir != null) {
                    Uri destination = Uri.fromFile(new File(cacheDir.getPath() + "/" + name));
                    request.setDestinationUri(destination);
                } else {
                    request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, name);
                }
            } else {
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
            }
            request.setVisibleInDownloadsUi(!isPublic);
        }

        if (headers != null && headers.size() > 0) {
            for (final Entry<String, String> e : headers.entrySet()) {
                request.addRequestHeader(e.getKey(), e.getValue());
            }
        }

        // A null mimeType skips setMimeType and leaves DownloadManager's default.
        if (mimeType != null) {
            request.setMimeType(mimeType);
        }

        return manager.enqueue(request);
    }


    /**
     * Enqueues a download straight to cachedFilePath, which must be non-null because new
     * File(null) throws. The title comes from a string resource, and the file is kept out of the
     * Downloads UI. All headers are forwarded, and tmapCookie is then added as a Cookie header
     * whenever it is non-null, even if it is empty.
     */
    public static long enqueueOfflineDownload(Context context,
                                       String url,
                                       String cachedFilePath,
                                       HashMap<String, String> headers,
                                       String tmapCookie) {

        if (TextUtils.isEmpty(url)) {
            return -1;
        }

        final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        final Request request = new Request(Uri.parse(url));

        request.setTitle(context.getString(ResourceIds2.offline_notification_title));

        request.setNotificationVisibility(Request.VISIBILITY_VISIBLE);

        request.setDestinationUri(Uri.fromFile(new File(cachedFilePath)));
        request.setVisibleInDownloadsUi(false);

        if (headers != null) {
            for (final Entry<String, String> e : headers.entrySet()) {
                request.addRequestHeader(e.getKey(), e.getValue());
            }
        }

        if ((tmapCookie != null)) {
            request.addRequestHeader("Cookie", tmapCookie);
        }
        long queuedDownloadId = manager.enqueue(request);
        return queuedDownloadId;
    }

    /**
     * Folds per-sheet statuses into one DownloadState by scanning in order until the first entry
     * that is not STATUS_SUCCESSFUL. Null or empty input returns ShouldDownload.
     */
    public static DownloadStatus.DownloadState getDownloadStatus(ArrayList<SheetDownloadStatus> fileSizes) {

        if (fileSizes == null || fileSizes.size() == 0) {
            return DownloadState.ShouldDownload;
        }

        int status = 0;
        boolean isDone = true;
        for (SheetDownloadStatus sheetDownloadStatus : fileSizes) {
            if (sheetDownloadStatus.downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                status = sheetDownloadStatus.downloadStatus;
            } else {
                isDone = false;
                // status ends up holding the first unsuccessful code, which is the value mapped
                // below.
                status = sheetDownloadStatus.downloadStatus;
                break;
            }
        }

        // if only the first item finished, the file is ready but not fully available offline.
        SheetDownloadStatus sd = fileSizes.get(0);
        // Examples: all entries successful gives ReadyForOffline; [SUCCESSFUL, RUNNING] gives
        // Ready; [PENDING, SUCCESSFUL] stops at the first entry and returns AppHelper's mapping of
        // PENDING.
        if (isDone) {
            return DownloadState.ReadyForOffline;
        } else if (sd.downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
            return DownloadState.Ready;
        } else {
            return AppHelper.getDownloadStatus(status);
        }
    }

    /**
     * Maps a state to a string resource by comparing getValue results. Ready and ReadyForOffline
     * share one string, Downloading and Pending share another, and the two failure states share a
     * third. Null and any other state, such as ShouldDownload, return an empty string.
     */
    public static String getDownloadStatusText(Context context, DownloadState downloadState) {
        int statusStrId;
        String statusText = "";
        if (downloadState != null) {
            if (downloadState.getValue() == DownloadState.Ready.getValue() ||
                    downloadState.getValue() == DownloadState.ReadyForOffline.getValue()) {
                statusStrId = ResourceIds2.download_result_finished_successful;
                statusText = context.getString(statusStrId);
            } else if (downloadState.getValue() == DownloadState.Downloading.getValue() ||
                    downloadState.getValue() == DownloadState.Pending.getValue()) {
                statusStrId = ResourceIds2.download_result_running;
                statusText = context.getString(statusStrId);
            } else if (downloadState.getValue() == DownloadState.Failed.getValue() ||
                    downloadState.getValue() == DownloadState.FailedRetrying.getValue()) {
                statusStrId = ResourceIds2.download_result_failed;
                statusText = context.getString(statusStrId);
            }
        }
        return statusText;
    }

    /**
     * Removes spaces; names of 255 characters or more keep only their last 254 characters.
     */
    public static String sanitizeFileName(String description) {
        // Null and empty input are returned unchanged.
        if (TextUtils.isEmpty(description)) {
            return description;
        }
        String name = description.replaceAll(" ", "");
        int len = name.length();
        if (len >= 255) {
            String msg = "file name on download to be truncated : (" + len + ") - " + name;
            // For a 300-character name, substring(46, 300) keeps the last 254 characters, so the
            // extension at the end survives.
            name = name.substring(len - 254, len);
        }
        return name;
    }
}
