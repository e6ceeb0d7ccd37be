/*
 * Opens a file in the viewer activity and turns each outcome of loading it into analytics events
 * and messages on that activity. The constructor captures the activity, context, file and optional
 * public-link response, and the fields it fills are read later by the asynchronous load listener.
 * openFileViewer returns early for public links; otherwise it stamps the file with its source's
 * manifest expiration setting and hands it to AppHelper.loadFileForViewing. Missing translations
 * are routed to triggerTranslationOnDemand and manifest failures to reportManifestFailure, which
 * maps the error code to the user-facing message.
 */
package app.viewer;

import android.content.Context;
import android.text.TextUtils;

import android.support.v4.util.ArrayMap;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.model.ErrorReportParams;
import com.evrinex.a360.ui.activities.viewer.ViewerActivity;
import com.evrinex.bim360team.R;
import com.evrinex.sdk.controller.service.content.DownloadFile.DownloadFileService;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.ModelMessageEntity;
import com.evrinex.sdk.model.entities.ModelMessageList;
import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.entities.SheetEntity;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.evrinex.sdk.model.errors.ErrorEnum;
import com.evrinex.sdk.model.responses.OpenPublicLinkResponse;

import app.analytics.AnalyticsTracker;
import app.fileactions.NoOpCallback;
import app.download.analytics.Analytics;
import app.util.NetworkUtils;
import app.analytics.FileTypeUtils;
import data.files.nova.callbacks.FileLoadListener;
import app.sync.state.SyncState;
import app.account.AppHelper;
import shared.storage.EntitySourceNames;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Opens files in the viewer and triggers on-demand translation.
 */
public class FileOpenController {
    /**
     * Receives every error, info and warning message produced here; also the source of the
     * application object.
     */
    public ViewerActivity viewerActivity;
    /**
     * Used for string lookups, preferences-independent network checks, analytics and the download
     * service intent.
     */
    public Context context;
    /**
     * May be null at construction, but openFileViewer dereferences it without a check, so it must
     * be set before that call.
     */
    public FileEntity file;
    /**
     * Non-null marks a public-link session, which makes openFileViewer skip loading entirely.
     */
    public OpenPublicLinkResponse publicLinkResponse;
    /**
     * Parsed from the file's actions JSON; stays null when the controller is built without a file.
     */
    public NovaActions novaActions;
    /**
     * Gives access to preferences, error preferences and the translation sync configuration.
     */
    public A360Application app;

    public FileOpenController(ViewerActivity viewerActivity, Context context, FileEntity file, OpenPublicLinkResponse publicLinkResponse) {
        this.viewerActivity = viewerActivity;
        this.context = context;
        this.file = file;
        this.publicLinkResponse = publicLinkResponse;

        if(file != null){
            novaActions = new NovaActions(file.actionsJson);
        }
        // The activity's application must be an A360Application or this cast throws
        // ClassCastException; viewerActivity must also be non-null here.
        app = (A360Application) this.viewerActivity.getApplication();
    }

    /**
     * Requests an on-demand translation when it is enabled and the file offers one,
     * otherwise reports the missing translation.
     */
    public static void triggerTranslationOnDemand(FileOpenController controller) {
        // On-demand translation is opt-in: the preference defaults to false, so without it the
        // method falls straight through to the missing-translation report.
        if (controller.app.getPrefs().getBoolean(R.string.enable_on_demand_translation, false)) {
            FileEntity file = controller.file;
            // The file must also expose a trigger-translation action; otherwise it is reported as
            // missing even with the preference on.
            if (file != null && file.getTriggerTranslationAction() != null) {
                Context context = controller.context;
                // Starts the download service for the file with a no-op callback, so success or
                // failure of the request is not observed here.
                AppHelper.sendWithCallback(context, DownloadFileService.createIntent(context, controller.file), new NoOpCallback());
                // The user sees the on-demand translation message immediately, before any result
                // of the request.
                controller.viewerActivity.showTranslationError(R.string.file_error_translation_by_demand);

                ArrayMap<String, String> params = new ArrayMap<>();
                // Extension defaults to the N/A analytics value and is replaced by the upper-cased
                // result of FileTypeUtils.getExtension only when the file name is non-empty.
                String extension = controller.context.getString(R.string.analytics_value_extension_na);
                if (controller.file != null && !TextUtils.isEmpty(controller.file.name)) {
                    extension = FileTypeUtils.getExtension(controller.file.name, controller.file.getMimeType()).toUpperCase();
                }
                params.put(controller.context.getString(R.string.analytics_key_extension), extension);
                // Mime type is an optional parameter, omitted when empty, whereas extension and
                // file source are always present.
                if (controller.file != null && !TextUtils.isEmpty(controller.file.getMimeType())) {
                    params.put(controller.context.getString(R.string.analytics_key_mime_type), controller.file.getMimeType());
                }
                if (controller.file != null) {
                    String fileSource = EntitySourceNames.getName(controller.context, controller.file.entitySource);
                    params.put(controller.context.getString(R.string.analytics_key_file_source), fileSource);
                }

                Context eventContext = controller.context;
                // Logged as an INFO debug event; the early return keeps the missing-translation
                // error from being reported as well.
                Analytics.dispatchEvent(eventContext, Analytics.Severity.INFO, eventContext.getString(R.string.analytics_event_name_debug_triggered_LMV_translation), false, params);
                return;
            }
        }
        // Reached when on-demand translation is disabled or unavailable for this file; reported
        // under the CheckTranslation category with the undefined-translation code.
        controller.viewerActivity.reportError(R.string.file_error_translation_missing, ErrorReportParams.Action.OpenFile, ErrorReportParams.Category.CheckTranslation, ErrorReportParams.ErrorCodeSource.Nova, ErrorEnum.TranslationUndefined.getErrorCode());
    }

