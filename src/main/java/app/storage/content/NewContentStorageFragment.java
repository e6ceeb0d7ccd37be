/*
 * A folder picker that lists the children of one parent folder within one hub as a single-column
 * list, limited to rows of type 0, 1 and 2 and further filtered by settings. newInstance packs the
 * parent id, title, button text, hub, folder and external site into arguments. onCreateHook reads
 * the parent id, and onCreate and onResume read the hub and the folder. The host activity receives
 * folder selections, folder actions, new-folder requests and hub changes through the two nested
 * interfaces bound in onAttach. When hub changes are enabled, HubQueryHandler fills a hub spinner.
 * Every folder opened through onFolderClick is first checked against a suspended hub.
 */
package app.storage.content;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.analytics.AnalyticsTracker;
import app.home.ui.HomeBus;
import app.mobile.client.ui.screens.newcontent.HubListAdapter;
import app.prefs.Config;
import app.prefs.util.config.NetworkExecutor;
import app.storage.browser.FolderListPlaceholderCell;
import app.storage.browser.ReadOnlyFileListCell;
import app.storage.browser.StorageCell;
import app.storage.grid.StorageGridFragment;
import app.ui.list.ViewTypeRegistry;
import app.ui.list.adapter.BaseCursorAdapter;
import app.ui.list.adapter.MappedCursorAdapter;
import app.ui.list.binding.ItemDefinition;
import com.evrinex.a360.ui.activities.Login.BuzzsawLoginActivity;
import com.evrinex.bim360team.R;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.controller.ExternalStorage.ExternalStorageHelper;
import com.evrinex.sdk.controller.service.content.StorageService;
import com.evrinex.sdk.model.entities.ExternalStorageEntity;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.HubEntity;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.squareup.otto.Subscribe;

