/*
 * Grid fragment that lists one storage folder's children from StorageEntity rows, building the
 * query's selection, arguments and sort order from the folder id, the source type and preferences.
 * onCreateHook fixes the folder from arguments; onCreate restores paging and visibility flags from
 * saved state, and onResume restarts the loader when the hide-samples or show-drive preference
 * changed. The fragment is registered on HomeBus only between onResume and onPause. Service
 * results drive reloads: onSuccess reloads when the more-data flag flips, which changes the root
 * query, and onFailure either shows a permission dialog or reloads. At the root, the first
 * non-empty load deletes the "-678" parent's file rows and re-inserts the configured sample
 * designs.
 */
package app.storage.content;

import android.content.AsyncQueryHandler;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.view.View;

import app.analytics.AnalyticsTracker;
import app.base.EmptyStateFragment;
import app.download.analytics.Analytics;
import app.util.NetworkUtils;
import app.fileactions.AppActions;
import app.home.ui.HomeBus;
import app.home.ui.HomeFragment;
import app.home.ui.ProjectHomeFragment;
import app.main.listeners.FolderListener;
import app.storage.grid.StorageGridFragment;

import com.evrinex.bim360team.R;
import com.evrinex.sdk.controller.service.content.StorageService;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.SampleDesignEntity;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StorageNavigatorFragment extends StorageGridFragment<StorageEntity> {

    /**
     * Argument key for the folder whose children are listed; it is read in onCreateHook and as the
     * fallback in getParentFolderId.
     */
    public static final String ARG_PARENT_ID = "com.evrinex.a360.ui.base.fragments.storage.NavigatorFragment.ARG_PARENT_ID";

    /**
     * Only tested for presence in onResume, where a non-null value selects the third analytics
     * source.
     */
    public static final String ARG_ROOT_FOLDER_ID = "com.evrinex.a360.ui.base.fragments.storage.NavigatorFragment.ARG_ROOT_FOLDER_ID";

    public static final String ARGS_NAME = "com.evrinex.a360.ui.base.fragments.storage.NavigatorFragment.ARGS_NAME";

    /**
     * Holds a Serializable StorageEntity.EntitySource; onCreateHook casts it, so another stored
     * type throws ClassCastException.
     */
    public static final String ARGS_SOURCE_TYPE = "com.evrinex.a360.ui.base.fragments.storage.NavigatorFragment.ARGS_SOURCE_TYPE";

    public static final String ARGS_EXTERNAL_SITE = "com.evrinex.a360.ui.base.fragments.storage.NavigatorFragment.ARGS_EXTERNAL_SITE";

    /**
     * Read in onCreate with a false default; when true, createIntent stops asking for a
     * latest-only fetch until a service result clears forceRefresh.
     */
    private static final String ARGS_FORCE_REFRESH_AFTER_FOLDER_CREATION = "com.evrinex.a360.ui.base.fragments.storage.NavigatorFragment.ARGS_FORCE_REFRESH_AFTER_FOLDER_CREATION";

    /**
     * Keys for state written in onSaveInstanceState and restored in onCreate, each only if
     * present.
     */
    private static final String SAVED_INSTANCE_STATE_IS_MORE_DATA = "SAVED_INSTANCE_STATE_IS_MORE_DATA";

    private static final String SAVED_INSTANCE_STATE_SAMPLE_DESIGN_LOADED = "SAVED_INSTANCE_STATE_SAMPLE_DESIGN_LOADED";

    private static final String SAVED_INSTANCE_STATE_SAMPLE_DESIGN_VISIBILITY = "SAVED_INSTANCE_STATE_SAMPLE_DESIGN_VISIBILITY";

    private static final String SAVED_INSTANCE_STATE_A360_DRIVE_VISIBILITY = "SAVED_INSTANCE_STATE_A360_DRIVE_VISIBILITY";

    private static final String SAVED_INSTANCE_CURRENT_PARENT_ID = "SAVED_INSTANCE_CURRENT_PARENT_ID";

    private static final String SAVED_INSTANCE_CTA_SHOWN = "SAVED_INSTANCE_CTA_SHOWN";

    /**
     * The folder being queried; the root id "A360_Android_root_storage_ID" turns on sample-design
     * handling and disables create and upload.
     */
    public String parentFolderId;

    public String folderName;

    /**
     * Starts true, so the root query leaves out the sample-design parent until onSuccess reports
     * that no more data is pending.
     */
    public boolean hasMoreData = true;

    /**
     * Makes deleteSampleDesignFiles run once per fragment state; onResume resets it when the
     * hide-samples preference changes.
     */
    public boolean sampleDesignsLoaded = false;

    public StorageEntity.EntitySource entitySource;

    public String externalSite;

    public boolean forceRefresh;

    /**
     * Weak reference to the project home's current folder, read by onFailure; it stays null when
     * no home or presenter was found.
     */
    public WeakReference<FolderEntity> folderRef;

    /**
     * Last seen hide-samples and show-drive preference values, compared in onResume to detect
     * changes.
     */
    public boolean sampleDesignsHidden, a360DriveShown;

    /**
     * Set when the empty-state call-to-action event is tracked, so showNothing reports it once per
     * fragment state.
     */
    public boolean ctaShown;


    public interface NavigatorMarker {}

    @Override
    public void onCreateHook() {
        if (getArguments() != null) {
            parentFolderId = getArguments().getString(ARG_PARENT_ID);
            folderName = getArguments().getString(ARGS_NAME);
            entitySource = (StorageEntity.EntitySource) getArguments().getSerializable(ARGS_SOURCE_TYPE);
            externalSite = getArguments().getString(ARGS_EXTERNAL_SITE);
        } else {
            throw new IllegalArgumentException("You must access this fragment with 'newInstance' method");
        }
    }

    @Override
    public EmptyStateFragment.EmptyStateConfig buildEmptyState() {
        final boolean canCreateFolder = canCreateFolder();
        final boolean canUpload = canUpload();

        final int createFolderButtonText = canCreateFolder ? R.string.nodata_mydata_grid_empty_create_folder_here : 0;
        final View.OnClickListener createFolderListener = canCreateFolder ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackEmptyStateCtaClick(getActivity(), R.string.analytics_value_type_no_data, R.string.analytics_value_cta_action_create_folder);
                // parentFolderId and entitySource are read at click time, not when the config is
                // built.
                HomeBus.createFolder(parentFolderId, entitySource);
            }
        } : null;

        final int uploadButtonText = canUpload ? R.string.nodata_mydata_grid_empty_upload_here : 0;
        final View.OnClickListener uploadListener = canCreateFolder ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackEmptyStateCtaClick(getActivity(), R.string.analytics_value_type_no_data, R.string.analytics_value_cta_action_upload);
                AppActions.uploadFile(getActivity(), parentFolderId);
            }
        } : null;

        final int helpTextRes = canUpload ? R.string.uploads_no_uploads_how_do_i_upload : 0;
        final View.OnClickListener helpOnClickListener = canUpload ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackEmptyStateCtaClick(getActivity(), R.string.analytics_value_type_no_data, R.string.analytics_value_cta_action_how_to_upload);
                AppActions.openHowToUpload(getActivity(), R.string.analytics_value_source_no_data_cta, false);
            }
        } : null;

        final int helpIconRes = canUpload ? R.drawable.data_button_help : 0;

        EmptyStateFragment.EmptyStateConfig emptyStateConfig = super.buildEmptyState();
        if (emptyStateConfig == null) {
            emptyStateConfig = new EmptyStateFragment.EmptyStateConfig(getEmptyStateIconRes(), R.string.nodata_mydata_grid_empty, 0, uploadButtonText, uploadListener,
                    createFolderButtonText, createFolderListener, helpIconRes, helpTextRes, helpOnClickListener, supportsRefresh());
        }
        return emptyStateConfig;
    }

    /**
     * False for a null id, the root id or a Buzzsaw source; calling equals on the constant keeps a
     * null entitySource from throwing.
     */
    public final boolean canCreateFolder() {
        return parentFolderId != null && !parentFolderId.equals("A360_Android_root_storage_ID") && !StorageEntity.EntitySource.Buzzsaw.equals(entitySource);
    }

    /**
     * Applies the same three conditions as canCreateFolder.
     */
    public final boolean canUpload() {
        return parentFolderId != null && !parentFolderId.equals("A360_Android_root_storage_ID") && !StorageEntity.EntitySource.Buzzsaw.equals(entitySource);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        super.onLoadFinished(loader, cursor);
        if (cursor != null) {
            cursor.setNotificationUri(getActivity().getContentResolver(), getContentUri());
            if (!sampleDesignsLoaded && cursor.getCount() > 0 && isRootFolder()) {
                sampleDesignsLoaded = true;
                deleteSampleDesignFiles();
            }


        }
    }

    /**
     * Deletes FileEntity rows whose parent is "-678" in the background with token 1;
     * SampleDesignDeleteHandler then inserts the configured sample designs whatever the deleted
     * count. Nothing happens when config returns no list.
     */
    private void deleteSampleDesignFiles() {
        final List<SampleDesignEntity> sampleDesigns = config.getSampleDesigns();
        if (sampleDesigns != null) {
            AsyncQueryHandler asyncQueryHandler = new SampleDesignDeleteHandler(this, getActivity().getContentResolver(), sampleDesigns);
            asyncQueryHandler.startDelete(1, null, FileEntity.CONTENT_URI, "parent =?", new String[]{"-678"});
        }
    }

    /**
     * Opening is delegated to a parent StorageFragment, which shows a navigator for the folder's
     * id, root id, name, source and external site; under any other parent the request is dropped.
     */
    public final void notifyFolderOpened(FolderEntity folderEntity) {
        if (getParentFragment() instanceof StorageFragment) {
            ((StorageFragment) getParentFragment()).showNavigator(folderEntity.id, folderEntity.rootFolderId, folderEntity.name, true, folderEntity.entitySource, folderEntity.externalSite);
        }
    }

    @Override
    public void onFolderClick(FolderEntity folderEntity) {
        notifyFolderOpened(folderEntity);
    }

    @Override
    public void onResume() {
        super.onResume();

        // hidePrevious is reused: first it holds the old hide-samples value, then the old
        // show-drive value.
        boolean hidePrevious = sampleDesignsHidden;
        sampleDesignsHidden = settings.preferences.getBoolean(R.string.pref_hide_samples);

        boolean refresh = false;
        if (hidePrevious != sampleDesignsHidden) {
            // A changed hide-samples setting also re-arms the one-time sample-design refresh in
            // onLoadFinished.
            sampleDesignsLoaded = false;
            refresh = true;
        }
        hidePrevious = a360DriveShown;
        a360DriveShown = settings.preferences.getBoolean(R.string.pref_show_a360_drive);
        if (hidePrevious != a360DriveShown) {
            refresh = true;
        }
        // A single reload covers either or both preference changes.
        if (refresh) {
            reloadLoader();
        }

        // At most one screen event is sent, checked in this order: external site, Nitrogen source,
        // then a root-folder argument; if none applies, nothing is sent.
        if (externalSite != null) {
            Map<String, String> paramMap = new ArrayMap<>();
            paramMap.put(getString(R.string.analytics_key_scope), getString(R.string.analytics_value_scope_folder));
            paramMap.put(getString(R.string.analytics_key_source), getString(R.string.analytics_value_source_buzzsaw));
            Analytics.dispatchEvent(getActivity(), Analytics.Severity.DEBUG,
                    getString(R.string.analytics_event_name_screen_data), false, paramMap);
        } else if (StorageEntity.EntitySource.Nitrogen.equals(entitySource)) {
            Map<String, String> paramMap = new ArrayMap<>();
            paramMap.put(getString(R.string.analytics_key_scope), getString(R.string.analytics_value_scope_folder));
            paramMap.put(getString(R.string.analytics_key_source), getString(R.string.analytics_value_source_a360_drive));
            Analytics.dispatchEvent(getActivity(), Analytics.Severity.DEBUG,
                    getString(R.string.analytics_event_name_screen_data), false, paramMap);
        }
        else if (getArguments().getString(ARG_ROOT_FOLDER_ID) != null) {
            Map<String, String> paramMap = new ArrayMap<>();
            paramMap.put(getString(R.string.analytics_key_scope), getString(R.string.analytics_value_scope_folder));
            paramMap.put(getString(R.string.analytics_key_source), getString(R.string.analytics_value_source_a360));
            Analytics.dispatchEvent(getActivity(), Analytics.Severity.DEBUG,
                    getString(R.string.analytics_event_name_screen_data), false, paramMap);

        }

        // The fragment registers before posting; onPause unregisters and posts nulls, so listeners
        // see this folder only while it is resumed.
        HomeBus.bus.register(this);
        HomeBus.bus.post(
                new HomeBus.BusEvent.StorageDisplayedEvent(HomeBus.BusEvent.StorageDisplayedEvent.StorageDisplayedAction.NotifyStorageScreenDisplayed,
                        parentFolderId, entitySource));

        // The activity is marked busy whenever this is not the root folder.
        if (getActivity() != null && getActivity() instanceof FolderListener) {
            ((FolderListener) getActivity()).setBusy(!isRootFolder());
        }
    }

    /**
     * Events arrive only between onResume's register and onPause's unregister; only
     * NavigateToStorageScreen opens the event's folder.
     */
    @Subscribe public void onNavigateToNewlyCreatedFolder(HomeBus.BusEvent.NavigationEvent event) {
        switch (event.type) {
            case NavigateToStorageScreen:
                notifyFolderOpened(event.folder);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        HomeBus.bus.unregister(this);
        HomeBus.bus.post(
                new HomeBus.BusEvent.StorageDisplayedEvent(HomeBus.BusEvent.StorageDisplayedEvent.StorageDisplayedAction.NotifyStorageScreenDisplayed,
                        null, null));

    }

    public boolean isRootFolder() {
        // Calling equals on the constant makes a null id count as not root.
        return "A360_Android_root_storage_ID".equals(parentFolderId);
    }

    /**
     * Falls back to the argument while the field is still null, and returns null when neither the
     * field nor the argument is set.
     */
    public String getParentFolderId() {
        if (parentFolderId != null) {
            return parentFolderId;
        }

        Bundle args = getArguments();
        return args != null ? args.getString(ARG_PARENT_ID) : null;
    }

    @Override
    public String getTitle() {
        return folderName;
    }

    public StorageEntity.EntitySource getEntitySource() {
        return entitySource;
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        state.putBoolean(SAVED_INSTANCE_STATE_SAMPLE_DESIGN_LOADED, sampleDesignsLoaded);
        state.putBoolean(SAVED_INSTANCE_STATE_IS_MORE_DATA, hasMoreData);
        state.putBoolean(SAVED_INSTANCE_STATE_SAMPLE_DESIGN_VISIBILITY, sampleDesignsHidden);
        state.putBoolean(SAVED_INSTANCE_STATE_A360_DRIVE_VISIBILITY, a360DriveShown);
        state.putString(SAVED_INSTANCE_CURRENT_PARENT_ID, parentFolderId);
        state.putBoolean(SAVED_INSTANCE_CTA_SHOWN, ctaShown);
        super.onSaveInstanceState(state);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getParentFolderId() == null) {
            // without a parent folder id, start the loader with no-op callbacks
            getLoaderManager().initLoader(com.evrinex.bim360team.R.id.loader_main, null, new NavigatorLoaderCallbacks(this));
        }

        // getView() is dereferenced, so the view must already exist by this point.
        getView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        forceRefresh = getArguments().getBoolean(ARGS_FORCE_REFRESH_AFTER_FOLDER_CREATION, false);
        FolderPresenterHost home = null;
        // Takes the first HomeFragment in the activity's list and casts it to FolderPresenterHost;
        // a HomeFragment that does not implement it throws ClassCastException.
        for (Fragment fragment :
                getActivity().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                home = (FolderPresenterHost) fragment;
                break;
            }

        }
        // Without a home or presenter, folderRef stays null and onFailure never shows the
        // permission dialog.
        if (home != null && home.getFolderPresenter() != null) {
            ProjectHomeFragment f = home.getFolderPresenter();
            folderRef = new WeakReference<>(f.folder);
        }

        // A fresh start reads both preferences; a restore keeps the field defaults for any key
        // that is missing.
        if (savedInstanceState == null) {
            sampleDesignsHidden = settings.preferences.getBoolean(R.string.pref_hide_samples);
            a360DriveShown = settings.preferences.getBoolean(R.string.pref_show_a360_drive);
        } else {
            if (savedInstanceState.containsKey(SAVED_INSTANCE_STATE_IS_MORE_DATA)) {
                hasMoreData = savedInstanceState.getBoolean(SAVED_INSTANCE_STATE_IS_MORE_DATA);
            }
            if (savedInstanceState.containsKey(SAVED_INSTANCE_STATE_SAMPLE_DESIGN_LOADED)) {
                sampleDesignsLoaded = savedInstanceState.getBoolean(SAVED_INSTANCE_STATE_SAMPLE_DESIGN_LOADED);
            }
            if (savedInstanceState.containsKey(SAVED_INSTANCE_STATE_SAMPLE_DESIGN_VISIBILITY)) {
                sampleDesignsHidden = savedInstanceState.getBoolean(SAVED_INSTANCE_STATE_SAMPLE_DESIGN_VISIBILITY);
            }
            if (savedInstanceState.containsKey(SAVED_INSTANCE_STATE_A360_DRIVE_VISIBILITY)) {
                a360DriveShown = savedInstanceState.getBoolean(SAVED_INSTANCE_STATE_A360_DRIVE_VISIBILITY);
            }
            if (savedInstanceState.containsKey(SAVED_INSTANCE_CURRENT_PARENT_ID)) {
                parentFolderId = savedInstanceState.getString(SAVED_INSTANCE_CURRENT_PARENT_ID);
            }
            if (savedInstanceState.containsKey(SAVED_INSTANCE_CTA_SHOWN)) {
                ctaShown = savedInstanceState.getBoolean(SAVED_INSTANCE_CTA_SHOWN);
            }


        }

    }

    @Override
    public Intent createIntent(boolean latest) {
        boolean isSourceVisible = config.preferences.getBoolean(R.string.display_show_a360_drive_toggle);
        if (latest) {
            latest = !((NavigationHost) getActivity()).isAtRoot() && !forceRefresh;
        }
        return StorageService.buildFolderIntent(getActivity(), parentFolderId, externalSite, isSourceVisible, latest);
    }

    @Override
    public String[] getSelectionArgs() {
        List<String> args = new ArrayList<>();
        args.add(parentFolderId);
        if (isRootFolder() && config.preferences.getBoolean(R.string.sample_designs_enabled)
                && !config.preferences.getBoolean(R.string.pref_hide_samples)) {
            if (!hasMoreData) {
                args.add("-678");
            }
        } else {
            args.add(String.valueOf(lastRefreshTime));
        }
        if (isA360DriveExcluded()) {
            args.add(String.valueOf(StorageEntity.EntitySource.Nitrogen.getCode()));
        }
        return args.toArray(new String[args.size()]);
    }

    @Override
    public void onFailure(int requestCode, String errorMessage) {
        super.onFailure(requestCode, errorMessage);
        boolean showPopup = false;
        if (folderRef != null) {
            FolderEntity parentfolderEntity = folderRef.get();
            if (parentfolderEntity != null && parentfolderEntity.isFolderLevelProject() && requestCode == 202) {
                showPopup = true;
            }
        }
        if (showPopup) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            String message = getContext().getResources().getString(R.string.error_fl_permission_denied, folderRef.get().name);
            builder.setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((NavigationHost) getActivity()).setNavigationEnabled(true);
                }
            });
            builder.setCancelable(false);
            builder.show();
        } else {
            reloadLoader();
        }
        // Either way, the force-refresh request is consumed.
        forceRefresh = false;
    }

    @Override
    public void onSuccess(Bundle resultData) {
        super.onSuccess(resultData);
        boolean isMoreData = resultData.getBoolean("com.evrinex.sdk.controller.service.BaseContentService.RESULT_MORE_DATA", true);
        if (isMoreData != hasMoreData) {
            hasMoreData = isMoreData;
            reloadLoader();
        }
        forceRefresh = false;
    }

    @Override
    public void showNothing() {
        super.showNothing();
        // report the empty-state call to action only once
        if (!ctaShown && NetworkUtils.isConnected(getActivity()) && (canCreateFolder() || canUpload())) {
            AnalyticsTracker.trackEmptyStateCtaAppear(getActivity(), R.string.analytics_value_type_no_data);
            ctaShown = true;
        }
    }

    /**
     * Restarts the main loader with this fragment as the callbacks, replacing the no-op callbacks
     * from onActivityCreated; it is skipped when detached or when no folder id is known.
     */
    public final void reloadLoader() {
        if (getActivity() != null && getParentFolderId() != null) {
            getLoaderManager().restartLoader(com.evrinex.bim360team.R.id.loader_main, null, this);
        }
    }

    /**
     * Drive items are excluded unless both the display toggle (default false) and the user
     * preference are on.
     */
    public final boolean isA360DriveExcluded() {
        return !config.preferences.getBoolean(R.string.display_show_a360_drive_toggle, false)
                || !config.preferences.getBoolean(R.string.pref_show_a360_drive);
    }

    @Override
    public String getSelection() {
        StringBuilder selection = new StringBuilder();
        boolean isSampleDesignsVisible = isRootFolder() && config.preferences.getBoolean(R.string.sample_designs_enabled)
                && !config.preferences.getBoolean(R.string.pref_hide_samples);

        // sample designs are included once no more data is pending
        if (isSampleDesignsVisible) {
            if (!hasMoreData) {
                selection.append('(').append("parent =? ").append(" OR ").append("parent").append(" =? ) ");
            } else {
                selection.append("parent =? ");
            }
        } else {
            // When sample designs don't show, only rows updated at or after lastRefreshTime are
            // listed.
            selection.append("parent =? ").append(" AND last_update >= ? ");
        }
        if (isA360DriveExcluded()) {
            selection.append(" AND entity_source != ? ");
        }
        return selection.toString();
    }

    @Override
    public Uri getContentUri() {
        return StorageEntity.CONTENT_URI;
    }

    @Override
    public String getSortOrder() {
        if (StorageEntity.EntitySource.Nitrogen.equals(entitySource)) {
            new StringBuilder("equal ").append(getParentFolderId()).toString();
            return null;
        } else {
            StringBuilder builder = new StringBuilder()
                    .append("entity_source=").append(StorageEntity.EntitySource.Nitrogen.getCode()).append(" DESC, ")
                    .append("entity_source=").append(StorageEntity.EntitySource.Buzzsaw.getCode()).append(" DESC, ")
                    .append("type=").append(-1).append(" DESC, ")
                    .append("type=").append(2).append(" OR ").append("type=")
                    .append(0).append(" DESC, ").append("name").append(" COLLATE NOCASE ASC ,")
                    .append("parent=").append("-678").append(" DESC");
            return builder.toString();
        }
    }
}