    /**
     * Loads the file for viewing and reports the translation status and errors.
     *
     * @param sheet sheet to open, if any
     */
    public void openFileViewer(final SheetEntity sheet, final boolean triggeredByUser) {
        // When the file has no sheet JSON and the device is online, the activity is marked for
        // refresh; loading still continues below.
        if (file.sheetsJson == null && NetworkUtils.isOnline(context)) {
            viewerActivity.markNeedsRefresh();
        }

        // Public-link sessions stop here, so no expiration is stamped and no load listener is
        // registered.
        if (hasPublicLink()) {
            return;
        }

        // The value stays 0 when the entity source is null or PublicViewer.
        long expirationDate = 0L;
        StorageEntity.EntitySource entitySource = file.entitySource;
        if (entitySource == null) {
            String logMessage = "No entity source for file id " + file.id;
        } else {
            // each entity source has its own manifest expiration setting
            switch (entitySource) {
                case Nitrogen:
                    expirationDate = app.getPrefs().getLong(R.string.manifest_expiration_dates_nitrogen, 0L);
                    break;
                case Qontext:
                    expirationDate = app.getPrefs().getLong(R.string.manifest_expiration_dates_qontext, 0L);
                    break;
                case Fusion:
                    expirationDate = app.getPrefs().getLong(R.string.manifest_expiration_dates_fusion, 0L);
                    break;
                case Buzzsaw:
                    expirationDate = app.getPrefs().getLong(R.string.manifest_expiration_dates_buzzsaw, 0L);
                    break;
            }
        }
        // Stamped on the file before loading, so the entity passed to loadFileForViewing carries
        // the setting for its source, or 0.
        file.expirationDateForEntitySource = expirationDate;

        SyncState syncState = app.getTranslationConfig();

        // The loader gets the context only through a weak reference, so that reference alone does
        // not keep the context alive.
        final WeakReference<Context> contextRef = new WeakReference<>(context);

        // Which callbacks fire, and when, is decided by the loader; each callback reads the
        // controller's fields when it runs, so reassigning file or viewerActivity after this call
        // changes what they report to.
        AppHelper.loadFileForViewing(contextRef, file, ViewerActivity.class.getName(), syncState, new FileLoadListener() {

            @Override
            public void onTranslationNotSupported() {
                // Unsupported type: records a failed open plus a translation-category event, then
                // reports a not-supported error to the activity.
                AnalyticsTracker.trackOpenFileStatus(context, R.string.analytics_value_status_failure, file, sheet);

                AnalyticsTracker.trackFileEvent(context, file, sheet, 0, R.string.analytics_value_category_translation, 0, R.string.analytics_value_description_translation_not_supported, 0, 0, null, 0, triggeredByUser);

                viewerActivity.reportError(R.string.file_error_type_not_supported, ErrorReportParams.Action.OpenFile, ErrorReportParams.Category.CheckTranslation, ErrorReportParams.ErrorCodeSource.Nova, ErrorEnum.TranslationNotSupported.getErrorCode());
            }

            @Override
            public void onOfflineNotCached() {
                // Offline with nothing cached only updates the title; no analytics are sent.
                viewerActivity.setTitleText(context.getString(R.string.file_error_offline_no_cached), false);
            }

            @Override
            public void onTranslationInProgress() {
                // Counted as an in-translation status rather than a failure, but still sent
                // through trackOpenFileFailure with the file's age attached.
                AnalyticsTracker.trackOpenFileStatus(context, R.string.analytics_value_status_in_translation, file, sheet);

                ArrayMap<String, String> params = AnalyticsTracker.buildFileParamsWithErrorText(viewerActivity, file, sheet, 0, R.string.analytics_value_category_translation, 0, R.string.analytics_value_description_translation_in_progress, 0, 0, null, 0, triggeredByUser);

                long currentTime = System.currentTimeMillis();
                long lastModified = file.getLastModified();

                // Age of the last modification in whole seconds, clamped at 0 for a timestamp in
                // the future; e.g. now 1,000,000 ms and last modified 880,000 ms gives 120.
                long lastModifiedInSeconds = Math.max(currentTime - lastModified, 0) / 1000;

                params.put(context.getString(R.string.analytics_key_last_modified_actual), String.valueOf(lastModifiedInSeconds));
                // Both the exact seconds and a coarse duration bucket are reported.
                params.put(context.getString(R.string.analytics_key_last_modified), AppHelper.getLongDurationBucket(lastModifiedInSeconds));

                AnalyticsTracker.trackOpenFileFailure(context, params);

                viewerActivity.showTranslationError(R.string.file_error_being_translated);
            }

            @Override
            public void onTranslationAborted() {
                AnalyticsTracker.trackOpenFileStatus(context, R.string.analytics_value_status_failure, file, sheet);

                AnalyticsTracker.trackFileEvent(context, file, sheet, 0, R.string.analytics_value_category_translation, 0, R.string.analytics_value_description_translation_aborted, 0, 0, null, 0, triggeredByUser);

                viewerActivity.showErrorMessage(R.string.file_error_translation_aborted);
            }

            @Override
            public void onTranslationFailed() {
                AnalyticsTracker.trackOpenFileStatus(context, R.string.analytics_value_status_failure, file, sheet);

                AnalyticsTracker.trackFileEvent(context, file, sheet, 0, R.string.analytics_value_category_translation, 0, R.string.analytics_value_description_translation_failed, 0, 0, null, 0, triggeredByUser);

                viewerActivity.showErrorMessage(R.string.file_error_translation_failed);
            }

            @Override
            public void onDownloadStarted() {
                viewerActivity.showErrorMessage(R.string.mydata_file_is_downloading);
            }

            @Override
            public void onTranslationMissing() {
                // Delegates to the static on-demand handler with this controller, which either
                // requests translation or reports it missing.
                triggerTranslationOnDemand(FileOpenController.this);
            }

            @Override
            public void onModelMessages(final ArrayList<ModelMessageEntity> loadMessages) {
                FileOpenController.getClassName();

                ModelMessageList messageList = new ModelMessageList(loadMessages);
                // Messages are adjusted by the stored error preferences before display and
                // classification.
                messageList.update(app.getErrorPrefs());

                viewerActivity.showModelMessages(messageList);

                if (messageList.isErrorExist()) {
                    String errorMsg = messageList.getErrorsStrings();
                    // Errors take precedence: warnings are not stored when an error exists, and
                    // the error text goes out as an info message for a failed translation or a
                    // sheetless file, otherwise as a warning.
                    if (FileEntity.TranslationStatus.Failed.equals(file.translatedStatus) ||
                            file.sheets == null ||
                            file.sheets.isEmpty()) {
                        viewerActivity.showInfoMessage(errorMsg);
                    } else {
                        viewerActivity.showWarningMessage(errorMsg);
                    }
                } else if (messageList.isWarningExist()) {
                    // Warnings alone are kept on the activity and the options menu is invalidated
                    // so Android rebuilds it.
                    viewerActivity.setModelMessageList(messageList);
                    viewerActivity.invalidateOptionsMenu();
                }
            }

            @Override
            public void onModelLoaded(boolean modelLoadedFromCache) {

            }

            @Override
            public void onFileEntityLoaded(FileEntity translatedFileEntity) {
                // Only a partially translated file is reported, as a progressive-translation debug
                // event with sheet counts.
                if (translatedFileEntity != null && translatedFileEntity.sheetsList != null && !translatedFileEntity.sheetsList.isAllSheetsTranslated()) {
                    Context eventContext = context;
                    if (translatedFileEntity.sheetsList != null) {
                        ArrayMap<String, String> params = AnalyticsTracker.buildFileParams(eventContext, translatedFileEntity);
                        int finishedSheetsCount = translatedFileEntity.sheetsList.getFinishedSheetsCount();
                        int sheetsCount = translatedFileEntity.sheetsList.getSheetsCount();
                        params.put(eventContext.getString(R.string.analytics_key_sheets_count), String.valueOf(sheetsCount));
                        params.put(eventContext.getString(R.string.analytics_key_sheets_finished_count), String.valueOf(finishedSheetsCount));
                        // Percentage is computed in float and truncated, e.g. 3 of 8 sheets
                        // finished gives 37.5, sent as 37.
                        params.put(eventContext.getString(R.string.analytics_key_sheets_finished_precentage), String.valueOf((int) (finishedSheetsCount * 100.0F / sheetsCount)));
                        Analytics.dispatchEvent(eventContext, Analytics.Severity.INFO, eventContext.getString(R.string.analytics_event_name_debug_progressive_translation), false, params);
                    }
                }
            }

            @Override
            public void onManifestFailure(int errorCode, String errorMessage) {
                //send analytics event for LMV models whose manifest or file was not found
                if (file != null && file.modelType == FileEntity.ModelType.LMV && (errorCode == ErrorEnum.ManifestNotFound.getErrorCode() || errorCode == ErrorEnum.FileNotFound.getErrorCode())) {
                    long currentTime = System.currentTimeMillis();
                    long lastModified = file.getLastModified();
                    // Age is the time since last modification truncated to whole seconds, e.g.
                    // 90,500 ms gives 90.
                    long lastModifiedInSeconds = (currentTime - lastModified) / 1000;
                    AnalyticsTracker.trackProgressiveManifestErrors(context, file, errorCode, lastModifiedInSeconds);
                }
                // Every manifest failure, LMV or not, ends in the user-facing report with the
                // file's current translation status.
                reportManifestFailure(sheet, triggeredByUser, errorCode, errorMessage, file.translatedStatus);
            }
        });
    }