public class NewContentStorageFragment
        extends StorageGridFragment {

    private static final String ARG_PARENT_ID = "com.evrinex.a360.ui.fragments.storage.NewContentStorageFragment.ARG_PARENT_ID";
    private static final String ARGS_NAME = "com.evrinex.a360.ui.fragments.storage.NewContentStorageFragment.ARGS_NAME";
    private static final String ARGS_BUTTON_TEXT = "com.evrinex.a360.ui.fragments.storage.NewContentStorageFragment.ARGS_BUTTON_TEXT";
    private static final String ARG_HUB_ENTITY = "com.evrinex.a360.ui.fragments.storage.NewContentStorageFragment.ARG_HUB_ENTITY";
    private static final String ARG_ENABLE_HUB_CHANGES = "com.evrinex.a360.ui.fragments.storage.NewContentStorageFragment.ARG_ENABLE_HUB_CHANGES";
    private static final String ARG_FOLDER_ENTITY = "com.evrinex.a360.ui.fragments.storage.NewContentStorageFragment.ARG_FOLDER_ENTITY";
    /**
     * SAVED_INSTANCE_CTA_SHOWN keys the saved instance state, not the arguments.
     */
    private static final String ARGS_EXTERNAL_SITE = "ARGS_EXTERNAL_SITE";
    private static final String SAVED_INSTANCE_CTA_SHOWN = "SAVED_INSTANCE_CTA_SHOWN";

    /**
     * Bound to the host activity in onAttach; onResume calls it without a null check, so the host
     * must implement the interface.
     */
    public ContentStorageCallbacks callbacks;
    public HubSelectListener hubListener;

    /**
     * The resource id passed to onFolderSelected; onResume reads it from ARGS_BUTTON_TEXT.
     */
    public int buttonTextRes;
    /**
     * The parent whose children are listed. The value "A360_Android_root_storage_ID" marks the
     * root, and an id starting with "ni_" turns off the custom sort order.
     */
    public String parentId;

    /**
     * These views are looked up in the activity's layout in onViewCreated, and any of them is null
     * if that layout lacks it.
     */
    public Spinner hubSpinner;
    public View hubContainer;
    public HubListAdapter hubAdapter;
    public View createFolderButton;
    public boolean hubChangesEnabled;
    public HubEntity hubEntity;
    public FolderEntity folderEntity;

    /**
     * Starts true so the spinner's first selection event is skipped; HubQueryHandler sets it again
     * before it selects the current hub.
     */
    public boolean ignoreNextSelection = true;
    /**
     * Records whether the empty-state CTA appearance has been tracked. It is kept in saved state,
     * so a restored fragment does not track it again.
     */
    public boolean ctaShown;

    public NewContentStorageFragment() {
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            // the host activity must also handle the storage cell callbacks
            StorageCell.Callbacks cellCallbacks = (StorageCell.Callbacks)activity;
            callbacks = (ContentStorageCallbacks)activity;
            hubListener = (HubSelectListener)activity;
        } catch (final IllegalArgumentException e) {
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The hub is taken only when the argument is present and non-null.
        if (getArguments() != null && getArguments().containsKey(ARG_HUB_ENTITY) &&
            getArguments().getSerializable(ARG_HUB_ENTITY) != null) {
            hubEntity = (HubEntity) getArguments().getSerializable(ARG_HUB_ENTITY);
        }
        // Restores whether the CTA appearance has already been tracked.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(SAVED_INSTANCE_CTA_SHOWN)) {
                ctaShown = savedInstanceState.getBoolean(SAVED_INSTANCE_CTA_SHOWN);
            }
        }
    }

    /**
     * Static, so the create-folder button and the empty-state CTA share it. It asks the bus to
     * create a folder under parentId, using the current folder's hub and entity source, and does
     * nothing without an activity or a folder entity.
     */
    public static void createFolder(final NewContentStorageFragment frag){
        if (frag.getActivity() != null && frag.folderEntity != null) {
            HomeBus.createFolderInParent(frag.folderEntity.hubId, frag.parentId,frag.folderEntity.entitySource);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bus events arrive only between onResume and onPause, because onPause unregisters.
        HomeBus.bus.register(this);
        // The arguments are re-read on every resume, so hubEntity and folderEntity go back to the
        // values passed to newInstance.
        if (getArguments().containsKey(ARGS_NAME)) {
            getActivity().setTitle(getArguments().getString(ARGS_NAME));
        }

        if (getArguments().containsKey(ARGS_BUTTON_TEXT)) {
            buttonTextRes = getArguments().getInt(ARGS_BUTTON_TEXT);
        }

        if (getArguments().containsKey(ARG_HUB_ENTITY)) {
            hubEntity = (HubEntity) getArguments().getSerializable(ARG_HUB_ENTITY);
        }


        if (getArguments().containsKey(ARG_FOLDER_ENTITY)) {
            folderEntity = (FolderEntity) getArguments().getSerializable(ARG_FOLDER_ENTITY);
        }

        // Tells the host the shown folder and the button text id each time the fragment resumes.
        callbacks.onFolderSelected(buttonTextRes, folderEntity);

        // Runs again because folderEntity may have just been replaced.
        updateViewVisibility();
    }

    /**
     * The create-folder button shows only inside a non-root folder for which isBuzzsaw() is false,
     * and the hub picker shows only at the root when hub changes are enabled. For example, at the
     * root with hubChangesEnabled true, the button is GONE and the hub container is VISIBLE. Null
     * views are skipped.
     */
    public final void updateViewVisibility() {
        final boolean isRoot = "A360_Android_root_storage_ID".equals(parentId);
        if (createFolderButton != null) {
            createFolderButton.setVisibility(folderEntity != null &&
                                     !isRoot &&
                                     !folderEntity.isBuzzsaw()
                                     ? View.VISIBLE
                                     : View.GONE);
        }
        if (hubContainer != null) {
            hubContainer.setVisibility(isRoot && hubChangesEnabled
                                       ? View.VISIBLE
                                       : View.GONE);
        }
    }

    @Override
    public void onPause() {
        HomeBus.bus.unregister(this);
        super.onPause();
    }

    // region BUS EVENT

    @Subscribe
    public void onFolderCreated(final HomeBus.BusEvent.NavigationEvent event) {
        // Only navigation events whose type has ordinal 1 open a folder; all other events are
        // ignored.
        if (event.type.ordinal() == 1) {
            onFolderClick(event.folder);
        }
    }

    // endregion

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // Turns the grid into a gap-free single-column list and turns off pull-to-refresh.
        storageGridView.setVerticalSpacing(0);
        storageGridView.setPadding(0,0,0,0);
        storageGridView.setNumColumns(1);
        swipeRefresh.setEnabled(false);
        // Read here, before updateViewVisibility and the hub query, since both of them depend on
        // it.
        hubChangesEnabled = getArguments().getBoolean(ARG_ENABLE_HUB_CHANGES);

        if(getActivity() != null){
            // These views are found in the activity, outside the fragment's own layout.
            hubSpinner = (Spinner)getActivity().findViewById(R.id.change_hub_spinner);
            hubContainer = getActivity().findViewById(R.id.change_hub_container);
            createFolderButton = getActivity().findViewById(R.id.create_new_folder);
            if(createFolderButton != null){
                createFolderButton.setOnClickListener(new CreateFolderClickListener(this));
            }
            updateViewVisibility();
        }

        if (hubChangesEnabled) {
            HubQueryHandler asyncQueryHandler = new HubQueryHandler(this, getActivity().getContentResolver());
            // Queries every hub with no filter or order. HubQueryHandler ignores the token and the
            // cookie.
            asyncQueryHandler.startQuery(-1, null,
                                         HubEntity.CONTENT_URI,
                                         null,// projection
                                         null, // selection
                                         null,// selectionArgs
                                         null // orderBy
            );
        }

        // Shows the suspension toast as soon as the view exists. hubEntity must be non-null here
        // because checkHubSuspended reads it.
        checkHubSuspended();
    }

    /**
     * The only way to build this fragment properly, since onCreateHook throws when there are no
     * arguments. A null hub or folder is stored as a null serializable.
     */
    public static NewContentStorageFragment newInstance(String parentId, String name, int campaignsStorageButton, HubEntity hubEntity, boolean showHubFilter, FolderEntity mFolderEntity, String externalSiteName) {
        final NewContentStorageFragment fragment = new NewContentStorageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARENT_ID, parentId);
        args.putString(ARGS_NAME, name);
        args.putInt(ARGS_BUTTON_TEXT, campaignsStorageButton);
        args.putSerializable(ARG_HUB_ENTITY, hubEntity);
        args.putBoolean(ARG_ENABLE_HUB_CHANGES, showHubFilter);
        args.putSerializable(ARG_FOLDER_ENTITY, mFolderEntity);
        args.putString(ARGS_EXTERNAL_SITE, externalSiteName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Intent createIntent(boolean inBackground) {
        // The external site is null when the argument is absent; the intent also carries the hub
        // id, so hubEntity must be non-null.
        String externalSite = getArguments().containsKey(ARGS_EXTERNAL_SITE) ? getArguments().getString(ARGS_EXTERNAL_SITE)
                : null;
        boolean showA360DriveToggle = Config.getSettings().isEnabled(R.string.display_show_a360_drive_toggle);
        String hubId = hubEntity.id;
        Intent intent = StorageService.buildFolderIntent(getActivity(), parentId, externalSite, showA360DriveToggle, false);
        intent.putExtra(StorageService.intentHubId, hubId);
        return intent;
    }

    @Override
    public BaseCursorAdapter createHelper() {
        return new MappedCursorAdapter(getActivity(), new ViewTypeRegistry() {
            @Override
            public Map<Integer, ItemDefinition> getViewTypes() {
                // keyed by the value of the "type" column
                HashMap<Integer, ItemDefinition> viewTypes = new HashMap<>();
                // Type 1 rows get a read-only file cell, and types 0 and 2 share the folder cell.
                // These are the same three types that getSelectionArgs binds, so every loaded row
                // has a cell.
                viewTypes.put(1, new ReadOnlyFileListCell(NewContentStorageFragment.this));
                viewTypes.put(0, new FolderListPlaceholderCell(NewContentStorageFragment.this));
                viewTypes.put(2, new FolderListPlaceholderCell(NewContentStorageFragment.this));
                return viewTypes;
            }
        },"type");
    }

    public final boolean isA360DriveHidden() {
        // Hidden when the toggle display setting is off (it defaults to false) or the drive
        // preference is off. getSelection and getSelectionArgs both call it, so the number of
        // placeholders and the number of arguments stay equal.
        return !Config.getSettings().getBoolean(R.string.display_show_a360_drive_toggle, false) ||
               !Config.getSettings().isEnabled(R.string.pref_show_a360_drive);
    }

    @Override
    public String getSelection() {

        // getSelectionArgs fills the placeholders in order: the parent, the three types, and then
        // the optional entity source. For example, with upload off and the drive hidden, the
        // clause ends "AND external_site IS NULL AND entity_source != ?" and takes five arguments.
        String selection = "parent = ? " + " AND type IN (?, ?, ?) ";
        if(!Config.getSettings().getBoolean(R.string.is_upload_to_buzzsaw_enabled,false)){
            // This filter adds no placeholder, so it does not change the argument count.
            selection += " AND external_site IS NULL ";
        }
        if(isA360DriveHidden()){
            selection += " AND entity_source != ? ";
        }
        return selection;
    }

    @Override
    public String[] getSelectionArgs() {
        List<String> args = new ArrayList<>();
        args.add(parentId);
        args.add(String.valueOf(2));
        args.add(String.valueOf(0));
        args.add(String.valueOf(1));
        // Binds the code of EntitySource.Nitrogen to the trailing "entity_source != ?".
        if(isA360DriveHidden()){
            args.add(String.valueOf(StorageEntity.EntitySource.Nitrogen.getCode()));
        }
        return args.toArray(new String[args.size()]);
    }

    @Override
    public String getSortOrder() {
        // Stays null for parents whose id starts with "ni_", which leaves the order to the
        // provider.
        String sortOrder = null;
        if(!parentId.startsWith("ni_")){   // Nitrogen entries first, then Buzzsaw, then folders, then by name

            // Each equality gives 1 for matching rows and 0 otherwise, so DESC puts matches first.
            // Names sort ignoring case.
            sortOrder = "entity_source=" + StorageEntity.EntitySource.Nitrogen.ordinal() + " DESC, " +
                        "entity_source" + "=" + StorageEntity.EntitySource.Buzzsaw.getCode() + " DESC, " +
                        "type" + "=" + 0 + " DESC , " +
                        "name" + " COLLATE NOCASE ASC ";
        }
        return sortOrder;
    }

    @Override
    public Uri getContentUri() {
        // The hub id goes into the query string, for example "?hub_id=h1" for hub "h1"; hubEntity
        // must be non-null.
        return Uri.parse(StorageEntity.CONTENT_URI.toString() + "?hub_id=" + hubEntity.id);
    }

    @Override
    public void onCreateHook() {
        // parentId must be set before the queries are built, since the selection, the sort order
        // and the intent all read it.
        if(getArguments() == null){
            throw new IllegalArgumentException("You must access this fragment with 'newInstance' method");
        }
        parentId = getArguments().getString(ARG_PARENT_ID);

    }

    public AdapterView.OnItemSelectedListener hubSelectedListener
            = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Consumes exactly one event each time the flag is set, which covers the initial and
            // the programmatic selection.
            if (ignoreNextSelection) {
                ignoreNextSelection = false;
                return;
            }

            // Spinner items are cursor rows, so the chosen row is turned into a new hubEntity and
            // the host is told.
            final Cursor cursor = (Cursor)hubSpinner.getItemAtPosition(position);
            hubEntity = BaseEntity.createFromCursor(HubEntity.class, cursor);
            hubListener.onHubSelected(hubEntity);
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    @Override
    public EmptyStateConfig buildEmptyState() {
        // The fragment builds its own config only when the superclass returns none.
        EmptyStateConfig config = super.buildEmptyState();
        if(config == null){
            int ctaTextResId = 0;
            int titleTextResId = R.string.nodata_mydata_no_folders;
            View.OnClickListener ctaListener = null;
            if (folderEntity != null &&
                folderEntity.entitySource != null) {
                // Folders whose entity source has ordinal 0 or 1 get a create-folder CTA. Other
                // folders, or a missing folder, show only the no-folders title.
                int ordinal = folderEntity.entitySource.ordinal();
                if (ordinal == 0 || ordinal == 1) {
                    ctaTextResId = R.string.nodata_mydata_grid_empty_create_folder_here;
                    ctaListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AnalyticsTracker.trackEmptyStateCtaClick(getActivity(), R.string.analytics_value_type_no_data, R.string.analytics_value_cta_action_create_folder);
                            NewContentStorageFragment.createFolder(NewContentStorageFragment.this);
                        }
                    };
                }
            }

            // The second action, labelled with R.string.upload, asks the host for a new folder.
            config = new EmptyStateConfig(
                    getEmptyStateIconRes(),
                    titleTextResId,
                    0,
                    ctaTextResId,
                    ctaListener,
                    R.string.upload,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callbacks.onNewFolderRequested();
                        }
                    },
                    supportsRefresh());
        }

        return config;
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
        // The loader's data must be a Cursor, because it is cast before being passed up.
        super.onLoadFinished(loader, (Cursor)data);
    }

    @Override
    public void onFolderClick(FolderEntity folder) {
        // Stops after the suspension toast, so a suspended hub opens nothing.
        if(checkHubSuspended()){
            return;
        }

        // If the folder needs a forced login, the login screen opens with that site and user name
        // instead of the folder.
        ExternalStorageEntity externalStorageEntity = ExternalStorageHelper.isForceLoginBuzzsawNeeded(folder, getActivity().getContentResolver());
        if(externalStorageEntity != null){
            Intent intent = BuzzsawLoginActivity.createIntent(getActivity(), getString(R.string.buzzsaw_site_requires_login), false, externalStorageEntity.siteName, externalStorageEntity.userName);
            startActivity(intent);
        }else{
            // Otherwise the host gets the folder, with R.string.upload as its action button.
            callbacks.onFolderActionRequested(folder.id,folder.name, R.string.upload, folder);
        }
    }

    /**
     * Checks if the hub has been suspended. If the hub is suspended, a warning is displayed to the
     * user and the action should stop.
     *
     * @return if hub is suspended
     */
    public final boolean checkHubSuspended() {
        if (HubEntity.HubEntitlementStatus.Suspended.equals(hubEntity.entitlementStatus)) {
            // The message is formatted with the hub's name.
            Toast.makeText(getActivity(),
                           String.format(getActivity().getResources().getString(
                                   R.string.error_monetization_hub_suspended_subscription), hubEntity.name),
                           Toast.LENGTH_LONG).show();

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Saves the CTA flag so it survives recreation.
        outState.putBoolean(SAVED_INSTANCE_CTA_SHOWN, ctaShown);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void showNothing() {
        super.showNothing();
        // Tracks the CTA appearance at most once per fragment, including after restore, and only
        // with network. An empty list shown while offline leaves ctaShown false, so a later empty
        // list can still track it.
        if (!ctaShown &&
            NetworkExecutor.isNetworkAvailable(getActivity())){
            AnalyticsTracker.trackEmptyStateCtaAppear(getActivity(), R.string.analytics_value_type_no_data);
            ctaShown = true;
        }
    }

    /**
     * Host callbacks: onFolderSelected is called on every resume, onFolderActionRequested on a
     * folder click, and onNewFolderRequested from the empty state's second action.
     */
    public interface ContentStorageCallbacks {
        void onFolderSelected(int actionId, FolderEntity folder);
        void onFolderActionRequested(String folderId, String folderName, int actionButtonResId, FolderEntity folderEntity);
        void onNewFolderRequested();
    }

    /**
     * Called for spinner picks other than the skipped programmatic ones.
     */
    public interface HubSelectListener {
        void onHubSelected(HubEntity hub);
    }

}
