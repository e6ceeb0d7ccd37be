/*
 * Shows the details and actions for one stored file or folder, and runs the downloads offered from
 * that panel. The entity comes from the fragment arguments or saved state and is reloaded by id
 * through the BaseDataFragment query, and populateDetails rebuilds the views after each reload. A
 * plain download goes through DownloadManager; its id is kept in pendingDownloadId so that the
 * completion broadcast, or the check in onResume, opens the finished file. An offline copy runs as
 * a chain: requestDownloadUrl, then requestViewingUrl, then handleViewingResponse, which polls or
 * enqueues a download that downloadCallback finishes. Each step of that chain goes on only while
 * progressDialog is showing, so showDownloadProgressDialog must run first.
 */
package app.files.info;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrinex.a360.contentproviders.FileProvider;
import com.evrinex.a360.ui.activities.main.MainPageActivity;
import com.evrinex.bim360team.R;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.controller.ExternalStorage.ExternalStorageHelper;
import com.evrinex.sdk.controller.service.content.DownloadFile.DownloadFileService;
import com.evrinex.sdk.controller.service.content.StorageService;
import com.evrinex.sdk.model.entities.ExternalStorageEntity;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.entities.ProjectEntity;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.evrinex.sdk.model.responses.DownloadFileData;
import com.evrinex.sdk.model.responses.ViewingPackageResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.analytics.FileTypeUtils;
import app.analytics.PermissionType;
import app.analytics.io.FileCopier;
import app.account.AppHelper;
import app.bus.SelectionBus;
import app.bus.SnackbarBus;
import app.download.AppUtils;
import app.fileactions.FileOpener;
import app.fileui.DownloadHelper;
import app.fileui.FileTypes;
import app.network.file.task.ProgressCallback;
import app.network.file.task.ProgressCallbackAdapter;
import app.prefs.util.config.NetworkExecutor;
import app.res.SessionManager;
import app.service.ResultCallback;
import app.ui.fragment.BaseDataFragment;
import app.ui.util.ViewUtils;
import android.support.v7.app.AlertDialog;
import com.squareup.otto.Subscribe;

/**
 * The four overrides below give BaseDataFragment a one-row query for the current entity by id, and
 * onEntityLoaded hands the loaded row back through setStorageEntity.
 */
public class InfoPanelFragment extends BaseDataFragment {

    /**
     * Argument keys are written only by newInstance; onViewCreated requires ARGS_STORAGE_ENTITY to
     * be present.
     */
    private static final String ARGS_STORAGE_ENTITY = "ARGS_STORAGE_ENTITY";
    private static final String ARGS_NAVIGATION_TAB = "ARGS_NAVIGATION_TAB";
    /**
     * Saved-state keys; when saved state exists, the value under SAVED_STATE_STORAGE_ENTITY is
     * read last in onViewCreated and wins over SAVED_STORAGE_ENTITY.
     */
    private static final String SAVED_STORAGE_ENTITY = "SAVED_STORAGE_ENTITY";
    private static final String SHOULD_OPEN_FILE_IN_VIEW = "SHOULD_OPEN_FILE_IN_VIEW";
    private static final String SAVED_STATE_RIGHT_DRAWER_SHOWING = "SAVED_STATE_RIGHT_DRAWER_SHOWING";
    private static final String SAVED_STATE_STORAGE_ENTITY = "SAVED_STATE_STORAGE_ENTITY";
    private static final String SAVED_STATE_STORAGE_ENTITY_FETCHED = "SAVED_STATE_STORAGE_ENTITY_FETCHED";
    private static final String SAVED_STATE_PENDING_DOWNLOAD_ID = "SAVED_STATE_PENDING_DOWNLOAD_ID";

    /**
     * When true, a started cached download is tracked in pendingDownloadId so it opens when
     * finished, and the "downloading" toast is skipped; in this class it changes only through
     * saved state.
     */
    public boolean openFileInView;
    /**
     * DownloadManager id of the cached download waiting to be opened; 0 means none, which makes
     * queryDownloadStatus return at once.
     */
    public long pendingDownloadId;

    public MainPageActivity.NavigationTab navigationTab;

    /**
     * Offline-download progress dialog; its isShowing state is the signal that lets each later
     * step of the offline chain go on.
     */
    public Dialog progressDialog;
    /**
     * Holds the failed or completed alert, so cancelDialogs can close it together with the
     * progress dialog.
     */
    public Dialog resultDialog;
    /**
     * Closed in onPause and when a pending download succeeds; this class never assigns it.
     */
    public AlertDialog dialog;
    /**
     * Kept so that the Cancel button can stop the viewing-package service request.
     */
    public Intent viewingIntent;
    /**
     * Polling timer started while the viewing package is still "Accepted"; it is cancelled on
     * Cancel or once the progress dialog is no longer showing.
     */
    public CountDownTimer pollingTimer;
    /**
     * Target path of the offline download; downloadCallback reads it as the copy source.
     */
    public String downloadPath;
    /**
     * DownloadManager id of the offline download; onProgress ignores other ids, and 0 means none.
     */
    public long offlineDownloadId;
    /**
     * Viewing URN of the default sheet, used to build the offline folder paths.
     */
    public String viewingUrn;

    /**
     * Only saved and restored here.
     */
    public boolean rightDrawerShowing = false;
    /**
     * Read from preferences in onViewCreated; the delete action needs both this and the entity's
     * canDelete().
     */
    public boolean deleteEnabled;

    /**
     * False until a server load has started; while false, open-in and download stay in a neutral
     * disabled look with no listener.
     */
    public boolean storageEntityFetched = false;
    /**
     * Defaults to true and is replaced by the project's flag when the file has a spaceId; a false
     * value only greys out the public-link action.
     */
    public boolean shareFileAllowedInProject = true;

    public StorageEntity storageEntity;

    /**
     * Recreated on each attach; onResume clears its isOpening flag.
     */
    public FileOpener stateHolder;

    @Override
    public Uri getContentUri() {
        return StorageEntity.CONTENT_URI;
    }

