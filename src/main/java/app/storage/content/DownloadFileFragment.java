/*
 * Shows a "downloading" dialog for one file and, driven by a cursor loader on that file's row,
 * decides whether to open the file, start a download, retry, or report an error. The loader's
 * onLoadFinished is the central state machine. It reads downloadResult, and the flags
 * downloadStarted and fetchingExtraInfo decide which branch fires on each reload. When no entity
 * is available, fetchFileInfo asks the storage service for metadata and notifies the file URI,
 * which makes the loader run again. Download progress comes back through the ManifestCallbacks
 * methods, and most of them show a toast and then dismiss the dialog.
 */
package app.storage.content;

import android.app.Activity;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.app.LoaderManager;

import app.account.AppHelper;
import app.analytics.AnalyticsTracker;
import app.download.DownloadStatus.DownloadState;
import app.fileactions.FileOpener;
import app.network.file.task.ManifestCallbacks;
import app.prefs.util.config.NetworkExecutor;
import app.service.ResultCallback;
import app.sync.state.SyncState;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.ui.activities.launcher.A360LauncherActivity;
import com.evrinex.bim360team.R;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.controller.service.content.DownloadFile.DownloadFileService;
import com.evrinex.sdk.controller.service.content.StorageService;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.ModelMessageEntity;
import com.evrinex.sdk.model.entities.SheetEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The three keys are written in onSaveInstanceState and restored in onCreate, so a recreated
 * fragment keeps its entity and both flags.
 */
public class DownloadFileFragment extends android.support.v4.app.DialogFragment implements LoaderManager.LoaderCallbacks, DialogInterface.OnCancelListener, ManifestCallbacks {
    public static final String ARGS_FILE_ENTITY = "ARGS_FILE_ENTITY";
    private static final String IS_DOWNLOAD_STARTED = "IS_DOWNLOAD_STARTED";
    private static final String FETCHING_EXTRA_INFO = "FETCHING_EXTRA_INFO";
    public Activity activity;
    public DialogInterface.OnDismissListener dismissListener;
    public boolean downloadStarted;
    public FileOpener downloadHelper;
    public FileEntity fileEntity;
    public TextView descriptionView;
    public View cancelView;
    public String storageId;
    public boolean fetchingExtraInfo;

    /**
     * Analytics are recorded even when fileEntity is null; the cancel intent is only sent when
     * there is an entity whose id identifies the download.
     */
    public final void cancelDownload() {
        AnalyticsTracker.trackOpenFileStatus(getActivity(), R.string.analytics_value_status_cancel, fileEntity, (SheetEntity) null);
        String publicHubId = null;
        // Public-link files carry a hub id with the cancel request; other files send null.
        if (fileEntity != null && fileEntity.isPublicLink()) {
            publicHubId = "DUMMY_PUBLIC_HUB_ID";
        }
        if (fileEntity != null)
            AppHelper.sendWithCallback(activity, DownloadFileService.createCancelDownloadIntent(activity, fileEntity.id, publicHubId), null);
    }

    /**
     * Setting the flag before sending makes onLoadFinished ignore reloads until a result arrives.
     * Both callbacks clear it before doing anything else.
     */
    public final void fetchFileInfo() {
        this.fetchingExtraInfo = true;
        Intent fetchFileIntent = StorageService.buildFileInfoIntent(activity, storageId);
        String externalSite = null;
        if (fileEntity != null)
            externalSite = fileEntity.externalSite;
        // The external site is copied from the current entity, or is null when there is none yet.
        fetchFileIntent.putExtra(StorageService.intentExternalSite, externalSite);
        AppHelper.sendWithCallback(activity, fetchFileIntent, new ResultCallback() {
            @Override
            public void onSuccess(Bundle data) {
                fetchingExtraInfo = false;
                if (getActivity() != null) {
                    // Notifying the file URI makes the cursor loader reload, so onLoadFinished
                    // sees the refreshed row.
                    getActivity().getContentResolver().notifyChange(FileEntity.CONTENT_URI, null);
                }
            }

            @Override
            public void onFailure(final int errorId, final String msg) {
                fetchingExtraInfo = false;
                if (getActivity() != null) {
                    // On failure, the local provider is still queried for the row with _id equal
                    // to storageId. A cached row replaces fileEntity and triggers a reload instead
                    // of an error.
                    AsyncQueryHandler asyncQueryHandler = new AsyncQueryHandler(getActivity().getContentResolver()) {
                        @Override
                        public void onQueryComplete(int token, Object cookie, Cursor cursor) {
                            boolean dataEntityCreated = true;
                            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {

                                FileEntity fileEntity = BaseEntity.createFromCursor(FileEntity.class, cursor);
                                if (fileEntity != null) {
                                    DownloadFileFragment.this.fileEntity = fileEntity;
                                    if (getActivity() != null) {
                                        getActivity().getContentResolver().notifyChange(FileEntity.CONTENT_URI, null);
                                    }
                                    dataEntityCreated = false;
                                }
                            }
                            // The flag stays true when the cursor is empty or no entity could be
                            // built, and only then is the failure reported.
                            if (dataEntityCreated) {
                                handleError(DownloadFileFragment.this, errorId, msg);
                            }
                        }
                    };
                    asyncQueryHandler.startQuery(1, null, FileEntity.CONTENT_URI, null, "_id =?", new String[]{storageId}, null);
                } else {
                    handleError(DownloadFileFragment.this, errorId, msg);
                }
            }
        });
    }