    public static String getClassName() {
        return "f.d.a.c.a.f.w";
    }

    /**
     * Records the manifest failure in analytics and reports a message chosen from the error code,
     * the translation status and connectivity. The default message covers the not-found codes
     * unless a missing manifest is explained by translation in progress.
     */
    public final void reportManifestFailure(SheetEntity sheet, boolean triggeredByUser, int errorCode, String errorMessage, FileEntity.TranslationStatus translationStatus) {
        String logMessage;
        int resId = R.string.fetching_file_is_not_available;
        FileEntity.TranslationStatus fileTranslateStatus = translationStatus;
        int errorType = errorCode;
        int analyticsErrorDescriptionResId;
        String analyticsErrorText;
        int errorSource;

        logMessage = "getFileManifest onServiceFailure errorCode: " + errorCode + " error message: " + errorMessage;

        AnalyticsTracker.trackOpenFileStatus(context, R.string.analytics_value_status_failure, file, sheet);

        // Analytics description: the two not-found codes get their own values, any other code the
        // unknown value; the raw message and code go along unchanged.
        if (errorType == ErrorEnum.ManifestNotFound.getErrorCode()) {
            analyticsErrorDescriptionResId = R.string.analytics_value_description_nova_manifest_not_found;
        } else if (errorType == ErrorEnum.FileNotFound.getErrorCode()) {
            analyticsErrorDescriptionResId = R.string.analytics_value_description_nova_file_not_found;
        } else {
            analyticsErrorDescriptionResId = R.string.analytics_value_description_unknown;
        }

        analyticsErrorText = errorMessage;
        errorSource = R.string.analytics_value_step_manifest;

        AnalyticsTracker.trackFileEvent(context, file, sheet, 0, R.string.analytics_value_category_nova, errorSource, analyticsErrorDescriptionResId, errorType, 0, analyticsErrorText, 0, triggeredByUser);

        // Other codes pick permissions, no sheets, no internet or unknown, in that priority;
        // connectivity is consulted only when the code is neither of the first two.
        if (errorType != ErrorEnum.FileNotFound.getErrorCode() && errorType != ErrorEnum.ManifestNotFound.getErrorCode()) {
            if (errorType == ErrorEnum.ErrorUnauthorizedAction.getErrorCode()) {
                resId = R.string.open_file_failed_permissions;
            } else if (errorType == ErrorEnum.ManifestNoSheets.getErrorCode()) {
                resId = R.string.open_file_failed_no_sheets;
            } else if (!NetworkUtils.isOnline(context)) {
                resId = R.string.open_file_failed_no_internet;
            } else {
                resId = R.string.file_error_unknown;
            }
        } else if (fileTranslateStatus != null && fileTranslateStatus == FileEntity.TranslationStatus.InProgress && errorType == ErrorEnum.ManifestNotFound.getErrorCode()) {
            // Only ManifestNotFound with status InProgress says the file is being translated; e.g.
            // FileNotFound with InProgress keeps the default not-available message.
            resId = R.string.file_error_being_translated;
        }

        // Reported under the GetManifest category with the original error code, whichever message
        // was chosen.
        viewerActivity.reportError(resId, ErrorReportParams.Action.OpenFile, ErrorReportParams.Category.GetManifest, ErrorReportParams.ErrorCodeSource.Nova, errorType);
    }

    /**
     * True when a public-link response was supplied; openFileViewer returns early in that case.
     */
    public boolean hasPublicLink() {
        return publicLinkResponse != null;
    }

}
