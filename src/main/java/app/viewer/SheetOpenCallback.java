/*
 * Handles the outcome of fetching a sheet file's extended information before opening it. On
 * success it stores the returned file on the shared FileOpenController and picks a path by
 * translation status. No status shows an unsupported-type error, no translation requests
 * translation on demand, and any other status opens the viewer and starts the activity's loader
 * with id 0. On failure it shows or reports an error chosen by network state and error code, then
 * records the failure in analytics. keepOpen is passed on both to opening the viewer and to the
 * analytics event.
 */
package app.viewer;

import android.os.Bundle;

import com.evrinex.a360.model.ErrorReportParams;
import com.evrinex.bim360team.R;
import com.evrinex.sdk.controller.service.content.StorageActions.StorageActionsService;
import com.evrinex.sdk.controller.service.content.StorageService;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.entities.SheetEntity;
import com.evrinex.sdk.model.errors.ErrorEnum;

import app.account.AppHelper;
import app.analytics.AnalyticsTracker;
import app.fileactions.NoOpCallback;
import app.prefs.util.config.NetworkExecutor;
import app.service.ResultCallback;

public class SheetOpenCallback implements ResultCallback {
    private final FileOpenController viewerHolder;
    private final SheetEntity sheet;
    private final boolean keepOpen;

    public SheetOpenCallback(FileOpenController viewerHolder, SheetEntity sheet, boolean keepOpen) {
        this.viewerHolder = viewerHolder;
        this.sheet = sheet;
        this.keepOpen = keepOpen;
    }

    @Override
    public void onSuccess(Bundle data) {
        // The file is replaced only when the bundle carries one; otherwise the controller's
        // existing file is used for the checks below.
        if (data.containsKey(StorageService.intentFileEntity)) {
            viewerHolder.file = (FileEntity) data.getSerializable(StorageService.intentFileEntity);
            // Runs on the deserialized file before any of its fields are read.
            viewerHolder.file.OnInitiatingFromCursor();
        }

        FileOpenController.getClassName();
        String statusMessage = "fetchFileExtendedInformation onServiceSuccess. Translation status: " + viewerHolder.file.translatedStatus;
        if (viewerHolder.file.translatedStatus == null) {
            // If file has no translated status, the file type does not support translation hence the file cannot be opened.
            viewerHolder.viewerActivity.showErrorMessage(R.string.file_error_type_not_supported);
        } else if (viewerHolder.file.translatedStatus == FileEntity.TranslationStatus.NoTranslation) {
            // Sheet need to be translated on demand. Do not open the viewer
            FileOpenController.triggerTranslationOnDemand(viewerHolder);
        } else {
            viewerHolder.openFileViewer(sheet, keepOpen);
            viewerHolder.viewerActivity.getSupportLoaderManager().initLoader(0, null, viewerHolder.viewerActivity);
        }
        // Parsing actions and the view report run after every branch above, including the
        // unsupported-type error.
        viewerHolder.novaActions = new NovaActions(viewerHolder.file.actionsJson);
        if (viewerHolder.file.isNitrogen()) {
            // The report uses a no-op callback, so its outcome does not affect opening.
            AppHelper.sendWithCallback(viewerHolder.context, StorageActionsService.createReportFileViewIntent(viewerHolder.context, viewerHolder.file.id), new NoOpCallback());
        }
    }

    @Override
    public void onFailure(int errorCode, String errorDesc) {
        FileOpenController.getClassName();
        // With no network, only the no-internet message is shown, and the method returns before
        // analytics.
        if (!NetworkExecutor.isNetworkAvailable(viewerHolder.context)) {
            viewerHolder.viewerActivity.showErrorMessage(R.string.open_file_failed_no_internet);
            return;
        } else if (errorCode == ErrorEnum.FileNotFound.getErrorCode()) {
            viewerHolder.viewerActivity.reportError(R.string.fetching_file_is_not_available,
                    ErrorReportParams.Action.OpenFile,
                    ErrorReportParams.Category.GetExtendedInfo,
                    ErrorReportParams.ErrorCodeSource.Nova,
                    errorCode);
        } else if (errorCode != ErrorEnum.ForceLogin.getErrorCode()) {
            viewerHolder.viewerActivity.reportError(R.string.file_error_unknown,
                    ErrorReportParams.Action.OpenFile,
                    ErrorReportParams.Category.GetExtendedInfo,
                    ErrorReportParams.ErrorCodeSource.Nova,
                    errorCode);
        }

        AnalyticsTracker.trackOpenFileStatus(viewerHolder.context, R.string.analytics_value_status_failure, viewerHolder.file, sheet);

        // Analytics distinguishes only file-not-found from everything else. A forced-login code,
        // for example, is tracked as unknown.
        int reason = (errorCode == ErrorEnum.FileNotFound.getErrorCode()) ? R.string.analytics_value_description_nova_file_not_found : R.string.analytics_value_description_unknown;
        AnalyticsTracker.trackFileEvent(viewerHolder.context, viewerHolder.file, sheet,
                0,
                R.string.analytics_value_category_nova,
                R.string.analytics_value_step_extended_info,
                reason,
                errorCode,
                0,
                errorDesc,
                0, keepOpen);
    }
}