    @Override
    public String getSelection() {
        // Matches the single row whose _id equals storageEntity.id, given by getSelectionArgs.
        return "_id =? ";
    }

    @Override
    public String[] getSelectionArgs() {
        // Dereferences storageEntity, so the entity must be set before the loader builds its
        // query.
        return new String[]{storageEntity.id};
    }

    @Override
    public Class getEntityClass() {
        return StorageEntity.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_info_panel;
    }

    @Override
    public int getTitleResId() {
        // 0 means the panel sets no title of its own.
        return 0;
    }

    /**
     * The required way to create the panel: onViewCreated throws unless the arguments carry the
     * entity. The entity is also set on the field right away, so it is usable before the view
     * exists.
     */
    public static InfoPanelFragment newInstance(StorageEntity storageEntity, MainPageActivity.NavigationTab navigationTab) {
        InfoPanelFragment fragment = new InfoPanelFragment();
        fragment.storageEntity = storageEntity;
        Bundle args = new Bundle();
        args.putSerializable(ARGS_STORAGE_ENTITY, storageEntity);
        args.putSerializable(ARGS_NAVIGATION_TAB, navigationTab);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Static helper for the click listeners; it does nothing once the fragment is detached.
     */
    public static void showToast(InfoPanelFragment fragment, int messageResId) {
        if (fragment.getActivity() != null) {
            Toast.makeText(fragment.getActivity(), messageResId, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        stateHolder = new FileOpener();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(downloadCompleteReceiver);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        stateHolder.isOpening = false;
        getActivity().registerReceiver(downloadCompleteReceiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        queryDownloadStatus(pendingDownloadId);
    }

    @Override
    public void onStart() {
        super.onStart();
        SelectionBus.BUS.register(this);
        DownloadFileService.progressCallback = downloadCallback;
    }

    @Override
    public void onStop() {
        // Swaps in a no-op adapter so the service never calls into a stopped fragment.
        super.onStop();
        SelectionBus.BUS.unregister(this);
        DownloadFileService.progressCallback = new ProgressCallbackAdapter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null && savedInstanceState.containsKey(SAVED_STATE_RIGHT_DRAWER_SHOWING)) {
            rightDrawerShowing = savedInstanceState.getBoolean(SAVED_STATE_RIGHT_DRAWER_SHOWING);
        }
        if (savedInstanceState != null && savedInstanceState.containsKey(SHOULD_OPEN_FILE_IN_VIEW)) {
            openFileInView = savedInstanceState.getBoolean(SHOULD_OPEN_FILE_IN_VIEW);
        }
        if (savedInstanceState != null && savedInstanceState.getSerializable(SAVED_STORAGE_ENTITY) != null) {
            storageEntity = (StorageEntity) savedInstanceState.getSerializable(SAVED_STORAGE_ENTITY);
        }
        if (savedInstanceState != null) {
            pendingDownloadId = savedInstanceState.getLong(SAVED_STATE_PENDING_DOWNLOAD_ID);
        }

        // The check runs even when saved state exists, so a fragment built without newInstance
        // always fails here.
        if (getArguments() == null ||
                !getArguments().containsKey(ARGS_STORAGE_ENTITY)) {
            throw new IllegalArgumentException("You must instantiate this fragment using newInstance");
        }
        if (savedInstanceState == null) {
            storageEntity = (StorageEntity) getArguments().getSerializable(ARGS_STORAGE_ENTITY);
        } else {
            storageEntity = (StorageEntity) savedInstanceState.getSerializable(SAVED_STATE_STORAGE_ENTITY);
            storageEntityFetched = savedInstanceState.getBoolean(SAVED_STATE_STORAGE_ENTITY_FETCHED);
        }

        navigationTab = (MainPageActivity.NavigationTab) getArguments().getSerializable(ARGS_NAVIGATION_TAB);
        deleteEnabled = SessionManager.getInstance().prefs.getBoolean(R.string.is_delete_enabled);

        // For a file inside a project, the local ProjectEntity row with that spaceId supplies the
        // share-permission flag that populateDetails uses.
        if (storageEntity instanceof FileEntity && ((FileEntity) storageEntity).spaceId != null) {
            ProjectEntity projectEntity = BaseEntity.queryEntityById(ProjectEntity.class,
                    ProjectEntity.CONTENT_URI, getActivity().getContentResolver(), ((FileEntity)
                            storageEntity).spaceId);
            shareFileAllowedInProject = projectEntity.shareFileAllowed;
        }

        // Runs populateDetails once from local data; onLoadStarted and setStorageEntity run it
        // again later.
        populateDetails(view);

        setHasOptionsMenu(true);
    }

    /**
     * Looks the delete views up again from the current root, so it works in any call of
     * populateDetails; nothing changes unless the delete wrapper is found.
     */
    public final void enableDeleteAction() {
        View root = getView();
        if (root != null) {
            View changePermissionsWrapper = root.findViewById(R.id.info_page_actions_storage_delete_wrapper);
            ImageView iconView = (ImageView) root.findViewById(R.id.info_page_actions_storage_delete_icon);
            View textView = root.findViewById(R.id.info_page_actions_storage_delete_text);
            if (changePermissionsWrapper != null) {
                changePermissionsWrapper.setEnabled(true);
                changePermissionsWrapper.setVisibility(View.VISIBLE);
                if (textView != null) {
                    textView.setEnabled(true);
                }
                if (iconView != null) {
                    iconView.setImageResource(R.drawable.ic_delete_blue);
                }
            }
        }
    }

    /**
     * Safe to call repeatedly; each call sets the visibility, enabled state and listeners of the
     * actions from the current entity and flags. hideActionsRow starts true and is cleared by each
     * action that gets shown, so the actions header is hidden when no action applies.
     */
    public final void populateDetails(View root) {

        final TextView typeTextView = (TextView) root.findViewById(R.id.info_page_overview_detail_type);
        final TextView sizeSextView = (TextView) root.findViewById(R.id.info_page_overview_detail_size);
        final TextView versionTextView = (TextView) root.findViewById(R.id.info_page_overview_detail_version);
        final TextView typeImageBackground = (TextView) root.findViewById(R.id.info_page_overview_detail_type_image);
        final TextView locationFolderTextView = (TextView) root.findViewById(R.id.info_page_overview_detail_location_folder);
        final TextView createdTextView = (TextView) root.findViewById(R.id.info_page_overview_detail_created);
        final TextView createdByTextView = (TextView) root.findViewById(R.id.info_page_overview_detail_created_by);
        final TextView updatedTextView = (TextView) root.findViewById(R.id.info_page_overview_detail_updated);
        final TextView updatedByTextView = (TextView) root.findViewById(R.id.info_page_overview_detail_updated_by);
        final TextView modelNameTextView = (TextView) root.findViewById(R.id.info_page_overview_detail_model_name);
        final TextView userNameTextView = (TextView) root.findViewById(R.id.info_page_overview_detail_user_name);
        final TextView serverUrlTextView = (TextView) root.findViewById(R.id.info_page_overview_detail_server_url);
        final View userNameContainer = root.findViewById(R.id.info_page_overview_detail_user_name_container);
        final View serverUrlContainer = root.findViewById(R.id.info_page_overview_detail_server_url_container);

        View sourceContainer = root.findViewById(R.id.info_page_overview_detail_source_container);
        final TextView sourceTextView = (TextView) root.findViewById(R.id.info_page_overview_detail_source);

        // Fills the user and server rows asynchronously, and only for a site entity.
        showExternalStorageDetails(userNameTextView, serverUrlTextView, userNameContainer, serverUrlContainer);

        View externalStoragePageActions = root.findViewById(R.id.info_page_external_actions);
        View removeSiteAction = root.findViewById(R.id.info_page_actions_disconnect);
        View buzzsawLoginAction = root.findViewById(R.id.info_page_actions_connect);
        // Site actions are only ever made visible here, never hidden again.
        if (isBuzzsawSite()) {
            externalStoragePageActions.setVisibility(View.VISIBLE);
            removeSiteAction.setVisibility(View.VISIBLE);
            removeSiteAction.setOnClickListener(new RemoveSiteClickListener(this));
            buzzsawLoginAction.setVisibility(View.VISIBLE);
            buzzsawLoginAction.setOnClickListener(new OpenBuzzsawLoginClickListener(this));
        }

        if(storageEntity != null) {

            boolean hideActionsRow = true;
            boolean isFile = storageEntity.type == StorageEntity.STORAGE_TYPE_FILE;

            TextView deleteEntityText = (TextView) root.findViewById(R.id.info_page_actions_storage_delete_text);
            View deleteEntity = root.findViewById(R.id.info_page_actions_storage_delete_wrapper);

            // Delete starts disabled on every pass and is enabled only when the preference and
            // canDelete() both allow it.
            deleteEntityText.setText(getString(R.string.info_panel_overview_delete_item));
            deleteEntity.setEnabled(false);

            if (deleteEnabled && storageEntity.canDelete()) {
                enableDeleteAction();
                deleteEntity.setOnClickListener(new DeleteFileClickListener(this, isFile));
                hideActionsRow = false;
            }

            if (storageEntity instanceof FileEntity) {
                final View shareLinkAction = root.findViewById(R.id.info_page_actions_share_link);
                FileEntity fileEntity = (FileEntity) storageEntity;
                // The share-link action needs a non-empty permalink.
                if (!TextUtils.isEmpty(fileEntity.permalink)) {
                    shareLinkAction.setVisibility(View.VISIBLE);
                    shareLinkAction.setOnClickListener(new ShareLinkClickListener(this, fileEntity));
                    hideActionsRow = false;
                }
            }

            View sharePublicLinkAction = root.findViewById(R.id.info_page_actions_public_link);
            final TextView shareTextView = (TextView) root.findViewById(R.id.info_page_actions_share_text);
            ImageView shareIconImageView = (ImageView) root.findViewById(R.id.info_page_actions_share_icon);

            // Either a hub-level or a project-level refusal greys out the public-link action, but
            // it stays visible and clickable; its listener receives the hub flag.
            boolean shareFileAllowed = SessionManager.getInstance().getHub().shareFileAllowed;
            boolean shareFileAllowedInSpace = shareFileAllowedInProject;

            if (storageEntity instanceof FileEntity && storageEntity.canSharePublicLink()) {
                if (!shareFileAllowed || !shareFileAllowedInSpace) {
                    shareTextView.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.color_secondary_disabled));
                    shareIconImageView.setImageResource(R.drawable.data_info_share_disabled);
                }
                sharePublicLinkAction.setVisibility(View.VISIBLE);
                sharePublicLinkAction.setOnClickListener(new PublicLinkClickListener(this, shareFileAllowed));
            } else {
                sharePublicLinkAction.setVisibility(View.GONE);
            }

            View inviteToProjectAction = root.findViewById(R.id.info_page_actions_invite_to_project);

            // A folder that allows folder invites gets the short "invite" label; any other
            // invitable entity gets "invite to project".
            if (storageEntity.canInviteToProject() || canInviteToFolder()) {
                TextView inviteButton = (TextView) inviteToProjectAction.findViewById(R.id.info_page_actions_invite_to_project_text);
                int textRes = canInviteToFolder() ? R.string.invite : R.string.invite_to_project_button;
                inviteButton.setText(textRes);

                inviteToProjectAction.setVisibility(View.VISIBLE);
                inviteToProjectAction.setOnClickListener(new InviteClickListener(this));
                hideActionsRow = false;
            } else {
                inviteToProjectAction.setVisibility(View.GONE);
            }

            if (storageEntity instanceof FileEntity) {
                FileEntity fileEntity = (FileEntity) storageEntity;
                View offlinleLinkAction = root.findViewById(R.id.info_page_actions_offline_link);
                // The offline action is shown only for model files; its listener is set either
                // way.
                offlinleLinkAction.setVisibility(fileEntity.isModelFile() ? View.VISIBLE : View.GONE);
                offlinleLinkAction.setOnClickListener(new ShowFileClickListener(this, fileEntity));
            }

            // Open-in and download have three states. Not yet fetched: disabled look with no
            // listener. Fetched but no downloadMetaData: disabled look, and tapping shows a
            // permission toast. Fetched with metadata: enabled, and both buttons start a download.
            if (storageEntity instanceof FileEntity && !StorageEntity.EntitySource.Fusion.equals(storageEntity.entitySource)) {
                final View openInAction = root.findViewById(R.id.info_page_actions_open_in);
                final View downloadFile = root.findViewById(R.id.info_page_actions_download);

                final TextView openInTextView = (TextView) root.findViewById(R.id.info_page_actions_open_in_text);
                final ImageView openInIcon = (ImageView) root.findViewById(R.id.info_page_actions_open_in_icon);
                final TextView downloadFileText = (TextView) root.findViewById(R.id.info_page_actions_download_text);
                final ImageView downloadFileIcon = (ImageView) root.findViewById(R.id.info_page_actions_download_icon);

                openInAction.setVisibility(View.VISIBLE);
                downloadFile.setVisibility(View.VISIBLE);

                FileEntity fileEntity = (FileEntity) storageEntity;
                if (!storageEntityFetched || fileEntity.downloadMetaData == null) {
                    openInTextView.setEnabled(false);
                    openInIcon.setImageResource(R.drawable.data_info_openin_disabled);
                    downloadFileText.setEnabled(false);
                    downloadFileIcon.setImageResource(R.drawable.data_info_download_disabled);

                    if (storageEntityFetched) {
                        View.OnClickListener permissionToastClickListener = new PermissionToastClickListener(this);
                        openInAction.setOnClickListener(permissionToastClickListener);
                        downloadFile.setOnClickListener(permissionToastClickListener);
                    }
                    // If we have not fetched from the server, the permissions are unknown and we don't know if disabled or enabled.
                    // -> Leave neutral state.
                    // Do nothing.
                } else {
                    // At least have permission to see file, offer to download
                    openInTextView.setEnabled(true);
                    openInIcon.setImageResource(R.drawable.data_info_openin);
                    downloadFileText.setEnabled(true);
                    downloadFileIcon.setImageResource(R.drawable.data_info_download);

                    // Delete is re-checked against the fetched entity, since only now are its
                    // server permissions known.
                    if (deleteEnabled && fileEntity.canDelete()) {
                        enableDeleteAction();
                    }

                    View.OnClickListener downloadFileClickListener = new DownloadClickListener(this, openInAction);
                    openInAction.setOnClickListener(downloadFileClickListener);
                    downloadFile.setOnClickListener(downloadFileClickListener);

                }
                // For these files the open-in and download actions always count as row content,
                // even when disabled.
                hideActionsRow = false;
            }

            View actionsHeader = root.findViewById(R.id.info_panel_actions_header);
            actionsHeader.setVisibility(hideActionsRow ? View.GONE : View.VISIBLE);
        }

        // The parent name is resolved asynchronously; the location row is hidden when there is no
        // parent, no parent row, or no name.
        if (!TextUtils.isEmpty(storageEntity.parent)) {
            storageEntity.getParentFolderName(getActivity().getContentResolver(), new StorageEntity.OnQueryReady() {
                @Override
                public void onParentFolderEntityNotFound() {
                    hideLocationFolder();
                }

                @Override
                public void onParentFolderEntityReady(String parentName) {
                    if (parentName != null) {
                        locationFolderTextView.setText(parentName);
                    } else {
                        hideLocationFolder();
                    }
                }
            });
        } else {
            hideLocationFolder();
        }

        // Only a positive creation time is shown; otherwise the whole created row is hidden.
        if (storageEntity.created_ms > 0) {
            createdTextView.setText(AppHelper.formatRelativeDate(getContext(), storageEntity.created_ms, true));
        } else {
            getView().findViewById(R.id.info_page_overview_detail_created_container).setVisibility(View.GONE);
        }

        // The source row needs that entity source and a non-null externalSite; in every other case
        // it is hidden.
        if (storageEntity.entitySource != null &&
                storageEntity.entitySource.equals(StorageEntity.EntitySource.Buzzsaw) &&
                storageEntity.externalSite != null) {
            sourceTextView.setText(ViewUtils.getSearchSourceString(getActivity(), storageEntity.entitySource));
            sourceContainer.setVisibility(View.VISIBLE);
        } else {
            sourceContainer.setVisibility(View.GONE);
        }

        // With a lastModified object, the updated date and user appear only when its modified_ms
        // differs from created_ms. Example: created 1000 and modified 1000 leaves both rows
        // untouched. Without it, getLastModified() must be positive and differ from created_ms,
        // and it is shown in device format. These rows are only ever made visible here.
        if (storageEntity.lastModified != null) {
            if (!storageEntity.created_ms.equals(storageEntity.lastModified.modified_ms)) {
                if (storageEntity.lastModified.modified_ms > 0) {
                    updatedTextView.setText(AppHelper.formatRelativeDate(getContext(), storageEntity.lastModified.modified_ms, true));
                    getView().findViewById(R.id.info_page_overview_detail_updated_container).setVisibility(View.VISIBLE);
                }
                if (storageEntity.lastModified.userInfo != null) {
                    updatedByTextView.setText(storageEntity.lastModified.userInfo.getFullName());
                    getView().findViewById(R.id.info_page_overview_detail_updated_by_container).setVisibility(View.VISIBLE);
                }
            }
        } else if (storageEntity.getLastModified() > 0 && storageEntity.getLastModified() != storageEntity.created_ms) {
            updatedTextView.setText(AppHelper.formatRelativeDateForDevice(getContext(), storageEntity.getLastModified()));
            getView().findViewById(R.id.info_page_overview_detail_updated_container).setVisibility(View.VISIBLE);
        }

        if (storageEntity.ownerEntity != null) {
            createdByTextView.setText(storageEntity.ownerEntity.getFullName());
            getView().findViewById(R.id.info_page_overview_detail_created_by_container).setVisibility(View.VISIBLE);
        }

        if (storageEntity.name != null) {
            modelNameTextView.setText(storageEntity.name);
            getView().findViewById(R.id.info_page_overview_detail_model_name_container).setVisibility(View.VISIBLE);
        }

        if (storageEntity instanceof FileEntity) {
            ViewGroup sizeContainer = (ViewGroup) root.findViewById(R.id.info_page_overview_detail_size_row);
            // Files of the Fusion 360 MIME types show no size row.
            if (FileTypes.isFusion360Type(((FileEntity) storageEntity).getMimeType())) {
                // Remove file size info for fusion files.
                sizeContainer.setVisibility(View.GONE);
            } else {
                sizeContainer.setVisibility(View.VISIBLE);
            }

            FileEntity fileEntity = (FileEntity) storageEntity;

            // The version row needs a non-empty version_id and a source other than Nitrogen.
            if (!TextUtils.isEmpty(fileEntity.version_id) &&
                    !StorageEntity.EntitySource.Nitrogen.equals(storageEntity.entitySource)) {
                versionTextView.setText(fileEntity.version_id);
                getView().findViewById(R.id.info_page_overview_detail_version_row).setVisibility(View.VISIBLE);
            }

            String fileName = fileEntity.name;

            // If we have an extension, use it. If not, set it as unknown (as last else)
            int lastDot = TextUtils.isEmpty(fileName) ? -1 : fileName.lastIndexOf('.');
            // lastDot > 0 makes a leading dot count as no extension: ".project" gives 0 and falls
            // through, while "plan.dwg" gives 4, extension "dwg", shown as "DWG" in the format
            // string.
            if (lastDot > 0) {
                String extension = fileName.substring(lastDot + 1);
                typeTextView.setText(String.format(typeTextView.getResources().getString(R.string.info_panel_overview_detail_file_type_format), extension.toUpperCase()));
            } else if (fileEntity.entitySource == StorageEntity.EntitySource.Fusion) {
                typeTextView.setText(getString(R.string.info_panel_overview_detail_file_type_f3d));
            } else {
                typeTextView.setText(typeTextView.getResources().getString(R.string.info_panel_overview_detail_file_type_unknown));
            }
            sizeSextView.setText(fileEntity.readableSize());
            // The type icon uses FileTypes.getExtension, which also takes the MIME type, so the
            // icon can differ from the label when the name has no extension.
            typeImageBackground.setBackgroundResource(FileTypeUtils.getIconResource(
                    FileTypes.getExtension(fileName, fileEntity.getMimeType()).toUpperCase(),
                    FileTypeUtils.ViewMode.INFO, fileEntity.entitySource).resourceId);

        } else if (storageEntity instanceof FolderEntity) {
            FolderEntity folderEntity = (FolderEntity) storageEntity;
            ((ViewGroup) root.findViewById(R.id.info_page_overview_detail_size_row)).setVisibility(View.GONE);

            final int titleId;
            if (isBuzzsawSite()) {
                titleId = R.string.info_panel_overview_detail_file_buzzsaw_site;
            } else if (isA360DriveRoot()) {
                titleId = R.string.info_panel_overview_detail_file_a360_drive;
            } else if (isProject() || folderEntity.type == StorageEntity.STORAGE_TYPE_WIKI || folderEntity.type == StorageEntity.STORAGE_TYPE_PROJECT) {
                titleId = R.string.info_panel_overview_detail_file_folder_project;
            } else {
                titleId = R.string.info_panel_overview_detail_file_folder;
            }

            typeTextView.setText(getString(titleId));
        }
    }

    /**
     * Null-safe because the parent-folder callback may arrive after the view is gone.
     */
    public final void hideLocationFolder() {
        if(getView() != null && getView().findViewById(R.id.info_page_overview_detail_location_folder_container) != null) {
            getView().findViewById(R.id.info_page_overview_detail_location_folder_container).setVisibility(View.GONE);
        }
    }

    public void showExternalStorageDetails(final TextView userNameTextView,
                                           final TextView serverUrlTextView,
                                           final View userNameContainer,
                                           final View serverUrlContainer) {
        if (isBuzzsawSite()) {
            ExternalStorageHelper.getExternalStorageDetailsAsync(getActivity().getContentResolver(), storageEntity.externalSite, new ExternalStorageHelper.OnStorageDetailsFound() {
                @Override
                public void userStorageDetailsFound(ExternalStorageEntity userStorageEntity) {
                    int visibility = View.GONE;
                    String userName;
                    if (userStorageEntity != null) {
                        visibility = View.VISIBLE;
                        userName = userStorageEntity.userName;
                        if (!TextUtils.isEmpty(userStorageEntity.baseUrl)) {
                            if (userStorageEntity.baseUrl.startsWith("http://")) {
                                userStorageEntity.baseUrl = userStorageEntity.baseUrl.substring("http://".length());
                            } else if (userStorageEntity.baseUrl.startsWith("https://")) {
                                userStorageEntity.baseUrl = userStorageEntity.baseUrl.substring("https://".length());
                            }
                        }
                        userNameTextView.setText(userName);
                        serverUrlTextView.setText(userStorageEntity.baseUrl);
                    }
                    userNameContainer.setVisibility(visibility);
                    serverUrlContainer.setVisibility(visibility);
                }
            });
        }
    }

    /**
     * A site is a top-level entry, one whose parent is the root storage id, that also has an
     * externalSite and the Buzzsaw source.
     */
    public final boolean isBuzzsawSite() {
        boolean isBuzzsaw = false;
        if (storageEntity != null && storageEntity.parent != null && storageEntity.parent.equals("A360_Android_root_storage_ID")) {
            if (storageEntity.externalSite != null && storageEntity.entitySource.equals(StorageEntity.EntitySource.Buzzsaw)) {
                isBuzzsaw = true;
            }
        }
        return isBuzzsaw;
    }

    public boolean isProject() {
        return storageEntity instanceof ProjectEntity;
    }

    @Override
    public Intent createIntent(boolean forceSync) {
        if (storageEntity instanceof FileEntity) {
            return StorageService.buildFileInfoIntent(getActivity(), ((FileEntity) storageEntity).id);
        }
        return null;
    }

    /**
     * Label of the entity the panel shows, for the listeners: its name, shortened if long.
     */
    public static String getBaseLabel(InfoPanelFragment fragment) {
        // Null when no entity is set.
        return fragment.storageEntity != null ? fragment.storageEntity.getLimitedLengthFileName() : null;
    }

    /**
     * Static bridges so that listener classes can start the offline chain on this fragment.
     */
    public static void requestDownloadUrlFor(InfoPanelFragment fragment, Context context, FileEntity fileEntity) {
        fragment.requestDownloadUrl(context, fileEntity);
    }

    public static void requestViewingUrlFor(InfoPanelFragment fragment, Context context, FileEntity fileEntity, String viewingUrn) {
        fragment.requestViewingUrl(context, fileEntity, viewingUrn);
    }

    /**
     * Each tick of the viewing-package polling: once the user has closed the progress dialog, the
     * polling stops.
     */
    public static void onDownloadTimerTick(InfoPanelFragment fragment) {
        // A progress dialog that was never created counts as closed, so the timer is cancelled
        // then as well; while the dialog shows, polling goes on.
        if (fragment.pollingTimer != null && (fragment.progressDialog == null || !fragment.progressDialog.isShowing())) {
            fragment.pollingTimer.cancel();
        }
    }

    /**
     * Only folders can allow folder invites; any other entity gives false.
     */
    public final boolean canInviteToFolder() {
        return storageEntity instanceof FolderEntity && ((FolderEntity) storageEntity).canInviteToFolder();
    }

    @Override
    public void onLoadStarted() {
        storageEntityFetched = true;
        if (getView() != null) {
            populateDetails(getView());
        }
    }

    @Override
    public void onEntityLoaded(Cursor data, BaseEntity entity) {
        setStorageEntity((StorageEntity) entity);
    }

    /**
     * Same root-parent test as isBuzzsawSite, but with the Nitrogen source.
     */
    public boolean isA360DriveRoot() {
        return storageEntity.parent != null &&
                storageEntity.parent.equals("A360_Android_root_storage_ID") &&
                storageEntity.entitySource.equals(StorageEntity.EntitySource.Nitrogen);
    }

    /**
     * A null entity is ignored, so the previous one stays shown.
     */
    public void setStorageEntity(StorageEntity storageEntity) {
        if (storageEntity != null) {
            this.storageEntity = storageEntity;
            if (getView() != null) {
                populateDetails(getView());
            }
        }
    }

    /**
     * Only the offline download whose id matches offlineDownloadId is handled. The file at
     * downloadPath is copied through a channel into tmp.gz under the offline folder for
     * viewingUrn, and the source is deleted. FileCopier then writes tmp.gz into that folder,
     * tmp.gz is deleted, the file is marked available offline, and the completed dialog is shown.
     */
    public final ProgressCallback downloadCallback = new ProgressCallback() {
        @Override
        public void onProgress(long downloadId) {
            if (offlineDownloadId != downloadId) {
                return;
            }

            final Context context = getContext();

            String sourcePath = downloadPath;
            String tmpPath = ViewUtils.getOfflineFile(context, viewingUrn) + File.separator + "tmp.gz";

            FileChannel src = null, dest = null;
            try {
                src = new FileInputStream(new File(sourcePath)).getChannel();
                dest = new FileOutputStream(new File(tmpPath)).getChannel();
                src.transferTo(0, src.size(), dest);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (src != null) {
                        src.close();
                    }
                    if (dest != null) {
                        dest.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs in the inner finally, so the downloaded source is deleted even when the
                    // copy or the close failed.
                    new File(sourcePath).delete();
                }
            }

            String destPath = ViewUtils.getOfflineFile(context, viewingUrn);
            FileCopier.copyFile(tmpPath, new File(destPath));
            new File(tmpPath).delete();

            // Mark the file as available offline
            FileEntity fileEntity = (FileEntity) storageEntity;
            fileEntity.setFileOfflineAvailability(getContext().getContentResolver(), true);

            showDownloadCompletedDialog(getContext());
        }


        @Override
        public void onError(int errorCode, String errorDescription) {
            showFailedDialog(getContext());
        }
    };

    /**
     * Ignores broadcasts after detach, any other action, and any other download id; only the
     * pending id leads to a status query.
     */
    public BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() == null ||
                    intent == null ||
                    !intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                return;
            }