    /**
     * Static so the anonymous callbacks can pass the fragment in. The failure analytics are
     * skipped when activity is null.
     */
    public static void handleError(DownloadFileFragment downloadFileFragment, int errorId, String errorMsg) {
        if (downloadFileFragment.activity != null) {
            AnalyticsTracker.trackOpenFileStatus(downloadFileFragment.activity, R.string.analytics_value_status_failure, downloadFileFragment.fileEntity, (SheetEntity) null);
            AnalyticsTracker.trackFileEvent(downloadFileFragment.activity, downloadFileFragment.fileEntity, null, 0, R.string.analytics_value_category_nova, R.string.analytics_value_step_metadata, R.string.analytics_value_description_unknown, errorId, 0, errorMsg, 0, false);
        }
        int textResId;
        // Example: with no network the user sees the offline, no-cached-file message. With a
        // network, or when the fragment is detached, the generic unknown-error text is used.
        if (downloadFileFragment.getActivity() != null && !NetworkExecutor.isNetworkAvailable(downloadFileFragment.getActivity())) {
            textResId = R.string.file_error_offline_no_cached_file;
        } else {
            textResId = R.string.file_error_unknown;
        }
        // showToast also dismisses the dialog, so an error always closes it when the fragment is
        // attached.
        downloadFileFragment.showToast(textResId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View xmlView = inflater.inflate(R.layout.fragment_download_file, container, false);
        this.descriptionView = (TextView) xmlView.findViewById(R.id.frament_download_file_description);
        this.cancelView = xmlView.findViewById(R.id.fragment_download_file_cancle);
        this.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DownloadFileFragment.this.cancelDownload();
                DownloadFileFragment.this.dismiss();
            }
        });
        // activity must already be set by onAttach, or this line fails. The text depends on
        // whether an entity is already known.
        if (this.fileEntity == null || !isAdded()) {
            this.descriptionView.setText(this.activity.getString(R.string.offline_downloading));
        } else {
            this.descriptionView.setText(this.activity.getString(R.string.please_wait));
        }
        return xmlView;
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        // While fetchingExtraInfo is true, every reload is ignored, which keeps a pending fetch
        // from racing with the branches below.
        if (cursor.getCount() != 0 && cursor.moveToFirst() && !this.fetchingExtraInfo) {
            this.fileEntity = BaseEntity.createFromCursor(FileEntity.class, cursor);
            // A row that cannot be turned into an entity starts a metadata fetch. That sets
            // fetchingExtraInfo and skips the branches below.
            if (!this.fetchingExtraInfo && this.fileEntity == null) {
                fetchFileInfo();
            } else if ((!TextUtils.isEmpty(this.fileEntity.translatedFormats) && this.fileEntity.isModelFile()) || this.fileEntity.downloadResult.equals(DownloadState.Ready) || this.fileEntity.downloadResult.equals(DownloadState.ReadyForOffline)) {
                this.downloadHelper.openFileOnce(this.fileEntity, this.activity);
                dismissDialog();
            } else if (!this.downloadStarted && !this.fileEntity.isModelFile() && this.fileEntity.downloadResult.equals(DownloadState.ShouldDownload)) {
                startDownload();
            } else if (this.fileEntity.downloadResult.equals(DownloadState.Failed)) {
                // Failed before any download attempt triggers one attempt. Failed after an attempt
                // shows the error and closes the dialog, so retries do not loop.
                if (this.downloadStarted) {
                    Toast.makeText(this.activity, getString(R.string.file_error_unknown), Toast.LENGTH_LONG).show();
                    dismissDialog();
                } else {
                    startDownload();
                }
            } else if (!this.downloadStarted && this.fileEntity.downloadResult.equals(DownloadState.ShouldSync)) {
                startDownload();
            }
        }
    }

    /**
     * Nothing is shown when the fragment is detached. When a toast is shown, the dialog is also
     * dismissed, so every callback routed here closes it.
     */
    public final void showToast(int stringResourceId) {
        if (this.activity != null && isAdded()) {
            String msg = getString(stringResourceId);
            if (this.activity != null) {
                Toast.makeText(this.activity, msg, Toast.LENGTH_SHORT).show();
                dismissDialog();
            }
        }
    }

    @Override
    public void showProgress() {
        showToast(R.string.mydata_file_is_downloading);
    }

    @Override
    public void hideProgress() {
        showToast(R.string.file_error_offline_no_cached_file);
    }

    @Override
    public void setLoading(boolean isLoading) {
        // The isLoading value is ignored. Any call opens the current entity through FileOpener and
        // closes the dialog.
        this.downloadHelper.openFileOnce(this.fileEntity, this.activity);
        dismissDialog();
    }

    @Override
    public void onSuccess() {
        showToast(R.string.file_error_translation_aborted);
    }

    @Override
    public void onInProgress() {
        showToast(R.string.file_error_being_translated);
    }

    @Override
    public void onTranslationFailed() {
        showToast(R.string.file_error_translation_failed);
    }

    @Override
    public void onFileTypeNotTranslatable() {
        showToast(R.string.file_error_type_not_supported);
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void onError(int errorType, String message) {
        String logMessage = "onServerError. error code: " + errorType + " msgToUser: " + message;
        showToast(R.string.file_error_unknown);
    }

    /**
     * dismiss is posted to the view's message queue rather than called inside the current loader
     * or service callback. cancelView must exist, so onCreateView has to have run.
     */
    public final void dismissDialog() {
        this.cancelView.post(new Runnable() {
            @Override
            public void run() {
                DownloadFileFragment.this.dismiss();
            }
        });
    }

    public final void startDownload() {
        // The flag is set before the early return, so a public link without download metadata
        // still counts as started for the checks in onLoadFinished.
        this.downloadStarted = true;
        if (this.fileEntity.isPublicLink() && this.fileEntity.downloadMetaData == null) {
            showToast(R.string.info_panel_downloading_file_permissions);
            return;
        }
        this.fileEntity.setIsOfflineByDemand(this.activity.getContentResolver(), false);
        // The application context must be the app's own Application subclass for this cast to
        // succeed.
        SyncState config = ((A360Application) getActivity().getApplicationContext()).getTranslationConfig();
        // This fragment is passed as the ManifestCallbacks listener, so the progress and
        // translation results arrive in the override methods above.
        AppHelper.loadFileForViewing(new WeakReference<Context>(this.activity), this.fileEntity, A360LauncherActivity.class.getName(), config, this);
    }

    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        boolean publicLink = this.fileEntity != null && this.fileEntity.isPublicLink();
        // The row is looked up by the entity's id when there is one, otherwise by storageId.
        String fileId = this.fileEntity != null ? this.fileEntity.id : this.storageId;
        new StringBuilder("onCreateLoader ").append(publicLink).append(" ").append(this.fileEntity != null ? this.fileEntity.hubId : null).toString();
        // Public-link rows are queried with a hub_id query parameter added to the content URI.
        Uri fileUri = publicLink ? Uri.parse(FileEntity.CONTENT_URI + "?hub_id=DUMMY_PUBLIC_HUB_ID") : FileEntity.CONTENT_URI;
        return new android.support.v4.content.CursorLoader(this.activity, fileUri, null, "_id=?", new String[]{fileId}, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 is the only loader this fragment uses; initLoader reconnects to an existing
        // one after recreation.
        getLoaderManager().initLoader(0, null, this);
        // Metadata is fetched only on first creation without an entity. After recreation, the
        // restored fetchingExtraInfo flag governs instead.
        if (savedInstanceState == null && this.fileEntity == null) {
            fetchFileInfo();
        }
    }

    @Override
    public void onAttach(Activity activity2) {
        super.onAttach(activity2);
        // A new FileOpener is created on every attach, together with the activity reference used
        // throughout.
        this.downloadHelper = new FileOpener();
        this.activity = activity2;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Backing out of the dialog cancels the download just as the cancel button does.
        cancelDownload();
        super.onCancel(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle, or getArguments returns null and
        // this line fails. Saved state read below overrides the argument entity.
        this.fileEntity = (FileEntity) getArguments().getSerializable(ARGS_FILE_ENTITY);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(IS_DOWNLOAD_STARTED)) {
                this.downloadStarted = savedInstanceState.getBoolean(IS_DOWNLOAD_STARTED);
            }
            if (savedInstanceState.containsKey(ARGS_FILE_ENTITY)) {
                this.fileEntity = (FileEntity) savedInstanceState.getSerializable(ARGS_FILE_ENTITY);
            }
            if (savedInstanceState.containsKey(FETCHING_EXTRA_INFO)) {
                this.fetchingExtraInfo = savedInstanceState.getBoolean(FETCHING_EXTRA_INFO);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(R.string.downloading_title);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        // For a retained instance, clearing the dismiss message keeps the dialog from being
        // dismissed when its view is torn down during a configuration change.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The external listener runs after the dialog fragment's own dismiss handling.
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onFileReady(FileEntity file) {
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader loader) {
    }

    @Override
    public void onMessagesReceived(ArrayList<ModelMessageEntity> arrayList) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(IS_DOWNLOAD_STARTED, this.downloadStarted);
        outState.putBoolean(FETCHING_EXTRA_INFO, this.fetchingExtraInfo);
        outState.putSerializable(ARGS_FILE_ENTITY, this.fileEntity);
        super.onSaveInstanceState(outState);
    }
}
