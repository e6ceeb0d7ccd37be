/*
 * Static helpers that turn file, sheet, folder, upload, search, notification, comment and
 * empty-state events into string-keyed parameter maps and pass them to Analytics.dispatchEvent or
 * Analytics.logEvent. Keys and most values are Android string resources resolved through the given
 * Context, and many int arguments are @StringRes ids where 0 means the key is left out. File
 * events flow through buildFileParamsWithErrorText into buildFileParams. buildFileStatusParams and
 * buildOpenFileParams add size, source, network, cache and connectivity entries on top. The static
 * cacheFlags map is shared state that is read when those maps are built. addTimeParams turns start
 * and end timestamps into a duration bucket plus raw seconds.
 */
package app.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.util.ArrayMap;

import app.account.AppHelper;
import app.download.analytics.Analytics;
import app.fileui.FileTypes;
import app.prefs.util.config.NetworkExecutor;
import app.service.UrlHasher;
import app.ui.util.ViewUtils;

import com.evrinex.a360.A360Application;
import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.ModelMessageEntity;
import com.evrinex.sdk.model.entities.ModelMessageList;
import com.evrinex.sdk.model.entities.SheetEntity;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.evrinex.sdk.model.entities.file_comments.FileCommentEntity;
import com.evrinex.sdk.model.errors.ErrorEnum;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AnalyticsTracker {

    // <editor-fold name="SERVICES - files, folders, projects">

    /**
     * Tracks a file open failure, building the file params from the given values.
     *
     * @param context
     * @param file
     * @param sheet
     * @param viewerCategory
     * @param category
     * @param step
     * @param description
     * @param novaErrorCode
     * @param error
     * @param errorText
     * @param retryCount
     * @param isSample
     */
    public static void trackFileEvent(final Context context, final @Nullable FileEntity file, final @Nullable SheetEntity sheet,
                                      final @StringRes int viewerCategory,
                                      final @StringRes int category,
                                      final @StringRes int step,
                                      final @StringRes int description,
                                      final int novaErrorCode,
                                      final int error,
                                      final @Nullable String errorText,
                                      final int retryCount,
                                      final boolean isSample) {

        // The description resource id is resolved to text here, and every other id is resolved
        // inside buildFileParams. Dispatching is left to trackOpenFileFailure, so callers that
        // already hold a built map can call that method directly.
        ArrayMap<String, String> params = buildFileParamsWithErrorText(context, file, sheet, viewerCategory, category,
                step, description, novaErrorCode, error, errorText, retryCount, isSample);
        trackOpenFileFailure(context, params);
    }

    public static void trackOpenFileFailure(final Context context, final ArrayMap<String, String> params) {
        // verify the context
        if (context == null) {
            // With no context the failure event is dropped silently rather than dispatched.
            return;
        }

        Analytics.dispatchEvent(context,
                Analytics.Severity.INFO,
                context.getString(R.string.analytics_event_name_data_open_file_failure),
                false,
                params);
    }

    /**
     * Tracks the total time needed to open a drawing or model.
     *
     * @param file
     * @param sheet
     * @param startTimeMs
     * @param context
     * @param useLmvWebGl
     */
    public static void trackTimeOpenFile(final FileEntity file, final SheetEntity sheet, final long startTimeMs, final Context context, final boolean useLmvWebGl) {
        // file and context must be non-null, because file.sizeInBytes and context.getString are
        // dereferenced with no guard.
        ArrayMap<String, String> params = new ArrayMap<>();

        // extension
        params.put(context.getString(R.string.analytics_key_extension), getFileExtension(file, context));

        // size
        params.put(context.getString(R.string.analytics_key_size), getSizeRange(context, file.sizeInBytes));

        // viewer category
        int value;
        // The viewer value is chosen as follows. With no sheet it is N/A. An LMV sheet gives webgl
        // when useLmvWebGl is true and lmv when it is false. Any other sheet gives firefly.
        if (sheet == null) {
            value = R.string.analytics_value_viewer_na;
        } else if (sheet.isLmv()) {
            value = useLmvWebGl ? R.string.analytics_value_viewer_webgl : R.string.analytics_value_viewer_lmv;
        } else {
            value = R.string.analytics_value_viewer_firefly;
        }

        params.put(context.getString(R.string.analytics_key_viewer), context.getString(value));

        // source
        params.put(context.getString(R.string.analytics_key_source), getFileSource(context, file));

        // The end time is taken when this line runs, so the measured span includes the parameter
        // building above it. For example, a start 2500 ms earlier gives time_actual "2".
        withElapsedTime(context, params, startTimeMs);

        Analytics.dispatchEvent(context,
                Analytics.Severity.INFO,
                context.getString(R.string.analytics_event_name_time_open_file_time),
                false,
                params);
    }

    public static void trackDataOpenFile(final FileEntity file, final Context context) {

        int userProperty;

        // Sample design files increment a separate user-property counter from regular files.
        if (file.isSampleDesignFile) {
            userProperty = R.string.analytics_key_user_property_open_samples_count;
        } else {
            userProperty = R.string.analytics_key_user_property_open_files_count;
        }

        // trap to protect production crashes
        try {
            // The try catches any exception from building or dispatching. A failure therefore
            // drops the event and also skips the counter increment that follows.
            ArrayMap<String, String> params = buildOpenFileParams(context, file);
            Analytics.dispatchEvent(context,
                    Analytics.Severity.INFO,
                    context.getString(R.string.analytics_event_name_data_open_file),
                    false,
                    params);

            // The counter increment runs only after the event has been dispatched without
            // throwing.
            Analytics.incrementUserProperty(context, context.getString(userProperty), 1);
        } catch (Exception ignore) {
        }
    }

    /**
     * @param context
     * @param startTimeMs
     * @param endTimeMs
     * @param targetCategory
     * @param folderCategory
     * @param status
     * @param extension
     * @param errorCode
     */
    public static void trackTimeUpload(final Context context, final long startTimeMs,
                                       final long endTimeMs, final int targetCategory, final int folderCategory,
                                       final int status, final String extension, final int errorCode) {
        final ArrayMap<String, String> params = new ArrayMap<>();

        // This uses the end time supplied by the caller, not the current clock as withElapsedTime
        // does, so the span can be measured before this call.
        addTimeParams(context, params, startTimeMs, endTimeMs);

        // There is no 0 guard here, so targetCategory and folderCategory must be valid string
        // resource ids; getString throws for an unknown id.
        params.put(context.getString(R.string.analytics_key_target), context.getString(targetCategory));
        params.put(context.getString(R.string.analytics_key_folder), context.getString(folderCategory));

        // Overriding `status`, so we are able to track also files that already exists.
        int currentStatus = status;
        // An upload that failed because the file already exists is reported with the
        // already-exists status in place of the caller's status. The error code is still recorded
        // separately below.
        if (errorCode == ErrorEnum.FileAlreadyExists.getErrorCode()) {
            currentStatus = R.string.analytics_value_source_already_exists;
        }
        params.put(context.getString(R.string.analytics_key_status), context.getString(currentStatus));

        // A null or empty extension becomes the N/A value. Otherwise it is upper-cased, so "dwg"
        // is reported as "DWG".
        String value = context.getString(R.string.analytics_value_extension_na);
        if (!TextUtils.isEmpty(extension)) {
            value = extension.toUpperCase();
        }
        params.put(context.getString(R.string.analytics_key_extension), value);

        // The error code is recorded on every call, including 0.
        params.put(context.getString(R.string.analytics_key_error_code), String.valueOf(errorCode));

        Analytics.dispatchEvent(context,
                Analytics.Severity.INFO,
                context.getString(R.string.analytics_event_name_time_upload_file),
                false,
                params);
    }

    public static void trackPasswordProtected(final Context context, @StringRes int eventName,
                                              final FileEntity fileEntity, final Boolean protectedFile) {
        final Map<String, String> params = new ArrayMap<>();
        // A null Boolean means the protection state is unknown, and the password_protected key is
        // then left out.
        if (protectedFile != null) {
            params.put(context.getString(R.string.analytics_key_password_protected), context.getString(protectedFile ? R.string.analytics_value_yes : R.string.analytics_value_no));
        }
        // Without a file entity, both the mime type and the extension keys are left out of the
        // event.
        if (fileEntity != null) {
            params.put(context.getString(R.string.analytics_key_mime_type), fileEntity.getMimeType());
            params.put(context.getString(R.string.analytics_key_extension), FileTypes.getFileExtension(fileEntity));
        }
        Analytics.dispatchEvent(context, Analytics.Severity.INFO, context.getString(eventName), false, params);
    }

    /**
     * Called upon tracking errors during downloading the manifest and its associated resources in the viewer.
     *
     * @param context
     * @param fileEntity
     * @param error
     * @param elapsedTime
     */
    public static void trackProgressiveManifestErrors(final Context context, FileEntity fileEntity, int error, final long elapsedTime) {
        final Map<String, String> params = new ArrayMap<>();

        // fileEntity must be non-null, because its entitySource and name are read with no guard.
        params.put(context.getString(R.string.analytics_key_error_code), String.valueOf(error));
        params.put(context.getString(R.string.analytics_key_file_source), ViewUtils.getSearchSourceString(context, fileEntity.entitySource));
        // elapsedTime is stored exactly as passed and bucketed with getLongDurationBucket. Unlike
        // addTimeParams, it is not divided by 1000.
        params.put(context.getString(R.string.analytics_key_time_actual), String.valueOf(elapsedTime));
        params.put(context.getString(R.string.analytics_key_time), AppHelper.getLongDurationBucket(elapsedTime));

        // The extension comes from the name alone, with a null mime type, and is upper-cased. The
        // N/A value is used when the result is empty.
        String value = context.getString(R.string.analytics_value_extension_na);
        if (!TextUtils.isEmpty(FileTypes.getExtension(fileEntity.name, null).toUpperCase())) {
            value = FileTypes.getExtension(fileEntity.name, null).toUpperCase().toUpperCase();
        }

        params.put(context.getString(R.string.analytics_key_extension), value);

        // logEvent takes the event name as a resource id, whereas dispatchEvent takes an
        // already-resolved string.
        Analytics.logEvent(context,
                Analytics.Severity.INFO,
                R.string.analytics_event_name_debug_progressive_manifest_errors,
                params);
    }

    /**
     * @param context
     * @param messageList
     * @param severity
     * @param params
     */
    public static void trackTranslationMessages(final Context context, final ModelMessageList messageList,
                                                final @StringRes int severity, final ArrayMap params) {

        int type;
        // A null message list logs nothing.
        if (messageList != null) {
            // One event is logged per message, and each one reuses the caller's params map. Keys
            // set for an earlier message stay in the map, and the caller's map is modified.
            for (ModelMessageEntity message : messageList.getMessages()) {
                final int occurrences = message.occurrences;
                params.put(context.getString(R.string.analytics_key_level), context.getString(severity));
                params.put(context.getString(R.string.analytics_key_original_code), message.code);
                // Only the Error type maps to the error value; every other message type is
                // reported as a warning.
                type = ModelMessageEntity.Type.Error.equals(message.getType()) ? R.string.analytics_value_type_error :
                        R.string.analytics_value_type_warning;
                params.put(context.getString(R.string.analytics_key_type), context.getString(type));
                params.put(context.getString(R.string.analytics_key_parsed_message), message.getMessages());

                // The occurrence count is added only when it is positive. A count put for an
                // earlier message therefore remains in the shared map when a later message has
                // none.
                if (occurrences > 0) {
                    params.put(context.getString(R.string.analytics_key_num_of_occurrences), String.valueOf(occurrences));
                }
                Analytics.logEvent(context,
                        Analytics.Severity.INFO,
                        R.string.analytics_event_name_data_translation_message,
                        params);
            }
        }
    }

    /**
     * Track when the user selected a search source on the universal search.
     */
    public static void trackSearch(final Context context, final StorageEntity.EntitySource entitySource,
                                   final String folderId) {

        // category - search
        final ArrayMap<String, String> params = new ArrayMap<>();
        // The search type is always the data value for this event.
        params.put(context.getString(R.string.analytics_key_type), context.getString(R.string.analytics_value_search_type_data));

        // source
        final int level;
        // Only the fixed root-storage id counts as a root search. A null folderId or any other id
        // is reported as a folder-level search.
        if (folderId != null && "A360_Android_root_storage_ID".equals(folderId)) {
            level = R.string.analytics_value_search_source_root;
        } else {
            level = R.string.analytics_value_search_source_folder;
        }
        params.put(context.getString(R.string.analytics_key_level), context.getString(level));

        // target location
        String targetLocation;
        if ("BIM360".equals(ProductLine.Fusion.name())) {
            targetLocation = context.getString(R.string.analytics_value_search_source_fusion);
        } else {
            targetLocation = ViewUtils.getSearchSourceString(context, entitySource);
        }

        params.put(context.getString(R.string.analytics_key_source), targetLocation);

        Analytics.dispatchEvent(context,
                Analytics.Severity.INFO,
                context.getString(R.string.analytics_event_name_search),
                false,
                params);
    }

    // Notification
    public static void trackNotificationReceive(Context context, String notificationId, String message) {
        ArrayMap<String, String> params = new ArrayMap<>();
        // The notification id and message are stored as given, without any resource lookup.
        params.put(context.getString(R.string.analytics_key_notification_id), notificationId);
        params.put(context.getString(R.string.analytics_key_notification_message), message);

        Analytics.dispatchEvent(context,
                Analytics.Severity.INFO,
                context.getString(R.string.analytics_event_name_notification_receive),
                false,
                params);
    }

    /**
     * Triggered when the user decides to opens or dismisses the notification dialog
     * @param context
     * @param notificationType notification type string resource or 0. If 0 it will not be tracked
     * @param isOpen True if they open the notification and false if dismissed
     */
    public static void trackNotificationOpened(Context context, @StringRes int notificationType, boolean isOpen) {
        ArrayMap<String, String> params = new ArrayMap<>();
        if (notificationType != 0) {
            params.put(context.getString(R.string.analytics_key_type), context.getString(notificationType));
        }
        int action = isOpen ? R.string.analytics_value_open : R.string.analytics_value_dismiss;
        params.put(context.getString(R.string.analytics_key_notification_action), context.getString(action));

        Analytics.dispatchEvent(context, Analytics.Severity.INFO,
                context.getString(R.string.analytics_event_name_notification_opened),
                false,
                params);
    }

    /**
     * Triggered when the user opens a notification.
     */
    public static void trackNotificationOpen(Context context, String id, String message) {
        ArrayMap<String, String> params = new ArrayMap<>();
        // This uses the same keys as trackNotificationReceive under a different event name, so
        // receipt and opening are counted apart.
        params.put(context.getString(R.string.analytics_key_notification_id), id);
        params.put(context.getString(R.string.analytics_key_notification_message), message);
        Analytics.dispatchEvent(context, Analytics.Severity.INFO,
                context.getString(R.string.analytics_event_name_notification_open),
                false,
                params);
    }

    /**
     * Tracks the open file status without a file or sheet.
     *
     * @param context
     * @param status
     */
    public static void trackOpenFileStatusSimple(final Context context, final @StringRes int status) {

        // With no file and no sheet, the event carries the status together with the global values:
        // network, connectivity, the sheet type as N/A and the extension as N/A.
        trackOpenFileStatus(context, status, (FileEntity) null, (SheetEntity) null);
    }

    /**
     * @param context
     * @param status
     * @param fileEntity
     * @param sheetEntity
     */
    public static void trackOpenFileStatus(final Context context, final @StringRes int status,
                                           final FileEntity fileEntity, final SheetEntity sheetEntity) {

        // Retry count 0 and zero viewer, category and description ids, so those optional keys are
        // omitted and only status plus file-derived data remain.
        final ArrayMap<String, String> params = buildFileStatusParams(context, status, 0, fileEntity, sheetEntity, 0, 0, 0, false);

        Analytics.dispatchEvent(context,
                Analytics.Severity.INFO,
                context.getString(R.string.analytics_event_name_data_open_file_status),
                false,
                params);
    }

    /**
     *
     * @param context
     * @param fileStatus
     * @param fileEntity
     * @param sheetEntity
     * @param retryCount
     * @param isSample
     */
    public static void trackOpenFileStatusWithRetry(final Context context,
                                                    final @StringRes int fileStatus,
                                                    final FileEntity fileEntity,
                                                    final SheetEntity sheetEntity,
                                                    final int retryCount,
                                                    final boolean isSample) {
        // This is the same as trackOpenFileStatus, but it forwards the caller's retry count and
        // sample flag.
        final ArrayMap<String, String> params = buildFileStatusParams(context, fileStatus, retryCount, fileEntity, sheetEntity,
                0, 0, 0, isSample);

        Analytics.dispatchEvent(context,
                Analytics.Severity.INFO,
                context.getString(R.string.analytics_event_name_data_open_file_status),
                false,
                params);
    }

    public static ArrayMap<String, String> buildFileStatusParams(final Context context,
                                                               final @StringRes int fileStatus,
                                                               final int retryCount,
                                                               final FileEntity fileEntity,
                                                               final SheetEntity sheetEntity,
                                                               final @StringRes int viewerCategory,
                                                               final @StringRes int category,
                                                               final @StringRes int description,
                                                               final boolean isSample) {

        // The base map has no step, error codes or error text, so the map carries only file, sheet
        // and global data before the status entries are added.
        final ArrayMap<String, String> params = buildFileParamsWithErrorText(context, fileEntity, sheetEntity, viewerCategory,
                category, 0, description, 0, 0, null, retryCount, isSample);

        // Status is added only for a positive resource id; 0 leaves the key out.
        if (fileStatus > 0) {
            params.put(context.getString(R.string.analytics_key_status), context.getString(fileStatus));
        }

        // buildFileParams already stores the retry count unconditionally, so the key is present
        // even when this guard skips a negative count.
        if (retryCount >= 0) {
            params.put(context.getString(R.string.analytics_key_retry_count), String.valueOf(retryCount));
        }

        // The size bucket and the file source are added only when a file is present.
        if (fileEntity != null) {
            params.put(context.getString(R.string.analytics_key_size), getSizeRange(context, fileEntity.sizeInBytes));
        }

        if (fileEntity != null) {
            params.put(context.getString(R.string.analytics_key_file_source), getFileSource(context, fileEntity));
        }

        // This writes the network type under the same key that buildFileParams filled. Values are
        // read again at this point.
        String network = getNetworkType(context);
        params.put(context.getString(R.string.analytics_key_network), network);

        // The cache key appears only when cacheFlags has an entry for this file id. A stored true
        // is reported as yes and a stored false as no.
        if (fileEntity != null && cacheFlags.containsKey(fileEntity.id)) {
            int cacheValue = cacheFlags.get(fileEntity.id) ? R.string.analytics_value_yes : R.string.analytics_value_no;
            params.put(context.getString(R.string.analytics_key_cache), context.getString(cacheValue));
        }

        // Connectivity is derived from NetworkExecutor.isNetworkAvailable, separately from the
        // connection-type value stored under the network key.
        int connectivity = (NetworkExecutor.isNetworkAvailable(context)) ? R.string.analytics_value_connectivity_online :
                R.string.analytics_value_connectivity_offline;

        params.put(context.getString(R.string.analytics_key_connectivity), context.getString(connectivity));

        return params;
    }

    public static ArrayMap<String, String> withElapsedTime(final Context context, final ArrayMap<String, String> params, final long start) {
        // The current wall-clock time serves as the end of the span, so callers pass only the
        // start.
        final long timeStamp = System.currentTimeMillis();

        return addTimeParams(context, params, start, timeStamp);
    }

    public static ArrayMap<String, String> addTimeParams(final Context context, ArrayMap<String, String> params, final long start, final long end) {
        // When null is passed, a new map is allocated, so callers passing null must use the
        // returned map.
        if (params == null) {
            // allocate it if not provided
            params = new ArrayMap<>();
        }

        // Milliseconds are truncated to whole seconds. For example, start 1000 and end 4500 give a
        // delta of 3500 and an elapsedTime of 3.
        final long delta = end - start;
        final int elapsedTime = (int) (delta / 1000);

        // The bucket label comes from AppHelper.getDurationBucket, and the raw seconds are stored
        // alongside it under time_actual.
        params.put(context.getString(R.string.analytics_key_time), AppHelper.getDurationBucket(elapsedTime));
        params.put(context.getString(R.string.analytics_key_time_actual), String.valueOf(elapsedTime));

        return params;
    }

    public static String getFileExtension(final FileEntity fileEntity, final Context context) {

        // The extension is derived from the name and mime type, then upper-cased. A null file or
        // an empty name yields the N/A value.
        if (fileEntity != null && !TextUtils.isEmpty(fileEntity.name)) {
            return FileTypes.getExtension(fileEntity.name, fileEntity.getMimeType()).toUpperCase();
        }

        return context.getString(R.string.analytics_value_extension_na);
    }
    //</editor-fold>

    // <editor-fold name="ANALYTICS VALUES">

    /**
     * @return the count range label for the given number of files
     */
    public static String getCountRange(final int numOfFile) {
        // The limits are inclusive. For example, 1000 gives "Up to 1K" and 1001 gives "1K-10K". A
        // negative count also falls into "Up to 1K".
        if (numOfFile == 0) {
            return "None";
        } else if (numOfFile <= 1000) {
            return "Up to 1K";
        } else if (numOfFile <= 10000) {
            return "1K-10K";
        } else if (numOfFile <= 100000) {
            return "10K-100K";
        } else if (numOfFile <= 500000) {
            return "100K-500K";
        }
        return "500K+";
    }

    /**
     * Obtains the network connection type.
     *
     * @param context
     * @return the string of the network connection state
     */
    public static String getNetworkType(final Context context) {
        int networkType = NetworkExecutor.getConnectionType(context);

        // connection type codes: 0 = none, 1 = wifi, 2 = cellular
        int result;
        // Any connection code other than the three listed is reported as N/A.
        switch (networkType) {
            case 1:
                result = R.string.analytics_value_network_wifi;
                break;
            case 2:
                result = R.string.analytics_value_network_cellular;
                break;
            case 0:
                result = R.string.analytics_value_connectivity_offline;
                break;
            default:
                result = R.string.analytics_value_network_na;
                break;
        }

        return context.getString(result);
    }

    /**
     * Generate the size range value.
     *
     * @param context
     * @param sizeInBytes
     * @return the string representing the file size range.
     */
    public static String getSizeRange(final Context context, final int sizeInBytes) {
        final @StringRes int sizeRange;

        // Only exactly 0 is reported as empty. For example, 5,000,000 bytes is medium, and a
        // negative size falls under small.
        if (sizeInBytes == 0) {
            sizeRange = R.string.analytics_value_size_empty;
        } else if (sizeInBytes < 1048576) { // 1MBytes). : < 1MBytes
            sizeRange = R.string.analytics_value_size_small;
        } else if (sizeInBytes < 10485760) { // 10MBytes) : 1 - 10MBytes
            sizeRange = R.string.analytics_value_size_medium;
        } else if (sizeInBytes < 104857600) { // 100MBytes) : 10 - 100MBytes
            sizeRange = R.string.analytics_value_size_big;
        } else {
            sizeRange = R.string.analytics_value_size_huge; //  > 100MByte
        }

        return context.getString(sizeRange);
    }

    /**
     * Generate the Type (2D/3D) value from the sheet. IF no sheet, return N/A
     *
     * @param sheetEntity
     * @return the sheet enumeration as a String 2D or 3D lmv or firefly. IF no sheet, return N/A
     */
    public static String getSheetType(final Context context, final SheetEntity sheetEntity) {
        final int resId;

        // Firefly is checked before LMV. A sheet that is neither, like a missing sheet, yields
        // N/A.
        if (sheetEntity != null) {
            if (sheetEntity.isFirefly()) {
                resId = (sheetEntity.is2D() ? R.string.analytics_value_sheet_type_2d_firefly : R.string.analytics_value_sheet_type_3d_firefly);
            } else if (sheetEntity.isLmv()) {
                resId = (sheetEntity.is2D() ? R.string.analytics_value_sheet_type_2d_lmv : R.string.analytics_value_sheet_type_3d_lmv);
            } else {
                resId = R.string.analytics_value_na;
            }
        } else {
            resId = R.string.analytics_value_na;
        }

        return context.getString(resId);
    }

    public static String getYesNo(final Context context, final boolean isTrue) {
        return context.getString((isTrue) ? R.string.analytics_value_yes : R.string.analytics_value_no);
    }

    //</editor-fold>

    // <editor-fold name="UTILITIES">

    /**
     * Encodes the given string as Base64 (UTF-8 bytes).
     *
     * @param token
     * @return the encoded string, or null on failure
     */
    public static String base64Encode(String token) {
        // Null is returned on failure. A null token throws NullPointerException, which is caught
        // here.
        String encoding = null;
        try {
            // Base64.DEFAULT wraps long output and ends it with a newline, so the result is not a
            // single bare token.
            encoding = Base64.encodeToString(token.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return encoding;
    }

    /**
     * Tracks when a deep feature of assembly is executed.
     *
     * @param context
     * @param containerCategory
     * @param family
     * @param isUploaded
     */
    public static void trackDataAssembly(final Context context, final int containerCategory, final String family, final boolean isUploaded) {
        final Map<String, String> params = new ArrayMap<>();
        // containerCategory must be a string resource id. family is stored as given under the
        // extension key.
        params.put(context.getString(R.string.analytics_key_source), context.getString(containerCategory));
        params.put(context.getString(R.string.analytics_key_extension), family);
        params.put(context.getString(R.string.analytics_key_uploaded), context.getString(isUploaded ? R.string.analytics_value_yes :
                R.string.analytics_value_no));

        // The event is logged through logEvent, not dispatchEvent.
        Analytics.logEvent(context,
                Analytics.Severity.INFO,
                R.string.analytics_event_name_data_assembly_message,
                params);
    }

    public static void trackOpenFolder(final FolderEntity folder, final Context context) {
        // trap to protect production crashes
        try {
            // Only folders in the root are tracked, and the checks are tried in order: my drive,
            // then buzzsaw, then project. A root folder matching none of them logs nothing. Any
            // exception, including the one thrown for a null folder, is swallowed.
            if (folder.isInRootFolder()) {
                if (folder.isNitrogen()) {
                    // local / mydrive
                    Analytics.logEventNamed(context,
                            Analytics.Severity.INFO,
                            context.getString(R.string.analytics_event_name_data_open_my_drive));

                } else if (folder.isBuzzsaw()) {
                    Analytics.logEventNamed(context,
                            Analytics.Severity.INFO,
                            context.getString(R.string.analytics_event_name_data_open_buzzsaw));
                } else if (folder.isQontext()) {
                    // project
                    Analytics.logEventNamed(context,
                            Analytics.Severity.INFO,
                            context.getString(R.string.analytics_event_name_data_open_project));
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * An exception type that carries only a message and is passed straight to
     * Analytics.AnalyticsException.
     */
    public static class TrackingEvent extends Analytics.AnalyticsException {

        /**
         * @param message
         */
        public TrackingEvent(final String message) {
            super(message);
        }

    }

    public static String getFileSource(final Context context, final FileEntity fileEntity) {
        // A null file passes a null source on to ViewUtils.getSearchSourceString.
        final StorageEntity.EntitySource entitySource = (fileEntity != null) ?
                fileEntity.entitySource : null;

        return ViewUtils.getSearchSourceString(context, entitySource);
    }

    public static ArrayMap<String, String> buildFileParamsWithErrorText(final Context context, final FileEntity file,
                                                                    final SheetEntity sheet, final @StringRes int viewerCategory,
                                                                    final @StringRes int category, final @StringRes int step,
                                                                    final @StringRes int description, final int novaErrorCode,
                                                                    final int error, final @Nullable String errorText,
                                                                    final int retryCount, boolean isSample) {

        // A zero description id becomes an empty string, which buildFileParams then omits.
        return buildFileParams(context, file, sheet, viewerCategory, category, step,
                (description != 0) ? context.getString(description) : "", novaErrorCode, error, errorText, retryCount, isSample);
    }

    /**
     * Generates the event params for a file event.
     *
     * @param context
     * @param file
     * @param sheet
     * @param viewerCategory
     * @param category
     * @param step
     * @param description
     * @param novaErrorCode
     * @param error
     * @param errorText
     * @param retryCount
     * @param isSample
     * @return the event params
     */
    /**
     * The params of a file event that has no sheet, step or error.
     */
    public static ArrayMap<String, String> buildFileParams(final Context context, final @Nullable FileEntity file) {
        // All optional ids are 0 and all texts null, so only file-derived and always-present keys
        // remain. Retry count "0" and is_sample "no" are still included.
        return buildFileParams(context, file, null, 0, 0, 0, null, 0, 0, null, 0, false);
    }

    public static ArrayMap<String, String> buildFileParams(final Context context, final @Nullable FileEntity file, final @Nullable SheetEntity sheet,
                                                       final @StringRes int viewerCategory,
                                                       final @StringRes int category,
                                                       final @StringRes int step,
                                                       final String description,
                                                       final int novaErrorCode,
                                                       final int error,
                                                       final @Nullable String errorText,
                                                       final int retryCount, final boolean isSample) {

        final ArrayMap<String, String> params = new ArrayMap<>();

        // Zero resource ids mean absent, so getString is never called with 0 here.
        if (category != 0) {
            params.put(context.getString(R.string.analytics_key_category), context.getString(category));
        }

        // A null or empty description is left out entirely rather than stored as an empty value.
        if (!TextUtils.isEmpty(description)) {
            params.put(context.getString(R.string.analytics_key_description), description);
        }

        if (step != 0) {
            params.put(context.getString(R.string.analytics_key_step), context.getString(step));
        }

        if (viewerCategory != 0) {
            params.put(context.getString(R.string.analytics_key_viewer), context.getString(viewerCategory));
        }

        // This is the same extension rule as getFileExtension: mime-aware, upper-cased, with N/A
        // when there is no file or name.
        String value = context.getString(R.string.analytics_value_extension_na);
        if (file != null && !TextUtils.isEmpty(file.name)) {
            value = FileTypes.getExtension(file.name, file.getMimeType()).toUpperCase();
        }

        params.put(context.getString(R.string.analytics_key_extension), value);

        if (file != null && !TextUtils.isEmpty(file.getMimeType())) {
            params.put(context.getString(R.string.analytics_key_mime_type), file.getMimeType());
        }

        // current 'global' values
        final String network = getNetworkType(context);

        // Network type, extension, application version, sheet type, retry count and is_sample are
        // put on every call. The remaining keys depend on their inputs.
        params.put(context.getString(R.string.analytics_key_network), network);

        params.put(context.getString(R.string.analytics_key_application_version), "1.6.1 -Git Commit: g399e3ca15");
        // The version id is added only when the file has a non-empty version_id.
        if (file != null && !TextUtils.isEmpty(file.version_id)) {
            params.put(context.getString(R.string.analytics_key_version_id), file.version_id);
        }

        // Zero error codes are treated as none and omitted.
        if (novaErrorCode != 0) {
            params.put(context.getString(R.string.analytics_key_nova_error_code), String.valueOf(novaErrorCode));
        }

        if (error != 0) {
            params.put(context.getString(R.string.analytics_key_error_code), String.valueOf(error));
        }

        if (!TextUtils.isEmpty(errorText)) {
            String errorTextValue = errorText;
            // Error text from the WebGL viewer goes through encodeUrlInErrorMessage, so URLs in
            // its JSON message are hashed. Other viewers' text is stored unchanged.
            if (viewerCategory == R.string.analytics_value_viewer_webgl) {
                errorTextValue = encodeUrlInErrorMessage(errorText);
            }
            params.put(context.getString(R.string.analytics_key_error), errorTextValue);
        }

        // sheet type = 2D/3D + firefly/lmv or N/A
        params.put(context.getString(R.string.analytics_key_sheet_type), getSheetType(context, sheet));

        // The source is added only for a non-null file; buildFileStatusParams writes the same key
        // again.
        if (file != null) {
            params.put(context.getString(R.string.analytics_key_file_source), getFileSource(context, file));
        }

        // Translated formats
        if (file != null && !TextUtils.isEmpty(file.translatedFormats)) {
            params.put(context.getString(R.string.analytics_key_translate_format), file.translatedFormats);
        }

        // Translate status
        if (file != null && file.translatedStatus != null) {
            params.put(context.getString(R.string.analytics_key_translate_status), file.translatedStatus.toString());
        }

        // The retry count is stored unconditionally, so callers that pass 0 still produce "0".
        params.put(context.getString(R.string.analytics_key_retry_count), String.valueOf(retryCount));

        params.put(context.getString(R.string.analytics_key_is_sample),
                context.getString(isSample ? R.string.analytics_value_yes : R.string.analytics_value_no));

        // Hashed file URL when hashing is enabled, otherwise the file id
        if (sheet != null && !TextUtils.isEmpty(sheet.getFileUrl())
                && ((A360Application) context.getApplicationContext()).getPrefs()
                .getBoolean(R.string.hash_analytics_fields_enabled, false)) {
            // Hashing needs all three of: a sheet, a non-empty file URL and the
            // hash_analytics_fields_enabled preference. In that case only the hash is recorded and
            // the file id is not.
            String fileUrn = sheet.getFileUrl();
            if (viewerCategory == R.string.analytics_value_viewer_webgl) {
                // For the WebGL viewer, the sheet's viewing-service URN is hashed in place of the
                // file URL.
                fileUrn = sheet.vieweingServiceUrn;
            }
            params.put(context.getString(R.string.analytics_key_error_full_info_hash), UrlHasher.hash(fileUrn));
        } else if (file != null && !TextUtils.isEmpty(file.id)) {
            // The raw file id is recorded under the file_name key only when the hashing branch is
            // not taken.
            params.put(context.getString(R.string.analytics_key_file_name), file.id);
        }
        return params;
    }

    public static String encodeUrlInErrorMessage(String errorText) {
        try {
            // Text that is not valid JSON throws here. The exception is caught and the original
            // text is returned unchanged.
            JSONObject jsonObject = new JSONObject(errorText);

            if (jsonObject.has("message")) {
                String value = jsonObject.getString("message");

                // Only a non-empty message containing "url" is rewritten; any other JSON is
                // returned as it was given.
                if (!TextUtils.isEmpty(value) && value.contains("url")) {
                    String[] tokens = value.split(":", 2);

                    if (tokens != null && tokens.length == 2) {
                        value = tokens[0] + " : " + UrlHasher.hash(tokens[1]);
                    } else {
                        // A message with no colon is hashed as a whole.
                        value = UrlHasher.hash(value);
                    }

                    jsonObject.put("message", value);
                    // The message is written back into the JSON object and reserialized, so key
                    // order and spacing can differ from the input.
                    errorText = jsonObject.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return errorText;
    }

    public static ArrayMap<String, String> buildOpenFileParams(final Context context, final FileEntity file) {
        // file must be non-null, because its mime type, size and id are read with no guard.
        final ArrayMap<String, String> params = new ArrayMap<>();

        // reads the last navigation tab preference; the value is not used
        ((A360Application) context.getApplicationContext()).getPrefs().getInt(R.string.pref_last_navigation_tab, 0);

        // extension
        String value = getFileExtension(file, context);
        params.put(context.getString(R.string.analytics_key_extension), value);

        // mime type
        params.put(context.getString(R.string.analytics_key_mime_type), file.getMimeType());

        // size
        value = getSizeRange(context, file.sizeInBytes);
        // Size is bucketed by getSizeRange, for example 0 gives the empty value.
        params.put(context.getString(R.string.analytics_key_size), value);

        // network
        final String network = getNetworkType(context);
        params.put(context.getString(R.string.analytics_key_network), network);

        // cached
        if (cacheFlags.containsKey(file.id)) {
            // As in buildFileStatusParams, the cache key is present only when cacheFlags holds
            // this file id.
            int cacheValue = cacheFlags.get(file.id) ? R.string.analytics_value_yes : R.string.analytics_value_no;
            params.put(context.getString(R.string.analytics_key_cache), context.getString(cacheValue));
        }

        params.put(context.getString(R.string.analytics_key_file_source), getFileSource(context, file));

        return params;
    }

    public static void trackViewerCommentSelect(final Context context, final FileCommentEntity comment, final int source) {
        // Types are checked with markup first, then object, then point. A comment matching none of
        // them stays textual.
        int typeId = R.string.analytics_value_comment_type_textual;

        if (comment.isMarkupComment()) {
            typeId = R.string.analytics_value_comment_type_markup;
        } else if (comment.hasLmvPart()) {
            typeId = R.string.analytics_value_comment_type_object;
        } else if (comment.hasPoint()) {
            typeId = R.string.analytics_value_comment_type_point;
        }

        Map<String, String> params = new ArrayMap<>();
        // source must be a string resource id, because it is resolved through getString.
        params.put(context.getString(R.string.analytics_key_source), context.getString(source));
        params.put(context.getString(R.string.analytics_key_type), context.getString(typeId));

        Analytics.dispatchEvent(context, Analytics.Severity.INFO, context.getString(R.string.analytics_event_name_viewer_comments_select), false, params);
    }

    /**
     * Tracks when an empty state call to action appears.
     *
     * @param context
     * @param emptyStateTypeRes One of the R.string.analytics_value_empty_state_type_XXX values
     */
    public static void trackEmptyStateCtaAppear(final Context context, @StringRes int emptyStateTypeRes) {
        // emptyStateTypeRes is resolved with no 0 check, so it must be a valid resource id.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put(context.getString(R.string.analytics_key_type), context.getString(emptyStateTypeRes));
        Analytics.dispatchEvent(context, Analytics.Severity.INFO, context.getString(R.string.analytics_event_name_empty_state_cta_appear), false, params);
    }

    /**
     * Tracks when an empty state call to action is clicked.
     *
     * @param context
     * @param emptyStateTypeRes One of the R.string.analytics_value_empty_state_type_XXX values
     * @param ctaActionTypeRes One of the R.string.analytics_value_empty_state_action_XXX values
     */
    public static void trackEmptyStateCtaClick(final Context context, @StringRes int emptyStateTypeRes, @StringRes int ctaActionTypeRes) {
        // Both ids are resolved with no 0 check, so each must be a valid string resource id.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put(context.getString(R.string.analytics_key_type), context.getString(emptyStateTypeRes));
        params.put(context.getString(R.string.analytics_key_cta_action), context.getString(ctaActionTypeRes));
        Analytics.dispatchEvent(context, Analytics.Severity.INFO, context.getString(R.string.analytics_event_name_empty_state_cta_click), false, params);
    }
    //</editor-fold>

    // Cached flags indicate whether a file was opened from the offline cache
    public static HashMap<String, Boolean> cacheFlags = new HashMap<>();

}