            long refid = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (refid == pendingDownloadId) {
                queryDownloadStatus(pendingDownloadId);
            }
        }
    };

    /**
     * The dialog cannot be dismissed by back or by an outside tap, so Cancel is its only exit.
     * Cancel closes the dialogs, stops the viewing request, stops polling, removes the queued
     * download and resets offlineDownloadId to 0, so a late onProgress for the old id no longer
     * matches. It then shows the failed dialog.
     */
    public final void showDownloadProgressDialog(final Context context) {
        if (context != null && isAdded()) {
            progressDialog = new Dialog(context);
            progressDialog.setContentView(R.layout.offline_download_dialog);
            TextView dialogText = (TextView) progressDialog.findViewById(com.evrinex.bim360team.R.id.title);
            TextView dialogCancel = (TextView) progressDialog.findViewById(R.id.actionText);
            dialogText.setText(R.string.offline_file_download_progress);
            dialogCancel.setText(R.string.cancel);
            dialogCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelDialogs();
                    if (viewingIntent != null) {
                        AppHelper.stopExplicitService(context, viewingIntent);
                    }
                    if (pollingTimer != null) {
                        pollingTimer.cancel();
                    }
                    if (offlineDownloadId != 0) {
                        ((DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE)).remove(offlineDownloadId);
                        offlineDownloadId = 0;
                    }
                    showFailedDialog(context);
                }
            });

            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    //Dialog showing the download fail message
    public final void showFailedDialog(final Context context) {
        // Does nothing once detached; cancelDialogs first, so only one alert is up, and the alert
        // cannot be cancelled, so OK is the only way out.
        if (context != null && isAdded()) {
            cancelDialogs();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(getString(R.string.offline_file_download_failed));
            builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancelDialogs();
                }
            });
            builder.setCancelable(false);
            resultDialog = builder.create();
            resultDialog.show();
        }
    }

    //Dialog showing the download completed message
    public final void showDownloadCompletedDialog(Context context) {
        // Same rules as the failed dialog: detached calls are skipped, earlier dialogs are closed,
        // and only OK closes it.
        if (context != null && isAdded()) {
            cancelDialogs();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(getString(R.string.offline_file_download_completed));
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancelDialogs();
                }
            });
            builder.setCancelable(false);
            resultDialog = builder.create();
            resultDialog.show();
        }
    }

    /**
     * The references are kept, so afterwards progressDialog.isShowing() is false, and any step of
     * the offline chain still in flight stops at its check.
     */
    public final void cancelDialogs() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        if (resultDialog != null) {
            resultDialog.cancel();
        }
    }

    public final void queryDownloadStatus(long downloadID) {
        if (pendingDownloadId == 0) {
            return;
        }

        // get the download manager
        Map<String, Object> values = new HashMap<>();
        DownloadManager downloadManager = (DownloadManager) getActivity()
                .getSystemService(Context.DOWNLOAD_SERVICE);

        // get details of the file that is downloaded
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadID);

        // query the downloadManager for the particular file
        Cursor cursor = downloadManager.query(query);

        String uriString = null;
        int status = 0;
        if (cursor != null && cursor.moveToNext()) {
            // set download status
            status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            // set local uri
            uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            if (uriString != null && uriString.startsWith("file://")) {
                uriString = uriString.substring(7);
            }
        }

        AppUtils.closeCursor(cursor);

        values.put("download_status", status);
        values.put("local_uri", uriString);

        String path = (String) values.get("local_uri");
        int downloadStatus = (int) values.get("download_status");

        // On success the local path is stored for the file, and pendingDownloadId is cleared
        // before opening, so a later resume or broadcast does not open the file again.
        if (path != null && downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            // Updating database with local file path
            ContentValues updateValues = new ContentValues();
            updateValues.put("local_download_path", path);
            FileEntity fileEntity = (FileEntity) storageEntity;
            fileEntity.updateEntityInAsync(getActivity().getContentResolver(), updateValues);

            pendingDownloadId = 0;
            openFile(new File(path));
        }
    }

    /**
     * Shares the file through FileProvider with read permission and the guessed MIME type; if no
     * app can handle it, a toast is shown instead of starting an activity.
     */
    public void openFile(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        FileEntity fileEntity = (FileEntity) storageEntity;
        String mimeType = FileTypes.guessMimeType(fileEntity);
        intent.setDataAndType(FileProvider.getUriForFile(getActivity(), file), mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), R.string.info_panel_no_activity_found_to_open_file,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches the file manifest. On success with a sheets list, it stores the sheets, takes the
     * default sheet's viewing URN and goes on to requestViewingUrl, but only while the progress
     * dialog still shows. Any failure shows the failed dialog.
     */
    public final void requestDownloadUrl(final Context context, final FileEntity fileEntity) {
        Intent intent = DownloadFileService.createGetManifestIntent(context,
                fileEntity.id,
                fileEntity.externalSite,
                fileEntity.version_id,
                null,
                fileEntity.name,
                SessionManager.getInstance().getHub().id,
                fileEntity.modelType,
                fileEntity.getLastModified(),
                null,
                fileEntity.entitySource,
                fileEntity.actionsJson);

        AppHelper.sendWithCallback(context, intent, new ResultCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                if (bundle != null && bundle.containsKey("RESPONSE_FILE_SHEETS")) {
                    FileEntity.SheetsList sheetsList =
                            (FileEntity.SheetsList) bundle.getSerializable("RESPONSE_FILE_SHEETS");
                    if (sheetsList != null) {
                        fileEntity.setSheets(context.getContentResolver());
                        viewingUrn = fileEntity.sheetsList.getDefaultSheet().
                                vieweingServiceUrn;
                        if (progressDialog.isShowing()) {
                            requestViewingUrl(context, fileEntity, viewingUrn);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorDescription) {
                showFailedDialog(context);
            }
        });
    }

    /**
     * Builds the request from the viewablePackage action in the file's actionsJson and keeps the
     * intent so that Cancel can stop it; the response is handled only while the progress dialog
     * shows.
     */
    public final void requestViewingUrl(final Context context, final FileEntity fileEntity, final String viewingUrn){
        NovaActions actions = new NovaActions(fileEntity.actionsJson);
        this.viewingIntent = StorageService.buildViewablePackageIntent(context, actions.getActionByActionName(NovaActions.NovaActionsEnum.viewablePackage));
        AppHelper.sendWithCallback(context, viewingIntent, new ResultCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                if (progressDialog.isShowing()) {
                    ViewingPackageResponse response = (ViewingPackageResponse) bundle.getSerializable(StorageService.resultResponse);
                    handleViewingResponse(context, response, fileEntity, viewingUrn);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorDescription) {
                showFailedDialog(context);
            }
        });
    }

    /**
     * Status "Accepted", in any letter case, means the package is not ready yet: a
     * DownloadCountdownTimer of 5 s with 1 s ticks is started and nothing else happens. With a
     * signedUrl, the target becomes Offline/<viewingUrn>/tmp.gz under the app's external files
     * dir, and the cookies are joined into one header: ["a=1","b=2"] gives "a=1;b=2;". Any other
     * response shows the failed dialog.
     */
    public final void handleViewingResponse(final Context context, ViewingPackageResponse response, FileEntity fileEntity, String viewingUrn){

        if (response != null) {
            if (response.status != null && response.status.equalsIgnoreCase("Accepted")) {
                pollingTimer = new DownloadCountdownTimer(this, TimeUnit.SECONDS.toMillis(5), TimeUnit.SECONDS.toMillis(1), context, fileEntity, viewingUrn);
                pollingTimer.start();
                return;
            }
        }

        if (response != null && response.signedUrl != null) {
            downloadPath =
                    ViewUtils.getOrCreateDir(viewingUrn, ViewUtils.getOrCreateDir("Offline",
                            context.getExternalFilesDir(null)
                            .getAbsolutePath())) + File.separator
                            + "tmp.gz";

            StringBuilder headerBuilder = new StringBuilder();
            for (String cookie : response.getCookies()) {
                headerBuilder.append(cookie + ";");
            }

            // The download is queued only if the user has not cancelled, and its id is kept for
            // onProgress to match.
            if (progressDialog.isShowing()) {
                offlineDownloadId = DownloadHelper.enqueueOfflineDownload(context,
                        response.signedUrl,
                        downloadPath,
                        null,
                        headerBuilder.toString());
            }
        } else {
            showFailedDialog(context);
        }
    }

    /**
     * Download a file.
     * If size > 10mb and the connection type is 2, ask the user first.
     * Otherwise start download
     */
    public final void confirmAndDownload() {
        // The division by 1,048,576 rounds down, so 10,485,760 bytes gives 10 and skips the
        // prompt, while 11,534,336 bytes gives 11 and asks when the connection type is 2.
        int fileSize = storageEntity.sizeInBytes / (1024 * 1024);
        if (fileSize > 10 && NetworkExecutor.getConnectionType(getActivity()) == 2) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            String msg = getString(R.string.info_panel_downloading_file_size_too_big, String.valueOf(fileSize));
            alert.setMessage(msg);

            alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    startDownload();
                }
            });

            alert.setNegativeButton(R.string.no, null);
            alert.show();
        } else {
            startDownload();
        }
    }

    /**
     * Needs downloadMetaData; populateDetails sets a download listener only when it is present.
     * With a refresh action, a fresh URL is fetched first and a failure is reported only while a
     * network is available; without one, the stored URL is used and treated as not redirected.
     */
    public void startDownload() {

        //show toast message
        if (getActivity() != null && !openFileInView && NetworkExecutor.isNetworkAvailable(getActivity()) && getActivity() != null) {
            Toast.makeText(getActivity(), R.string.info_panel_downloading_file_download_process, Toast.LENGTH_LONG).show();
        }
        final FileEntity fileEntity = (FileEntity) storageEntity;
        NovaActions.NovaSingleAction refreshDownloadAction = fileEntity.downloadMetaData.getRefreshAction();

        if (refreshDownloadAction != null) {
            Intent refreshDownloadIntent = StorageService.buildRefreshDownloadIntent(getActivity(), fileEntity.id, refreshDownloadAction, fileEntity.externalSite);
            AppHelper.sendWithCallback(getActivity(), refreshDownloadIntent, new ResultCallback() {
                @Override
                public void onSuccess(Bundle bundle) {
                    if (getActivity() != null && bundle != null && bundle.containsKey(StorageService.bundleFileDownloadData)) {
                        DownloadFileData downloadFileData = (DownloadFileData) bundle.getSerializable(StorageService.bundleFileDownloadData);
                        String downloadUrl = bundle.getString(StorageService.resultFinalDownloadUrl);
                        Boolean downloadUrlIsRedirected = bundle.getBoolean(StorageService.resultIsRedirectedDownloadUrl);
                        startFileDownload(downloadFileData, downloadUrl, downloadUrlIsRedirected);
                    }
                }

                @Override
                public void onFailure(int code, String errorText) {
                    if (getActivity() != null && NetworkExecutor.isNetworkAvailable(getActivity())) {
                        Toast.makeText(getActivity(), R.string.info_panel_downloading_file_failed, Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            startFileDownload(fileEntity.downloadMetaData, fileEntity.downloadMetaData.url, false);
        }
    }

    /**
     * Stores the metadata on the entity. A redirected URL is enqueued without the metadata
     * headers. The id is kept only when the file should open afterwards, and an
     * IllegalStateException from enqueueing ends in a failure toast.
     */
    public final void startFileDownload(DownloadFileData downloadFileData, String downloadUrl,
                                        Boolean downloadUrlIsRedirected) {
        final FileEntity fileEntity = (FileEntity) storageEntity;
        fileEntity.downloadMetaData = downloadFileData;

        //Get mime type for file
        String mimeType;
        //Start downloading file
        long downloadID;
        try {
            mimeType = FileTypes.guessMimeType(fileEntity);
            downloadID = DownloadHelper.enqueueCachedDownload(getActivity(),
                    downloadUrl,
                    fileEntity.name,
                    mimeType,
                    downloadUrlIsRedirected ? null : fileEntity.downloadMetaData.getHeaders(),
                    openFileInView);
            // Assign pending download for the file being downloaded to open it after download.
            if (openFileInView) {
                pendingDownloadId = downloadID;
            }
        } catch (IllegalStateException io) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.info_panel_downloading_file_failed, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Subscribe
    public void onRequestPermissionsResult(SelectionBus.SelectionEvent selectionEvent) {
        int permissionVal = selectionEvent.selectionType;
        PermissionType permissionType = PermissionType.values()[permissionVal];
        switch (permissionType) {
            case PERMISSION_EXTERNAL_STORAGE:
                int[] resultCode = selectionEvent.selectedIndices;
                if (resultCode.length > 0 && resultCode[0] == PackageManager.PERMISSION_GRANTED) {
                    confirmAndDownload();
                } else {
                    String permissionDenied = getString(permissionType.stringResId);
                    SnackbarBus.BUS.post(new SnackbarBus.SnackbarEvent.SnackbarMessageEvent(
                            SnackbarBus.SnackbarEvent.SnackbarMessageEvent.Type.PermissionDenied,
                            permissionDenied, true, true));
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (storageEntity != null) {
            outState.putSerializable(SAVED_STORAGE_ENTITY, storageEntity);
        }
        outState.putBoolean(SHOULD_OPEN_FILE_IN_VIEW, openFileInView);
        outState.putBoolean(SAVED_STATE_RIGHT_DRAWER_SHOWING, rightDrawerShowing);
        outState.putSerializable(ARGS_NAVIGATION_TAB, navigationTab);
        outState.putSerializable(SAVED_STATE_STORAGE_ENTITY, storageEntity);
        outState.putSerializable(SAVED_STATE_STORAGE_ENTITY_FETCHED, storageEntityFetched);
        outState.putLong(SAVED_STATE_PENDING_DOWNLOAD_ID, pendingDownloadId);
    }
}
