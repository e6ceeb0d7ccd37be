/*
 * Builds the signed-in home screen and switches pages in its content area. onCreate wires up the
 * drawer and a floating action button for each NewContentType, adds the hub list once, and
 * restores or picks a page. It then asks HubService to refresh the hubs. After that it either
 * waits behind a progress dialog for services still pending from sign-in, or handles the launch
 * intent right away. handleLaunchIntent routes a folder id, file, hub or public link. showPage
 * swaps the page fragment, which is a framework fragment for Settings and a support fragment
 * otherwise. While resumed, the activity listens on HomeBus for storage, info-panel and
 * create-folder events.
 */
package com.evrinex.a360.ui.activities.main;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;

import com.evrinex.a360.ui.components.drawer.A360DrawerLayout;
import com.evrinex.bim360team.R;
import com.evrinex.sdk.controller.service.content.StorageService;
import com.evrinex.sdk.controller.service.users.HubService;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.HubEntity;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.evrinex.sdk.model.launch.FileLaunchData;
import com.evrinex.sdk.model.launch.HubLaunchData;
import com.evrinex.sdk.model.launch.LaunchData;
import com.evrinex.sdk.model.launch.PublicLinkLaunchData;
import com.evrinex.sdk.model.responses.AccountInfo;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.squareup.otto.Subscribe;

import app.account.AppHelper;
import app.base.ToolbarActivity;
import app.bus.SelectionBus;
import app.connect.ConnectFragment;
import app.fileactions.AppActions;
import app.fileactions.FileOpener;
import app.files.info.InfoPanelFragment;
import app.home.ui.HomeBus;
import app.home.ui.HomeFragment;
import app.hubs.navigation.HubsListFragment;
import app.lib.main.ui.components.navigation.menu.NavigationMenuItem;
import app.main.listeners.CollapseMenuListener;
import app.main.listeners.FileFetchCallback;
import app.main.listeners.FileOpenCallback;
import app.main.listeners.FolderQueryListener;
import app.main.listeners.MainPageLoadCallback;
import app.main.listeners.MenuListener;
import app.main.listeners.OpenActionListener;
import app.mobile.client.ui.screens.newcontent.FileUriResolver;
import app.res.SessionManager;
import app.service.PendingCallback;
import app.settings.SettingsFragment;
import app.storage.content.NavigationHost;
import app.storage.content.OfflineStorageFragment;
import app.storage.content.StorageFragment;
import app.storage.content.UploadsStorageFragment;
import app.ui.dialog.ProgressDialog;
import app.ui.newcontent.dialog.CreateFolderFragment;
import app.ui.newcontent.dialog.NewContentType;
import app.ui.recent.RecentFilesFragment;

/**
 * Where a signed-in user lands: the drawer with the navigation menu and the hub list, the page the
 * menu selects (home, recent, offline, uploads, connect, settings) and the new-content actions
 * menu. It also opens the file, folder or hub the app was launched with.
 */
public class MainPageActivity extends ToolbarActivity implements HubsListFragment.HubListener,
        CreateFolderFragment.DismissListener, NavigationHost {

    public static final String INTENT_DID_USER_DO_A_LOGIN = "MainPageActivity.INTENT_DID_USER_DO_A_LOGIN";
    public static final String INTENT_FOLDER_ID = "MainPageActivity.INTENT_FOLDER_ID";
    public static final String INTENT_SOURCE_TYPE = "MainPageActivity.INTENT_SOURCE_TYPE";
    /**
     * The key under which onSaveInstanceState stores currentPage, so a recreated activity shows
     * the same page.
     */
    public static final String SAVED_PAGE = "MainPageActivity.SAVED_PAGE";
    /**
     * One tag is shared by the support page fragments and the framework Settings fragment. Each
     * fragment manager is searched with it separately.
     */
    public static final String TAG_PAGE = "MainPageActivity.TAG_PAGE";
    public static final String TAG_HUBS = "MainPageActivity.TAG_HUBS";
    public static final String TAG_CREATE_FOLDER = "MainPageActivity.TAG_CREATE_FOLDER";

    /** The page a file was opened from; the info panel uses it to word its actions. */
    public enum NavigationTab {
        Home, Recent, Offline, Uploads, Connect, Settings
    }

    /**
     * A page's title resource and its tab, bundled so each Pages constant carries both.
     */
    public static class PageConfig {
        public final int titleResId;
        public final NavigationTab navigationTab;

        public PageConfig(int titleResId, NavigationTab navigationTab) {
            this.titleResId = titleResId;
            this.navigationTab = navigationTab;
        }
    }

    /** The pages the main page can show. */
    public enum Pages {
        /**
         * Home's title here differs from its menu entry's title. The page title comes from this
         * config, through updatePageChrome.
         */
        Home(R.string.component_tabswitcher_tab_item_data, NavigationTab.Home),
        Recent(R.string.component_tabswitcher_tab_item_recents, NavigationTab.Recent),
        Offline(R.string.component_tabswitcher_tab_item_offline, NavigationTab.Offline),
        Uploads(R.string.component_tabswitcher_tab_item_uploads, NavigationTab.Uploads),
        Connect(R.string.component_tabswitcher_tab_item_cloud_storage, NavigationTab.Connect),
        Settings(R.string.component_tabswitcher_tab_item_settings, NavigationTab.Settings);

        public final PageConfig config;

        Pages(int titleResId, NavigationTab navigationTab) {
            this.config = new PageConfig(titleResId, navigationTab);
        }

        public PageConfig getConfig() {
            return config;
        }
    }

    /** The entries of the navigation menu, in their order. */
    public enum MainMenuEntry {
        /**
         * updatePageChrome uses the ordinal as the drawer's selected index, so this order must
         * match the drawer's item order. Settings has no entry.
         */
        Home(R.id.component_navigation_menu_action_item_home, R.string.component_tabswitcher_tab_item_home, Pages.Home),
        Recent(R.id.component_navigation_menu_action_item_recent, R.string.component_tabswitcher_tab_item_recents, Pages.Recent),
        Offline(R.id.component_navigation_menu_action_item_offline, R.string.component_tabswitcher_tab_item_offline, Pages.Offline),
        Uploads(R.id.component_navigation_menu_action_item_uploads, R.string.component_tabswitcher_tab_item_uploads, Pages.Uploads),
        Connect(R.id.component_navigation_menu_action_item_connect, R.string.component_tabswitcher_tab_item_cloud_storage, Pages.Connect);

        /** The tab of the page shown last. */
        public static NavigationTab navigationTab = NavigationTab.Home;

        public final NavigationMenuItem menuItem;
        public final Pages page;

        MainMenuEntry(int actionId, int titleResId, Pages page) {
            this.menuItem = new NavigationMenuItem(actionId, titleResId, 0);
            this.page = page;
        }

        public NavigationMenuItem getMenuItem() {
            return menuItem;
        }
    }

    /** The signed-in user's account, as the page loads it. */
    public static class UserAccount {
        public final AccountInfo profile;

        public UserAccount(AccountInfo profile) {
            this.profile = profile;
        }

        /**
         * Both getters dereference profile.userInfo, so the profile must have user info.
         */
        public String getUserId() {
            return profile.userInfo.id;
        }

        public String getUserName() {
            return profile.userInfo.getFullName();
        }

        public AccountInfo getUserProfile() {
            return profile;
        }
    }

    public interface AccountListener {
        void onAccountLoaded(UserAccount account);
    }

    /**
     * Held in AppHelper.cachedService while the services started at sign-in are still running;
     * ServiceResultReceiver dismisses the dialog and calls onPendingServicesDone once none is
     * left.
     */
    public static class PendingServicesCallback implements PendingCallback {
        /**
         * The activity instance to notify, and the intent to handle once the services are done.
         */
        public final MainPageActivity activity;
        public final Intent intent;

        public PendingServicesCallback(MainPageActivity activity, Intent intent) {
            this.activity = activity;
            this.intent = intent;
        }
    }

    public A360DrawerLayout drawerLayout;
    public FloatingActionsMenu actionsMenu;
    public View actionsMenuOverlay;
    public View loadingView;
    public ProgressDialog progressDialog;
    /**
     * Set while the sign-in services are pending. While it is true, onNewIntent does not handle
     * launch data.
     */
    public boolean waitingForServices;
    /**
     * Saved in onSaveInstanceState, and read back on recreation instead of choosing a page.
     */
    public Pages currentPage = Pages.Home;
    /**
     * onResume resets its isOpening flag each time the activity comes back.
     */
    public FileOpener fileOpener = new FileOpener();
    public InfoPanelFragment infoPanelFragment;
    public UserAccount account;
    public AccountListener accountListener;
    /** Folder and source the new-content actions upload into: the storage screen shown last. */
    public String flowTarget;
    public StorageEntity.EntitySource flowSource;
    /** The folder a search result opens, looked up once the new Home page listens for the open-folder event. */
    public String folderToOpen;
    /** Resolves a file picked in another app for upload (its lookup holds its callback weakly). */
    public FileUriResolver resolver;

    /**
     * Opens the main page on the folder with that id.
     */
    public static Intent createIntent(Context context, String folderId, StorageEntity.EntitySource source) {
        // CLEAR_TOP with SINGLE_TOP makes a running instance receive onNewIntent instead of
        // starting a new one, and it finishes the activities above it.
        Intent intent = new Intent(context, MainPageActivity.class);
        intent.putExtra(INTENT_FOLDER_ID, folderId);
        intent.putExtra(INTENT_SOURCE_TYPE, source);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * Static and null-checked, so it can be called before onCreate has found the view.
     */
    public static void showLoading(MainPageActivity activity) {
        if (activity.loadingView != null) {
            activity.loadingView.setVisibility(View.VISIBLE);
        }
    }

    public static void hideLoading(MainPageActivity activity) {
        if (activity.loadingView != null) {
            activity.loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_main_page;
    }

    @Override
    public int getMenuResId() {
        return 0;
    }

    public AccountListener getAccountListener() {
        return accountListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to the default hub when the session has none, so the hub list and pages have
        // a hub to show. The account is left null when the session has no account info.
        SessionManager session = SessionManager.getInstance();
        if (session.getHub() == null) {
            session.loadDefaultHub();
        }
        if (session.getAccountInfo() != null) {
            account = new UserAccount(session.getAccountInfo());
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        drawerLayout = findViewById(R.id.main_page_drawer_layout);
        // The click carries the view id of the tapped item. Every entry whose action id matches
        // shows its page.
        drawerLayout.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (MainMenuEntry entry : MainMenuEntry.values()) {
                    if (entry.getMenuItem().actionId == view.getId()) {
                        showPage(entry.page);
                    }
                }
            }
        });
        loadingView = findViewById(R.id.main_page_loading);
        actionsMenuOverlay = findViewById(R.id.main_page_actions_overlay);
        actionsMenuOverlay.setOnClickListener(new CollapseMenuListener(this));
        actionsMenu = findViewById(R.id.main_page_actions_menu);
        actionsMenu.setOnFloatingActionsMenuUpdateListener(new MenuListener(this));
        // One mini button per NewContentType. It takes its view id, title and icon from the type,
        // and OpenActionListener handles its tap.
        for (NewContentType type : NewContentType.values()) {
            FloatingActionButton button = new FloatingActionButton(this);
            button.setId(type.idRes);
            button.setTitle(getString(type.titleRes));
            button.setIcon(type.iconRes);
            button.setSize(FloatingActionButton.SIZE_MINI);
            button.setOnClickListener(new OpenActionListener(this, type));
            actionsMenu.addButton(button);
        }

        FragmentManager fm = getSupportFragmentManager();
        // After recreation, the fragment manager restores the hub list under TAG_HUBS. Adding it
        // only when absent prevents a duplicate.
        if (fm.findFragmentByTag(TAG_HUBS) == null) {
            fm.beginTransaction()
                    .add(R.id.component_navigation_menu_actions_hubs_wrapper, new HubsListFragment(), TAG_HUBS)
                    .commit();
        }

        // On recreation the page fragment is restored by the fragment manager, so only the title,
        // menu selection and actions menu are refreshed. Calling showPage here would build a
        // second fragment.
        if (savedInstanceState != null && savedInstanceState.getSerializable(SAVED_PAGE) != null) {
            currentPage = (Pages) savedInstanceState.getSerializable(SAVED_PAGE);
            updatePageChrome();
        } else if (getIntent().getBooleanExtra(AppActions.EXTRA_OPEN_SETTINGS, false)) {
            showPage(Pages.Settings);
        } else {
            showPage(Pages.Home);
        }

        // Pending work is read from AppHelper's static state. A PendingServicesCallback found
        // there belongs to an earlier instance of this activity that was still waiting.
        final boolean servicesPending = AppHelper.accessorCallbacks != null && !AppHelper.accessorCallbacks.isEmpty();
        final PendingServicesCallback pending = AppHelper.cachedService instanceof PendingServicesCallback
                ? (PendingServicesCallback) AppHelper.cachedService : null;
        // Refreshes the hub list; the account is then reported as loaded.
        AppHelper.sendWithCallback(this, HubService.createHubIntent(this, true, false), new MainPageLoadCallback(this));

        // Runs on a fresh start, or on a recreation while the services are still pending and an
        // earlier callback exists. A plain recreation skips it, because the launch extras were
        // already handled and removed.
        if (savedInstanceState == null || (servicesPending && pending != null)) {
            if (servicesPending) {
                // Services started at sign-in are still running: wait for them before handling
                // what the page was launched with.
                waitingForServices = true;
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.main_page_preparing_account));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.show();
                // The callback now points at this instance. On recreation it reuses the earlier
                // callback's intent, so the launch request still gets handled once the services
                // finish.
                AppHelper.cachedService = new PendingServicesCallback(this,
                        savedInstanceState != null ? pending.intent : getIntent());
            } else {
                handleLaunchIntent(getIntent());
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent now returns the newest intent. The settings request is still honoured while
        // waiting for services.
        setIntent(intent);
        if (intent.getBooleanExtra(AppActions.EXTRA_OPEN_SETTINGS, false)) {
            showPage(Pages.Settings);
        } else if (!waitingForServices) {
            handleLaunchIntent(intent);
        }
    }

    /**
     * Called once the services started at sign-in have all answered.
     */
    public void onPendingServicesDone(Intent intent) {
        // The dialog itself was dismissed by ServiceResultReceiver. Clearing the field stops
        // onDestroy from dismissing it again.
        progressDialog = null;
        // The default hub is reloaded and the drawer refreshed first, so the page rebuilt by
        // showPage(currentPage) and the launch handling both use that hub.
        SessionManager.getInstance().loadDefaultHub();
        drawerLayout.updateHubInfo(SessionManager.getInstance());
        showPage(currentPage);
        handleLaunchIntent(intent);
    }

    /**
     * Opens what the intent asks for: a folder (from search), or a file, folder or hub the app was
     * launched with, or a public link's file.
     */
    public void handleLaunchIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String folderId = intent.getStringExtra(INTENT_FOLDER_ID);
        if (folderId != null) {
            // The extra is removed once read, so the same intent cannot open the folder a second
            // time if it is handled again.
            intent.removeExtra(INTENT_FOLDER_ID);
            showPage(Pages.Home);
            // The new Home page listens for the open-folder event once resumed: the lookup starts
            // then, so its answer finds it however soon it comes.
            folderToOpen = folderId;
            // When the activity is already resumed, onPostResume will not run for this request, so
            // the Home fragment from showPage is attached now and the lookup starts here.
            // Otherwise onPostResume starts it.
            if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                getSupportFragmentManager().executePendingTransactions();
                lookUpFolderToOpen();
            }
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null || !LaunchData.isLaunchDataExist(extras)) {
            return;
        }
        LaunchData launchData = LaunchData.extractFromBundle(extras);
        // Removed for the same reason as the folder id: a launch is handled only once per intent.
        intent.removeExtra(LaunchData.INTENT_EXTRA_LAUNCH_DATA);
        if (launchData instanceof FileLaunchData) {
            FileLaunchData fileLaunchData = (FileLaunchData) launchData;
            // The loading view stays up until onResume hides it, which happens when the activity
            // next resumes.
            showLoading(this);
            if (fileLaunchData.mFileLaunchReason == FileLaunchData.FileLaunchReason.FileTranslationRequest
                    && fileLaunchData.mFileId != null) {
                // The file changed on the server since it was stored: fetch it again.
                AppHelper.sendWithCallback(this, StorageService.buildFileInfoIntent(this, fileLaunchData.mFileId),
                        new FileFetchCallback(this));
            } else {
                // Uses the file id when there is one, and the file link otherwise. The boolean
                // tells FileOpenCallback which of the two it was given.
                String fileId = fileLaunchData.mFileId != null ? fileLaunchData.mFileId : fileLaunchData.mFileLink;
                FileEntity.getFileEntity(getContentResolver(), fileId,
                        new FileOpenCallback(this, fileLaunchData, fileLaunchData.mFileId != null, fileId));
            }
        } else if (launchData instanceof HubLaunchData) {
            HubEntity.switchHubEntity(getContentResolver(), ((HubLaunchData) launchData).hubId,
                    SessionManager.getInstance(), new HubEntity.OnHubSwitchComplete() {
                        @Override
                        public void onHubNotFound() {
                        }

                        @Override
                        public void switchSuccessful() {
                            // A successful hub switch refreshes the drawer and reloads Home, just
                            // as a switch from the hub list does.
                            onHubChanged();
                        }
                    });
        } else if (launchData instanceof PublicLinkLaunchData) {
            fileOpener.openPublicLink(((PublicLinkLaunchData) launchData).data, this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the loading view a launch may have shown, and resets fileOpener.isOpening so
        // another file can be opened.
        hideLoading(this);
        fileOpener.isOpening = false;
        // Registered only while resumed and unregistered in onPause, so bus events never reach a
        // paused activity.
        HomeBus.bus.register(this);
    }

    /** The page's fragments are resumed: a Home page shown for a search's folder now listens for it. */
    @Override
    public void onPostResume() {
        super.onPostResume();
        lookUpFolderToOpen();
    }

    public void lookUpFolderToOpen() {
        if (folderToOpen != null) {
            new FolderEntity.QueryFolderById(getContentResolver(), new FolderQueryListener(this)).startQuery(folderToOpen);
            // Cleared as soon as the query starts, so each request is looked up only once,
            // whichever of handleLaunchIntent or onPostResume gets to it first.
            folderToOpen = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        HomeBus.bus.unregister(this);
    }

    @Override
    public void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
        // The platform result is posted to SelectionBus, where the screen that asked waits for it.
        SelectionBus.postSelection(requestCode, permissions, grantResults);
    }

    /**
     * A file picked in another app from Connect (request 22) is resolved and offered for upload,
     * as NewContentPickFileActivity does with the file it picks.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 22 is handled. A cancelled pick or any other
        // request code is ignored here.
        if (requestCode == 22 && resultCode == RESULT_OK) {
            // Kept in a field because its lookup holds the callback only weakly, as the field
            // comment says.
            resolver = new FileUriResolver();
            resolver.resolve(this, new Intent(), data, null, null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(SAVED_PAGE, currentPage);
    }

    /**
     * The storage screen shown last is where the new-content actions upload.
     */
    @Subscribe
    public void onStorageDisplayed(HomeBus.BusEvent.StorageDisplayedEvent event) {
        flowTarget = event.storageId;
        flowSource = event.source;
    }

    /**
     * The details of a file or folder open in the panel at the end edge.
     */
    @Subscribe
    public void onInfoPanelEvent(HomeBus.BusEvent.InfoPanelEvent event) {
        // Opening info for a file or a folder builds a new panel for the current tab and slides it
        // in from the end edge. CloseInfoPanel only closes that drawer.
        switch (event.type) {
            case OpenFolderInfo:
            case OpenFileInfo:
                infoPanelFragment = InfoPanelFragment.newInstance(event.entity, MainMenuEntry.navigationTab);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_info_panel, infoPanelFragment)
                        .commitAllowingStateLoss();
                drawerLayout.openDrawer(GravityCompat.END);
                break;
            case CloseInfoPanel:
                drawerLayout.closeDrawer(GravityCompat.END);
                break;
        }
    }

    /**
     * The create-folder action asks for the new folder's name in the folder the event names.
     */
    @Subscribe
    public void onCreateNewFolder(HomeBus.BusEvent.CreateFolderEvent event) {
        // The tag check means repeated events show at most one create-folder dialog. onFinished
        // removes it so the next request can add another.
        if (getSupportFragmentManager().findFragmentByTag(TAG_CREATE_FOLDER) == null) {
            CreateFolderFragment fragment = CreateFolderFragment.newInstance(event.parentId, event.name,
                    R.string.analytics_value_source_quick_actions, event.source);
            getSupportFragmentManager().beginTransaction().add(fragment, TAG_CREATE_FOLDER).commitAllowingStateLoss();
        }
    }

    /**
     * The create-folder dialog is done: its fragment goes, so the next request shows a new one.
     */
    @Override
    public void onFinished() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_CREATE_FOLDER);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Shows the page in the content area and marks its menu entry.
     */
    public void showPage(Pages page) {
        currentPage = page;
        FragmentManager fm = getSupportFragmentManager();
        // Settings is a framework fragment, and the other pages are support fragments. Switching
        // therefore removes the page from the other manager. For example, going from Home to
        // Settings removes the support Home fragment and adds SettingsFragment; going from
        // Settings to Recent removes SettingsFragment and puts RecentFilesFragment in the content
        // area.
        android.app.Fragment settings = getFragmentManager().findFragmentByTag(TAG_PAGE);
        if (page == Pages.Settings) {
            Fragment current = fm.findFragmentByTag(TAG_PAGE);
            if (current != null) {
                fm.beginTransaction().remove(current).commitAllowingStateLoss();
            }
            if (settings == null) {
                getFragmentManager().beginTransaction()
                        .add(R.id.main_page_content, new SettingsFragment(), TAG_PAGE)
                        .commitAllowingStateLoss();
            }
        } else {
            if (settings != null) {
                getFragmentManager().beginTransaction().remove(settings).commitAllowingStateLoss();
            }
            // Always creates a new fragment, so showing the page already on screen rebuilds it.
            // onHubChanged relies on this to reload Home.
            fm.beginTransaction()
                    .replace(R.id.main_page_content, createPageFragment(page), TAG_PAGE)
                    .commitAllowingStateLoss();
        }
        // The new page has not yet reported a storage screen, so the upload target is cleared
        // until its StorageDisplayedEvent arrives.
        flowTarget = null;
        flowSource = null;
        updatePageChrome();
    }

    public void updatePageChrome() {
        MainMenuEntry.navigationTab = currentPage.getConfig().navigationTab;
        setTitle(currentPage.getConfig().titleResId);
        // Settings matches no entry, so the drawer's selection is left unchanged when Settings is
        // shown.
        for (MainMenuEntry entry : MainMenuEntry.values()) {
            if (entry.page == currentPage) {
                drawerLayout.setSelectedIndex(entry.ordinal());
            }
        }
        actionsMenu.collapse();
        // The new-content actions show only on Home; on any other page they are collapsed and
        // hidden.
        actionsMenu.setVisibility(currentPage == Pages.Home ? View.VISIBLE : View.GONE);
    }

    public Fragment createPageFragment(Pages page) {
        switch (page) {
            case Recent:
                return new RecentFilesFragment();
            case Offline:
                return OfflineStorageFragment.newInstance();
            case Uploads:
                return new UploadsStorageFragment();
            case Connect:
                return new ConnectFragment();
            // Covers Home, and Settings too, although showPage never asks this method for
            // Settings.
            default:
                return new HomeFragment();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button toggles the navigation menu instead of going up.
        if (item.getItemId() == android.R.id.home) {
            if (drawerLayout.isMenuOpen()) {
                drawerLayout.closeMenu();
            } else {
                drawerLayout.openMenu();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes the innermost thing first: the info panel, then the menu, the actions menu,
        // and then Home's own back handling. For example, back on Recent shows Home, and a further
        // back on Home, once Home's handling declines it, finishes the activity.
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
            return;
        }
        if (drawerLayout.isMenuOpen()) {
            drawerLayout.closeMenu();
            return;
        }
        if (actionsMenu.isExpanded()) {
            actionsMenu.collapse();
            return;
        }
        Fragment page = getSupportFragmentManager().findFragmentByTag(TAG_PAGE);
        if (page instanceof HomeFragment && ((HomeFragment) page).handleBackPressed()) {
            return;
        }
        if (currentPage != Pages.Home) {
            showPage(Pages.Home);
            return;
        }
        finish();
    }

    /** The storage screen shows its top folder: no folder is opened under it. */
    @Override
    public boolean isAtRoot() {
        Fragment page = getSupportFragmentManager().findFragmentByTag(TAG_PAGE);
        StorageFragment storage = page instanceof HomeFragment ? ((HomeFragment) page).getStorageFragment() : null;
        // True when there is no storage fragment, when it is not added, or when its child back
        // stack is empty. With two folders opened, the count is 2 and the result is false.
        return storage == null || !storage.isAdded() || storage.getChildFragmentManager().getBackStackEntryCount() == 0;
    }

    /** Locks the drawer closed, or lets it open again. */
    @Override
    public void setNavigationEnabled(Boolean enabled) {
        drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onHubOpened(HubEntity hubEntity) {
        switchHub(hubEntity);
    }

    @Override
    public void onHubSwitched(HubEntity hubEntity) {
        switchHub(hubEntity);
    }

    public void switchHub(HubEntity hubEntity) {
        // A null hub is ignored, so no switch or page reload happens.
        if (hubEntity == null) {
            return;
        }
        // Makes the hub the session's default before the drawer and page are refreshed from the
        // session.
        hubEntity.setAsDefaultEntity(getContentResolver(), SessionManager.getInstance());
        onHubChanged();
    }

    /**
     * The session's hub changed: show it in the drawer and reload the home page for it.
     */
    public void onHubChanged() {
        drawerLayout.updateHubInfo(SessionManager.getInstance());
        // When the hub list is showing, a click is performed on the header so the drawer's own
        // header handling runs as if it were tapped. Then the start drawer is closed.
        if (drawerLayout.isHubsListVisible()) {
            drawerLayout.findViewById(R.id.component_navigation_menu_header_text_layout).performClick();
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        showPage(Pages.Home);
    }
}
