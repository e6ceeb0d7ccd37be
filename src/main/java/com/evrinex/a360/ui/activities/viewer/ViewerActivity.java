/*
 * Coordinates the viewer screen's state around one file. The flags viewerReady, sheetShown and
 * partsLoaded decide which menu items, panels and tools work, and showSheet resets them each time
 * a sheet is loaded. Fragments are found again only by four tags: the drawer panel (TAG_PANEL),
 * the tool over the viewer (TAG_TOOL), dialogs (TAG_DIALOG) and the pin-sync fragment (TAG_PINS).
 * Events arrive through the ViewerListener and ViewerEventsHandler callbacks, through Otto
 * @Subscribe methods on CommentsBus and LmvViewerBus, and through a local broadcast when parts are
 * loaded. Back closes the drawer first, then the running tool, then the screen.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.support.v7.widget.PopupMenu;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrinex.a360.model.ErrorReportParams;
import com.evrinex.bim360team.R;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.lmv.bridge.control.ErrorHandler;
import com.evrinex.lmv.bridge.model.JsCmd;
import com.evrinex.lmv.controller.LmvViewerBus;
import com.evrinex.lmv.model.Events.EventOrigin;
import com.evrinex.lmv.model.Events.LmvInteractions;
import com.evrinex.lmv.model.LmvPartEntity;
import com.evrinex.sdk.controller.service.content.StorageService;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.ModelMessageList;
import com.evrinex.sdk.model.entities.SheetEntity;
import com.evrinex.sdk.model.entities.file_comments.FileCommentObjectInfo;
import com.evrinex.sdk.model.entities.file_comments.FileCommentPointInfo;
import com.evrinex.sdk.model.responses.OpenPublicLinkResponse;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.lang.ref.WeakReference;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;

import a360.network.A360NetworkClient;
import app.account.AppHelper;
import app.analytics.AnalyticsTracker;
import app.res.SessionManager;
import com.evrinex.sdk.model.requests.ReportErrorRequest;
import app.base.ToolbarActivity;
import app.bus.CommentsBus;
import app.bus.CommentsBus.CommentEvent;
import app.core.client.ui.screens.viewer.AccuratePinMediator;
import app.fileactions.FileOpener;
import app.markup.ViewerMarkupFragment;
import app.animation.FusionAnimationFragment;
import com.evrinex.helpers.model.responses.BaseResponse;
import app.sheet.selection.BaseSelection;
import app.viewer.DrawerStateListener;
import app.viewer.EntityClickListener;
import app.viewer.FileOpenController;
import app.viewer.LmvDelegate;
import app.viewer.ModelMessageClickListener;
import app.viewer.PartsChangeListener;
import app.viewer.PartsLoadedReceiver;
import app.viewer.SheetOpenCallback;
import app.viewer.SheetRefreshCallback;
import app.viewer.ViewerDeferredTask;
import app.viewer.ViewerEventsHandler;
import app.viewer.ViewerFadeOutTask;
import app.viewer.ViewerListener;
import app.viewer.ViewerPresenter;
import app.viewer.comments.CommentsFragment;
import app.viewer.comments.BaseViewerCommentsFragment;
import app.viewer.comments.ImageViewerFragment;
import app.viewer.comments.NewCommentFragment;
import app.viewer.comments.NewReplyFragment;
import app.viewer.comments.PinSyncFragment;
import app.viewer.parts.PartPropertiesFragment;
import app.viewer.parts.PartsFragment;
import app.viewer.settings.ViewerSettings;
import app.viewer.settings.ViewerSettingsDialog;
import app.viewer2.TranslationRequestDialog;
import com.evrinex.a360.ui.activities.viewpager.ViewerTutorialActivity;
import f.d.b.prefs.PrefsManager;
import com.evrinex.lmv.controller.service.PartsListService;
import ui.viewer.sheets.SheetsFragment;
import viewer.controls.DockedBarController;
import viewer.controls.ToastPresenter;
import viewer.controls.Toaster;
import viewer.controls.ViewerButtonController;
import viewer.layers.LayerListFragment;
import viewer.screenshot.share.ScreenshotShareDialog;
import app.core.client.ui.screens.viewer.contextmenu.CenterMenuAnimationHandler;
import app.sheet.selection.LongSelection;
import app.sheet.selection.SelectionModel;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import contextmenu.*;

/**
 * The viewer screen. It opens the file passed in FileOpener.EXTRA_FILE_ENTITY (or the file of the
 * public link in FileOpener.EXTRA_PUBLIC_LINK_RESPONSE), shows its current sheet in the web viewer
 * (LmvViewerFragment, through ViewerPresenter) and hosts the viewer's panels (sheets, layers, parts,
 * comments, properties) in a drawer and its tools (markup, measure) over the viewer.
 * <p>
 * Opening a file: the file's extended information is fetched (SheetOpenCallback), which loads the
 * file for viewing (FileOpenController) and starts a loader on the file's row; each time the row
 * holds sheets that are ready, the current (or default) sheet is shown.
 */
public class ViewerActivity extends ToolbarActivity implements ViewerListener, ViewerEventsHandler.Callbacks,
        LoaderManager.LoaderCallbacks<Cursor>, SheetsFragment.SheetSelectionHandler, SheetsFragment.ViewerHost,
        PartsChangeListener, EntityClickListener, ViewerSettingsDialog.OnSettingsChangedListener, View.OnClickListener {

    public static final String CLASS_PREFIX = "ViewerActivity";

    /** Extra of the intent: the sheet to show first. */
    public static final String EXTRA_SHEET_ENTITY = "EXTRA_SHEET_ENTITY";

    /**
     * Which tool runs over the viewer: applyViewerModule shows the docked bar only for
     * MODULE_NONE, and stopTool reads MODULE_MARKUP or MODULE_MEASURE to choose what to clear in
     * the page before resetting to MODULE_NONE.
     */
    public static final int MODULE_NONE = 0;
    public static final int MODULE_MARKUP = 1;
    public static final int MODULE_MEASURE = 2;

    /**
     * Each tag marks one role: findPanel reads the drawer's fragment through TAG_PANEL, stopTool
     * and onBackPressed find the running tool through TAG_TOOL, and showSheet swaps the pin
     * fragment through TAG_PINS.
     */
    public static final String TAG_PANEL = "ViewerActivity.TAG_PANEL";
    public static final String TAG_TOOL = "ViewerActivity.TAG_TOOL";
    public static final String TAG_DIALOG = "ViewerActivity.TAG_DIALOG";
    public static final String TAG_PINS = "ViewerActivity.TAG_PINS";

    /**
     * Keys for onSaveInstanceState; on recreation these values win over the intent's extras,
     * because onCreate reads the intent only for fields still null.
     */
    private static final String STATE_SHEET = "ViewerActivity.STATE_SHEET";
    private static final String STATE_FILE = "ViewerActivity.STATE_FILE";
    private static final String STATE_SETTINGS = "ViewerActivity.STATE_SETTINGS";

    /**
     * The opened file; every path past the null check in onCreate has it, which the many methods
     * reading file.id or file.version_id rely on.
     */
    public FileEntity file;
    /**
     * The sheet shown or about to be shown; showDefaultSheet prefers it over the list's default,
     * and handleSheetClick sets it before the sheet is reloaded.
     */
    public SheetEntity currentSheet;
    public OpenPublicLinkResponse publicLinkResponse;

    public FileOpenController fileOpenController;
    public ViewerPresenter viewerPresenter;
    public AecController aecController;
    public ViewerButtonController buttonController;
    public DockedBarController dockedBarController;
    public ToastPresenter toastPresenter;
    public ViewerSettings viewerSettings;
    public ModelMessageList modelMessageList;

    public DrawerLayout drawerLayout;
    public View dockView;
    public TextView statusText;
    public TextView messageText;
    public ProgressBar progressBar;

    public PartsLoadedReceiver partsLoadedReceiver;
    /**
     * Headers sent with the sheets' resources, gathered from a public link's manifest and from
     * each shown sheet; entries are only added with putAll, so a later value for the same key
     * overwrites the earlier one.
     */
    public HashMap<String, String> authHeaders = new HashMap<>();
    public LinkedHashMap<String, String> lastProperties;
    /**
     * Never null: every writer replaces it with an array, empty when nothing is selected.
     */
    public long[] selectedParts = new long[0];

    /**
     * Set by markNeedsRefresh and consumed once by refresh, which clears it before fetching the
     * file's information again.
     */
    public boolean needsRefresh;
    /**
     * True from onViewerReady until the next showSheet; markup, measure, settings, new comments
     * and the toolbar items wait for it.
     */
    public boolean viewerReady;
    /**
     * Once true, onLoadFinished stops choosing a sheet, so later changes to the sheet rows only
     * replace file.sheetsList without switching what is shown.
     */
    public boolean sheetShown;
    /** The parts of the current sheet are in the database (PartsListService reported them loaded). */
    public boolean partsLoaded;
    /**
     * Read through getViewerModule; starts as MODULE_NONE so the docked bar can show once the
     * first sheet has rendered.
     */
    public int viewerModule = MODULE_NONE;
    /** The contextual menu shown last, closed by itself after CONTEXTUAL_MENU_HIDE_MILLIS. */
    public ContextualMenuView contextualMenu;
    /**
     * 5000 ms: the delay after which AutoHideRunnable is posted on the menu's handler.
     */
    public static final long CONTEXTUAL_MENU_HIDE_MILLIS = 5000;
    /**
     * The tab whose panel is in the drawer, or null; togglePanel compares against it, and
     * onPanelToggled clears it once the drawer has settled closed.
     */
    public DockedBarController.DockedTab openTab;

    //region creation

    public static Intent createIntent(Context context, FileEntity file, SheetEntity sheet) {
        // The sheet extra is optional; without it onCreate leaves currentSheet null and
        // showDefaultSheet falls back to the list's default sheet.
        Intent intent = new Intent(context, ViewerActivity.class);
        intent.putExtra(FileOpener.EXTRA_FILE_ENTITY, file);
        if (sheet != null) {
            intent.putExtra(EXTRA_SHEET_ENTITY, sheet);
        }
        return intent;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_lmv_viewer;
    }

    @Override
    public int getMenuResId() {
        return R.menu.menu_activity_viewer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Saved state is read first; the intent's extras fill in only what the saved state did not
        // hold.
        if (savedInstanceState != null) {
            file = (FileEntity) savedInstanceState.getSerializable(STATE_FILE);
            currentSheet = (SheetEntity) savedInstanceState.getSerializable(STATE_SHEET);
            viewerSettings = (ViewerSettings) savedInstanceState.getSerializable(STATE_SETTINGS);
        }
        if (file == null && intent != null) {
            file = (FileEntity) intent.getSerializableExtra(FileOpener.EXTRA_FILE_ENTITY);
        }
        if (currentSheet == null && intent != null) {
            currentSheet = (SheetEntity) intent.getSerializableExtra(EXTRA_SHEET_ENTITY);
        }
        if (intent != null) {
            // The public-link response is read from the intent on every creation, since it is not
            // part of the saved state.
            publicLinkResponse = (OpenPublicLinkResponse) intent.getSerializableExtra(FileOpener.EXTRA_PUBLIC_LINK_RESPONSE);
        }
        // A public-link launch may carry no file extra; the link's fileInfo then becomes the file.
        if (file == null && publicLinkResponse != null) {
            file = publicLinkResponse.fileInfo;
        }
        if (viewerSettings == null) {
            // Without saved settings the viewer starts in free orbit with walkthrough off.
            viewerSettings = new ViewerSettings(ViewerSettings.OrbitMode.FREE, ViewerSettings.WalkthroughMode.WALKTHROUGH_OFF);
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.viewer_drawer_layout);
        drawerLayout.addDrawerListener(new DrawerStateListener(this));
        dockView = findViewById(R.id.viewer_docked_bar);
        statusText = (TextView) findViewById(R.id.viewer_status_text);
        messageText = (TextView) findViewById(R.id.viewer_message_text);
        progressBar = (ProgressBar) findViewById(R.id.viewer_progress);
        // Hidden until showModelMessages finds at least one message to show.
        findViewById(R.id.viewer_model_messages_button).setVisibility(View.GONE);

        toastPresenter = new ToastPresenter(this);
        buttonController = new ViewerButtonController(this);
        dockedBarController = new DockedBarController(this);
        aecController = new AecController(this);
        viewerPresenter = new ViewerPresenter(this, getSupportFragmentManager(), savedInstanceState);

        // The file is needed for everything below; a screen started without one closes.
        if (file == null) {
            Toast.makeText(this, R.string.file_error_unknown, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        setTitle(file.name);
        // Built only after the null check, since it takes the file and is what openFile and the
        // callbacks use to load it.
        fileOpenController = new FileOpenController(this, this, file, publicLinkResponse);

        partsLoadedReceiver = new PartsLoadedReceiver(this);
        // Unregistered in onDestroy; when onCreate ends early, partsLoadedReceiver stays null and
        // onDestroy skips the unregister.
        LocalBroadcastManager.getInstance(this).registerReceiver(partsLoadedReceiver,
                new IntentFilter(PartsListService.BROADCAST_PARTS_LOADED_SUCCESSFULLY));

        // Registered only when a file exists; onDestroy unregisters under the same condition, so
        // registration and unregistration stay paired.
        CommentsBus.instance.register(this);
        LmvViewerBus.getInstance().register(this);

        // On first creation the file is opened from scratch; after recreation with a known sheet
        // only the loader is re-attached and sheetShown is set, so onLoadFinished will not pick a
        // sheet again.
        if (savedInstanceState == null) {
            openFile(true);
            showTutorialOnce();
        } else if (currentSheet != null) {
            sheetShown = true;
            getSupportLoaderManager().initLoader(0, null, this);
        }
    }

    /**
     * Starts opening the file: a public link carries its sheets; other files get their extended
     * information first.
     */
    public void openFile(boolean triggeredByUser) {
        // The progress text shows at once, before either path's data arrives.
        showProgress(getString(R.string.viewer_loading));
        // A public link needs no file-information request: its manifest already lists the sheets,
        // which become file.sheetsList, and its auth headers join authHeaders before
        // showDefaultSheet picks the sheet.
        if (fileOpenController.hasPublicLink()) {
            fileOpenController.openFileViewer(currentSheet, triggeredByUser);
            if (publicLinkResponse.manifest != null && publicLinkResponse.manifest.sheets != null) {
                // The manifest's sheets are copied into a new list, so later changes to
                // file.sheetsList leave the response untouched.
                file.sheetsList = new FileEntity.SheetsList(new ArrayList<SheetEntity>(publicLinkResponse.manifest.sheets));
                if (publicLinkResponse.manifest.authHeadersList != null) {
                    authHeaders.putAll(publicLinkResponse.manifest.authHeadersList);
                }
            }
            showDefaultSheet(file);
            return;
        }
        // Other files: the information request's result goes to SheetOpenCallback, which is given
        // the controller, the wanted sheet and whether the user asked for the opening.
        AppHelper.sendWithCallback(this, StorageService.buildFileInfoIntent(this, file.id),
                new SheetOpenCallback(fileOpenController, currentSheet, triggeredByUser));
    }

    /**
     * The viewer's tutorial is shown the first time a file is opened in the viewer.
     */
    public final void showTutorialOnce() {
        // The flag is stored before the tutorial starts, so it shows only once even if the user
        // leaves it at once.
        if (!PrefsManager.getInstance().getBoolean(R.string.viewer_toturial_screen_opened_before, false)) {
            PrefsManager.getInstance().putBoolean(R.string.viewer_toturial_screen_opened_before, true);
            startActivity(ViewerTutorialActivity.createIntent(this, R.string.analytics_value_source_viewer));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_FILE, file);
        outState.putSerializable(STATE_SHEET, currentSheet);
        outState.putSerializable(STATE_SETTINGS, viewerSettings);
    }

    @Override
    public void onDestroy() {
        // Null when onCreate finished early for a missing file, so nothing was registered.
        if (partsLoadedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(partsLoadedReceiver);
        }
        if (file != null) {
            CommentsBus.instance.unregister(this);
            LmvViewerBus.getInstance().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onServerError(BaseResponse.Error error) {
        // An error with no message leaves the screen as it is.
        if (error != null && !TextUtils.isEmpty(error.message)) {
            showInfoMessage(error.message);
        }
    }

    //endregion

    //region sheets

    /**
     * Shows the sheet in the viewer; the viewer is made anew for it.
     */
    public void showSheet(SheetEntity sheet, boolean keepOpen) {
        // A null sheet is ignored and all state stays as it was.
        if (sheet == null) {
            return;
        }
        currentSheet = sheet;
        sheetShown = true;
        // The flags now describe the new sheet: viewerReady and partsLoaded stay false until the
        // viewer and the parts service report back, and the part selection is emptied.
        viewerReady = false;
        partsLoaded = false;
        selectedParts = new long[0];
        // The sheet's own headers are added before loading, so its resources are requested with
        // them.
        if (sheet.getHeaders() != null) {
            authHeaders.putAll(sheet.getHeaders());
        }
        showProgress(getString(R.string.viewer_loading));
        // The presenter loads the sheet with this activity as listener and the gathered headers;
        // the viewer's callbacks then drive progress, readiness and rendering.
        viewerPresenter.loadSheet(sheet, file.entitySource, this, getSupportFragmentManager(), true, authHeaders);
        // The sheet's comments become pins in the viewer once it is ready (PinSyncFragment, which shows no view).
        FragmentTransaction pins = getSupportFragmentManager().beginTransaction();
        // The previous sheet's pin fragment is removed in the same transaction that adds the new
        // one, so only one stays under TAG_PINS.
        Fragment oldPins = getSupportFragmentManager().findFragmentByTag(TAG_PINS);
        if (oldPins != null) {
            pins.remove(oldPins);
        }
        // commitAllowingStateLoss lets this run even after the state was saved, at the price that
        // the change may be lost on recreation.
        pins.add(BaseViewerCommentsFragment.newInstance(new PinSyncFragment(), sheet, file.actionsJson, file.version_id, true, true), TAG_PINS)
                .commitAllowingStateLoss();
        // An open sheets panel marks the new sheet as selected.
        SheetsFragment sheets = findPanel(SheetsFragment.class);
        if (sheets != null) {
            sheets.selectSheet(sheet.id);
        }
        // keepOpen is true when a comment asks for its sheet, so the drawer stays; the other
        // callers close it.
        if (!keepOpen) {
            closePanel();
        }
        // The menu is prepared again: with viewerReady false the viewer's items turn disabled
        // until onViewerReady.
        invalidateOptionsMenu();
    }

    /**
     * Shows the file's current sheet, or its default one, once its sheets are ready.
     */
    public final void showDefaultSheet(FileEntity entity) {
        // Nothing happens until the sheets list exists and reports itself ready; onLoadFinished
        // calls this again as rows change.
        if (entity == null || entity.sheetsList == null || !entity.sheetsList.isReadyForViewing()) {
            return;
        }
        SheetEntity sheet = null;
        // The current sheet is looked up by id in the fresh list, so the shown entity carries the
        // list's newest data; if ids repeat, the loop keeps the last match.
        if (currentSheet != null && entity.sheetsList.mSheets != null) {
            for (SheetEntity candidate : entity.sheetsList.mSheets) {
                if (candidate.id != null && candidate.id.equals(currentSheet.id)) {
                    sheet = candidate;
                }
            }
        }
        // No current sheet, or it is not in the list: the list's default sheet is shown.
        if (sheet == null) {
            sheet = entity.sheetsList.getDefaultSheet();
        }
        // keepOpen false: showing a sheet this way closes the drawer.
        showSheet(sheet, false);
    }

    @Override
    public boolean handleSheetClick(SheetEntity sheet) {
        // An animation sheet never replaces the shown sheet; it plays as a tool over it and the
        // click counts as handled.
        if (sheet != null && sheet.isFusion360Animation()) {
            showAnimation(sheet);
            return true;
        }
        // A null sheet or the sheet already shown returns false and changes nothing.
        if (sheet == null || (currentSheet != null && sheet.id != null && sheet.id.equals(currentSheet.id))) {
            return false;
        }
        // The sheet's state is fetched again before it is shown.
        AppHelper.sendWithCallback(this, StorageService.buildFileInfoIntent(this, file.id), new SheetRefreshCallback(this, true));
        // The tapped sheet becomes currentSheet at once; the viewer is loaded later, from the
        // refreshed information, not by this method.
        currentSheet = sheet;
        return true;
    }

    /**
     * An animation sheet plays over the viewer (FusionAnimationFragment), with the viewer page's environment
     * and the user's token (a public link's viewer has none).
     */
    public void showAnimation(SheetEntity sheet) {
        // The animation's arguments start as a copy of the viewer fragment's own arguments, so it
        // shares the page's settings; with no viewer fragment yet they start empty.
        LmvDelegate delegate = (LmvDelegate) viewerPresenter.activeDelegate;
        Bundle args = delegate != null && delegate.viewerFragment != null ? new Bundle(delegate.viewerFragment.getArguments()) : new Bundle();
        args.putSerializable(FusionAnimationFragment.ARGS_SHEET_ENTITY, sheet);
        com.evrinex.sdk.model.responses.AccountInfo user = SessionManager.getInstance().getCurrentUser();
        // With no signed-in user the token is an empty string.
        args.putString("com.evrinex.lmv.bridge.LmvFragment.token-auth1", user != null ? user.getOAuth2Token() : "");
        FusionAnimationFragment animation = new FusionAnimationFragment();
        animation.setArguments(args);
        // The animation covers the screen: the sheets panel closes at once.
        drawerLayout.closeDrawer(GravityCompat.END, false);
        // Placed under TAG_TOOL, so back and stopTool remove it like any tool, and stopTool also
        // hands the bridge back to the model's page.
        getSupportFragmentManager().beginTransaction().add(R.id.viewer_tool_content, animation, TAG_TOOL)
                .commitAllowingStateLoss();
    }

    @Override
    public Intent createResultIntent(boolean shouldCloseCurrentActivity) {
        // The sheets panel's refresh: the file's information again, which stores its sheets anew.
        return StorageService.buildFileInfoIntent(this, file.id);
    }

    @Override
    public void refresh() {
        // Runs only after markNeedsRefresh; clearing the flag first means repeated calls send a
        // single request.
        if (needsRefresh) {
            needsRefresh = false;
            AppHelper.sendWithCallback(this, StorageService.buildFileInfoIntent(this, file.id), new SheetRefreshCallback(this, true));
        }
    }

    public void markNeedsRefresh() {
        needsRefresh = true;
    }

    /**
     * Watches the file's sheets: the manifest's sheets are stored by the download service.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Public-link files add the hub_id parameter shown to the sheets URI; other files query
        // the plain sheets URI.
        Uri uri = file.isPublicLink() ? Uri.parse(SheetEntity.CONTENT_URI + "?hub_id=DUMMY_PUBLIC_HUB_ID") : SheetEntity.CONTENT_URI;
        // Rows of this file whose download did not fail or has no status yet, default sheet first,
        // then by numeric _id; the CAST sorts an id of 10 after 9 instead of after 1.
        return new CursorLoader(this, uri, null, "file_id =? AND ( download_status != ? OR download_status IS NULL )",
                new String[]{file.id, String.valueOf(DownloadManager.STATUS_FAILED)}, "use_as_default DESC,  CAST (_id AS INTEGER) ASC");
    }

    /**
     * The file's sheets changed: the first time they are ready, the current (or default) sheet
     * is shown.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // An empty result leaves file.sheetsList as it was.
        if (cursor == null || !cursor.moveToFirst()) {
            return;
        }
        ArrayList<SheetEntity> sheets = new ArrayList<>();
        do {
            // Rows that do not become an entity are skipped; the others are initialised from the
            // row before joining the list.
            SheetEntity sheet = BaseEntity.createFromCursor(SheetEntity.class, cursor);
            if (sheet != null) {
                sheet.OnInitiatingFromCursor();
                sheets.add(sheet);
            }
        } while (cursor.moveToNext());
        // The whole list is replaced on every change, so file.sheetsList matches the current rows.
        file.sheetsList = new FileEntity.SheetsList(sheets);
        // Only before the first sheet is shown does a change pick one; later it just updates the
        // list.
        if (!sheetShown) {
            showDefaultSheet(file);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    //endregion

    //region messages

    public void setTitleText(String text, boolean isProgress) {
        // One entry point for the status line: progress text with the spinner, or a plain message
        // without it.
        if (isProgress) {
            showProgress(text);
        } else {
            showInfoMessage(text);
        }
    }

    public final void showProgress(String text) {
        progressBar.setVisibility(View.VISIBLE);
        // Cancels a running fade of the status text and restores full opacity, so text set during
        // a fade shows fully.
        statusText.animate().cancel();
        statusText.setAlpha(1.0f);
        statusText.setText(text);
        statusText.setVisibility(View.VISIBLE);
        // The message line and the status line never show together.
        messageText.setVisibility(View.GONE);
    }

    public void showErrorMessage(int messageId) {
        showInfoMessage(getString(messageId));
    }

    /**
     * The file is not ready for viewing: the message is shown, and a dialog offers to notify the
     * user once it is ready (either answer closes the viewer).
     */
    public void showTranslationError(int messageId) {
        // The message stays on screen behind the dialog, which gets the same text with the
        // question appended.
        showInfoMessage(getString(messageId));
        Bundle args = new Bundle();
        args.putSerializable("ARGS_FILE_ENTITY", file);
        args.putSerializable("ARGS_SHEET_ENTITY", currentSheet);
        args.putString("ARGS_ERROR_MESSAGE", getString(messageId) + "\n\n" + getString(R.string.file_error_translation_notify_question));
        // Asks the dialog to offer the notification for when the file becomes viewable, with the
        // open-file action and the check-translation category.
        args.putBoolean("ARGS_NOTIFY_WHEN_TRANSLATION_READY", true);
        args.putSerializable("ARGS_ERROR_ACTION", ErrorReportParams.Action.OpenFile);
        args.putSerializable("ARGS_ERROR_CATEGORY", ErrorReportParams.Category.CheckTranslation);
        // The application's translation-update settings go with the dialog.
        args.putSerializable("ARGS_CHECK_TRANSLATION_META_DATA", application.getTranslationUpdateSettings());
        showTranslationDialog(args);
    }

    public final void showTranslationDialog(Bundle args) {
        TranslationRequestDialog dialog = new TranslationRequestDialog();
        dialog.setArguments(args);
        // Shown under TAG_DIALOG, the tag shared by this screen's dialogs.
        dialog.show(getSupportFragmentManager(), TAG_DIALOG);
    }

    public void showInfoMessage(String message) {
        // Hides the spinner and the status line so only the message shows.
        progressBar.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        messageText.setText(message);
        messageText.setVisibility(View.VISIBLE);
    }

    /**
     * A warning leaves the viewer usable: it is shown as a toast.
     */
    public void showWarningMessage(String message) {
        // Placed at the top through the toast presenter, leaving the message and status lines as
        // they are.
        toastPresenter.showAtTop(Toast.makeText(this, message, Toast.LENGTH_LONG));
    }

    public void reportError(int messageId, ErrorReportParams.Action action, ErrorReportParams.Category category,
                            ErrorReportParams.ErrorCodeSource codeSource, int errorCode) {
        // The code is built from the action, category, source and error code, and appears in
        // parentheses both on screen and in the report's title.
        String code = action.actionCode + category.categoryCode + codeSource.sourceCode + errorCode;
        showInfoMessage(getString(messageId) + "\n(" + code + ")");
        // The report is sent before the dialog shows, so it goes out whatever the user answers.
        sendErrorReport(getString(messageId) + " (" + code + ")", code, action, category);
        // The error is also shown in a dialog whose OK closes the viewer.
        Bundle args = new Bundle();
        args.putSerializable("ARGS_FILE_ENTITY", file);
        args.putSerializable("ARGS_SHEET_ENTITY", currentSheet);
        args.putString("ARGS_ERROR_MESSAGE", getString(messageId));
        args.putSerializable("ARGS_ERROR_ACTION", action);
        args.putSerializable("ARGS_ERROR_CATEGORY", category);
        args.putSerializable("ARGS_ERROR_CODE_SOURCE", codeSource);
        args.putInt("ARGS_ORIGINAL_ERROR_CODE", errorCode);
        // The dialog is told to close the viewer once dismissed.
        args.putBoolean("ARGS_CLOSE_ACTIVITY", true);
        showTranslationDialog(args);
    }

    /**
     * Sends the error report (ReportErrorRequest to api_report_error) with the device's and the
     * file's details, off the main thread.
     */
    public void sendErrorReport(String title, String code, ErrorReportParams.Action action, ErrorReportParams.Category category) {
        final ErrorReportParams params = new ErrorReportParams();
        // All details are gathered on the main thread; only the network call runs on the new
        // thread.
        params.appVersion = String.valueOf(application.getVersionCode());
        params.platform = "Android";
        params.osVersion = Build.VERSION.RELEASE;
        params.manufactor = Build.MANUFACTURER;
        params.model = Build.MODEL;
        params.network = AnalyticsTracker.getNetworkType(this);
        params.errorCode = code;
        params.fileId = file.id;
        params.fileName = file.name;
        params.fileType = file.getMimeType();
        params.fileSource = String.valueOf(file.entitySource);
        params.action = action;
        params.category = category;
        final ReportErrorRequest request = new ReportErrorRequest(params, title);
        final A360NetworkClient client = SessionManager.getInstance().apiClient;
        // A plain thread with no result handling: the response is neither read nor shown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                client.sendRequest(R.string.api_report_error, request, BaseResponse.class, client.createAuthHeaders());
            }
        }).start();
    }

    public void showViewerError(ErrorHandler.ErrorCodes errorCode) {
        // Codes not listed in the switch, and a null code, keep the generic unknown-error message.
        int messageId = R.string.viewer_error_unknown;
        if (errorCode != null) {
            switch (errorCode) {
                case NETWORK_FAILURE:
                case NETWORK_SERVER_ERROR:
                case NETWORK_UNHANDLED_RESPONSE_CODE:
                    messageId = R.string.viewer_error_network;
                    break;
                case NETWORK_ACCESS_DENIED:
                    messageId = R.string.open_file_failed_permissions;
                    break;
                case NETWORK_FILE_NOT_FOUND:
                    messageId = R.string.fetching_file_is_not_available;
                    break;
                case BROWSER_WEBGL_NOT_SUPPORTED:
                case BROWSER_WEBGL_DISABLED:
                    messageId = R.string.viewer_error_webgl;
                    break;
                case BAD_DATA:
                case BAD_DATA_NO_VIEWABLE_CONTENT:
                case BAD_DATA_MODEL_IS_EMPTY:
                    messageId = R.string.viewer_error_no_content;
                    break;
                default:
                    break;
            }
        }
        showErrorMessage(messageId);
    }

    public void showModelMessages(ModelMessageList messages) {
        View button = findViewById(R.id.viewer_model_messages_button);
        // No messages, or a null list, hides the button again; otherwise its click listener gets
        // the current list.
        if (messages == null || messages.getCount() == 0) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new ModelMessageClickListener(this, messages));
    }

    public void setModelMessageList(ModelMessageList messages) {
        // Kept for the warnings menu item, whose visibility onPrepareOptionsMenu bases on this
        // list's count.
        this.modelMessageList = messages;
    }

    /**
     * Shows the model's messages in a dialog.
     */
    public static void updateModelMessages(ViewerActivity activity, ModelMessageList messages) {
        // Does nothing for a finishing activity or for no messages.
        if (activity.isFinishing() || messages == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.viewer_model_messages_title)
                .setMessage(messages.getErrorsAndWarningsStrings())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public Toaster getViewerBridge() {
        return toastPresenter;
    }

    //endregion

    //region viewer events (ViewerEventsHandler.Callbacks)

    @Override
    public void reportLoadTime(Long loadTimeMs) {
    }

    @Override
    public void onViewerError(ErrorHandler.ErrorCodes errorCode, String description) {
        showViewerError(errorCode);
    }

    @Override
    public void onRenderProgress(int progressPercentage) {
        // The spinner shows again and the status line gives the percentage.
        progressBar.setVisibility(View.VISIBLE);
        statusText.setText(getString(R.string.viewer_loading_progress, progressPercentage));
    }

    @Override
    public void onRenderCompleted() {
        progressBar.setVisibility(View.GONE);
        // The loaded text is faded out afterwards by ViewerFadeOutTask, posted on the status view.
        statusText.setText(R.string.viewer_loaded);
        statusText.post(new ViewerFadeOutTask(this));
        // Re-applies the current module so the docked bar appears when loading ends, if no tool
        // runs and a sheet is shown.
        applyViewerModule(getViewerModule());
    }

    @Override
    public void onViewerReady() {
        // From here markup, measure, settings and new comments work for this sheet.
        viewerReady = true;
        if (currentSheet != null) {
            // Settings chosen before the viewer was ready, or kept from saved state, reach the
            // page now.
            viewerPresenter.applySettings(currentSheet.mSheetType, true, viewerSettings);
        }
        // The sheets tab shows only for files with more than one sheet.
        dockedBarController.setTabVisible(DockedBarController.DockedTab.Sheets,
                file.sheetsList != null && file.sheetsList.getSheetsCount() > 1);
        buttonController.viewCubeEnabled = true;
        buttonController.updateForEntity(file, false, true);
        statusText.post(new ViewerDeferredTask(this));
        // The pin fragment waits for this call before placing the sheet's comments as pins.
        PinSyncFragment pins = (PinSyncFragment) getSupportFragmentManager().findFragmentByTag(TAG_PINS);
        if (pins != null) {
            pins.markViewerReady();
        }
        // The menu is prepared again with viewerReady now true, enabling the viewer's items.
        invalidateOptionsMenu();
    }

    @Override
    public void onPropertiesReady(LinkedHashMap<String, String> properties) {
        // Kept in lastProperties; an open properties panel is updated at once.
        lastProperties = properties;
        PartPropertiesFragment fragment = findPanel(PartPropertiesFragment.class);
        if (fragment != null) {
            fragment.updateProperties(properties);
        }
    }

    @Override
    public void onScreenShotTaken(Bitmap screenShot) {
        // A bitmap that could not be saved shows a short failure toast instead of the share
        // dialog.
        String path = saveBitmap(screenShot);
        if (path == null) {
            toastPresenter.showToast(R.string.create_content_file_saved_failed, Toaster.ToastLength.SHORT);
            return;
        }
        ScreenshotShareDialog.newInstance(path).show(getSupportFragmentManager(), TAG_DIALOG);
    }

    @Override
    public String saveBitmap(Bitmap bitmap) {
        // A null bitmap gives a null path, which callers treat as a failure.
        if (bitmap == null) {
            return null;
        }
        File saved = AppHelper.saveBitmapToFile(this, bitmap);
        return saved != null ? saved.getPath() : null;
    }

    @Override
    public String saveMarkupSvg(String svgData) {
        // Markups go to a markups folder in the app's cache; it is created on first use, and null
        // is returned if that fails.
        File folder = new File(getCacheDir(), "markups");
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        // Each file is named markup_ plus the current time in milliseconds.
        File svgFile = new File(folder, "markup_" + System.currentTimeMillis() + ".svg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(svgFile);
            // The SVG text is written as UTF-8; a write error returns null.
            out.write(svgData.getBytes("UTF-8"));
            return svgFile.getPath();
        } catch (IOException e) {
            return null;
        } finally {
            // The stream is closed in every case, and an error while closing is ignored.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public void onSelectionChanged(long[] selectedNodes) {
        // A null selection becomes an empty array, keeping selectedParts non-null.
        selectedParts = selectedNodes != null ? selectedNodes : new long[0];
        BaseSelection model = viewerPresenter.getViewerModel();
        if (model != null) {
            // The model takes boxed Longs, so each id is copied into a Long array of the same
            // length.
            Long[] parts = new Long[selectedParts.length];
            for (int i = 0; i < selectedParts.length; i++) {
                parts[i] = selectedParts[i];
            }
            model.setParts(parts);
        }
        // An open properties panel follows the new selection.
        PartPropertiesFragment properties = findPanel(PartPropertiesFragment.class);
        if (properties != null) {
            properties.setSelectedParts(selectedParts);
        }
    }

    @Override
    public void refreshPartsState() {
        // Only an open parts panel refreshes; with another panel or none this does nothing.
        PartsFragment parts = findPanel(PartsFragment.class);
        if (parts != null) {
            parts.refreshPartsList();
        }
    }

    @Override
    public void onMarkupLoaded() {
    }

    @Override
    public void onLayersListLoaded(long startTime, int layersCount, boolean isJsonLocal) {
        // The layers tab shows only when the sheet has at least one layer; an error hides it.
        dockedBarController.setTabVisible(DockedBarController.DockedTab.Layers, layersCount > 0);
    }

    @Override
    public void onLayersListError(int errorCode, String message) {
        dockedBarController.setTabVisible(DockedBarController.DockedTab.Layers, false);
    }

    @Override
    public void onPartsListLoaded(long startTime, Bundle data) {
        // Recorded so panels opened later (parts, properties) know the data is ready.
        partsLoaded = true;
        dockedBarController.setTabVisible(DockedBarController.DockedTab.Parts, true);
        dockedBarController.setTabVisible(DockedBarController.DockedTab.Properties, true);
        // An open parts panel gets its data now; one opened later gets it in createPanel.
        loadPartsList();
    }

    @Override
    public void onPartsListError(int errorCode, String message) {
        // The failure message goes to an open parts panel only.
        PartsFragment parts = findPanel(PartsFragment.class);
        if (parts != null) {
            parts.error(message);
        }
    }

    /**
     * The parts of the current sheet are in the database: an open parts panel shows them.
     */
    public void loadPartsList() {
        PartsFragment parts = findPanel(PartsFragment.class);
        // Needs both the open panel and the viewer's model; without the model the panel is left
        // waiting.
        if (parts != null && viewerPresenter.getViewerModel() != null) {
            parts.onDataReady(viewerPresenter.getViewerModel());
        }
    }

    //endregion

    //region ViewerListener

    @Override
    public void onInitialized() {
    }

    @Override
    public void onLoaded() {
        // Both the viewer callback paths end in onRenderCompleted.
        onRenderCompleted();
    }

    @Override
    public void onSelection(Long dbId) {
        // A single selected id becomes a one-element array; null means nothing is selected.
        onSelectionChanged(dbId == null ? new long[0] : new long[]{dbId});
    }

    @Override
    public void onEventData(long event, Bundle data) {
    }

    @Override
    public void onSnapshot(Bitmap bitmap) {
        onScreenShotTaken(bitmap);
    }

    @Override
    public String encodeBitmap(Bitmap bitmap) {
        return saveBitmap(bitmap);
    }

    @Override
    public void onModelProgress(long type, int progressPercentage, boolean done) {
        // Progress and completion come from one callback, split on done.
        if (done) {
            onRenderCompleted();
        } else {
            onRenderProgress(progressPercentage);
        }
    }

    @Override
    public void setParameter(int viewerId, String key) {
    }

    @Override
    public void setOption(int viewerId, String key) {
    }

    @Override
    public void setMode(int sheetType) {
    }

    @Override
    public void onError(ErrorHandler.ErrorCodes errorCode, String desc) {
        onViewerError(errorCode, desc);
    }

    @Override
    public void setSelectedIds(long[] parts) {
        onSelectionChanged(parts);
    }

    @Override
    public void setProperties(LinkedHashMap<String, String> props) {
        onPropertiesReady(props);
    }

    @Override
    public String getConfigValue(String key) {
        // Configuration values come from the application's preferences by key.
        return application.getPrefs().getStringByKey(key);
    }

    @Override
    public void reset() {
        // With no viewer fragment yet, resetting the view does nothing.
        LmvDelegate delegate = (LmvDelegate) viewerPresenter.activeDelegate;
        if (delegate != null && delegate.viewerFragment != null) {
            delegate.viewerFragment.resetHomeView();
        }
    }

    @Override
    public void close() {
        finish();
    }

    //endregion

    //region panels and the docked bar

    public void assignButtonToDockedBarListener(View button) {
        // Buttons given here send their clicks to onClick, which dispatches by view id.
        if (button != null) {
            button.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.viewer_docked_bar_sheets) {
            togglePanel(DockedBarController.DockedTab.Sheets);
        } else if (id == R.id.viewer_docked_bar_layers) {
            togglePanel(DockedBarController.DockedTab.Layers);
        } else if (id == R.id.viewer_docked_bar_parts) {
            togglePanel(DockedBarController.DockedTab.Parts);
        } else if (id == R.id.viewer_docked_bar_comments) {
            togglePanel(DockedBarController.DockedTab.Comments);
        } else if (id == R.id.viewer_docked_bar_properties) {
            togglePanel(DockedBarController.DockedTab.Properties);
        } else if (id == R.id.viewer_walking_man_button) {
            // The walking-man button switches walkthrough on or off according to the button
            // controller's flag.
            if (buttonController.walkthroughActive) {
                disableWalkthrough();
            } else {
                startWalkthrough();
            }
        } else if (id == R.id.viewer_walkthrough_gravity_button) {
            // Any mode but WITH_GRAVITY switches to WITH_GRAVITY, and WITH_GRAVITY switches to
            // WITHOUT_GRAVITY; the button's selected state follows.
            boolean gravity = viewerSettings.walkthroughMode != ViewerSettings.WalkthroughMode.WALKTHROUGH_WITH_GRAVITY;
            viewerSettings.walkthroughMode = gravity ? ViewerSettings.WalkthroughMode.WALKTHROUGH_WITH_GRAVITY
                    : ViewerSettings.WalkthroughMode.WALKTHROUGH_WITHOUT_GRAVITY;
            v.setSelected(gravity);
            LmvDelegate delegate = (LmvDelegate) viewerPresenter.activeDelegate;
            if (delegate != null && delegate.viewerFragment != null) {
                delegate.viewerFragment.firstPersonTool.enableGravity(gravity);
            }
        }
    }

    public void togglePanel(DockedBarController.DockedTab tab) {
        // Tapping the tab whose panel is open closes the drawer; any other tab opens its panel in
        // place of the current one.
        if (tab == openTab && drawerLayout.isDrawerOpen(GravityCompat.END)) {
            closePanel();
            return;
        }
        openPanel(tab);
    }

    public void openPanel(DockedBarController.DockedTab tab) {
        // No panel opens before a sheet is known, since several panels are built from
        // currentSheet.
        if (currentSheet == null) {
            return;
        }
        Fragment panel = createPanel(tab);
        if (panel == null) {
            return;
        }
        openTab = tab;
        // replace keeps one panel in the drawer under TAG_PANEL.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.viewer_drawer_content, panel, TAG_PANEL)
                .commitAllowingStateLoss();
        // The docked bar's tab is toggled to match; onPanelToggled toggles it back once the drawer
        // closes.
        dockedBarController.toggleTab(tab);
        drawerLayout.openDrawer(GravityCompat.END);
    }

    public final Fragment createPanel(DockedBarController.DockedTab tab) {
        switch (tab) {
            case Sheets: {
                SheetsFragment fragment = new SheetsFragment();
                Bundle args = new Bundle();
                // The sheets panel gets the file, the current sheet's id and the headers, so it
                // can mark the shown sheet and load previews.
                args.putString("ARG_FILE_ID", file.id);
                args.putSerializable("ARG_FILE_ENTITY", file);
                args.putString("ARGS_CURRENT_SHEET_ID", currentSheet.id);
                args.putSerializable("ARGS_FILE_TYPE", file.modelType);
                args.putSerializable("ARGS_FILE_SOURCE", file.entitySource);
                args.putString("ARGS_FILE_NAME", file.name);
                args.putSerializable(SheetsFragment.ARGS_AUTH_HEADERS, authHeaders);
                args.putBoolean("ARGS_IS_PUBLIC", file.isPublicLink());
                args.putBoolean("ARG_IS_WEB_GL_VIEWER", true);
                fragment.setArguments(args);
                return fragment;
            }
            case Layers: {
                // The tab shows only once the sheet's layers are stored: the panel lists them at once.
                LayerListFragment fragment = LayerListFragment.newInstance(currentSheet.getFileUrl(), null,
                        viewerPresenter.getViewerModel(), true);
                fragment.onLayersReady();
                return fragment;
            }
            case Parts: {
                PartsFragment fragment = PartsFragment.newInstance();
                // With parts loaded the panel gets the model's data at once; otherwise it only
                // gets the model as its source, and loadPartsList delivers the data after
                // onPartsListLoaded.
                if (partsLoaded && viewerPresenter.getViewerModel() != null) {
                    fragment.onDataReady(viewerPresenter.getViewerModel());
                } else if (viewerPresenter.getViewerModel() != null) {
                    fragment.setDataSource(viewerPresenter.getViewerModel());
                }
                return fragment;
            }
            case Properties: {
                PartPropertiesFragment fragment = new PartPropertiesFragment();
                Bundle args = new Bundle();
                args.putString("ARGS_MODEL_URL", currentSheet.getFileUrl());
                args.putLongArray("ARGS_SELECTED_PARTS", selectedParts);
                fragment.setArguments(args);
                // The fragment reads its selection and the parts' state from these calls, not from its arguments.
                fragment.setSelectedParts(selectedParts);
                if (partsLoaded) {
                    fragment.markPartsReady();
                }
                return fragment;
            }
            case Comments: {
                // The comments panel is built for the current sheet and the file's version, like
                // the pin fragment in showSheet.
                CommentsFragment fragment = (CommentsFragment) BaseViewerCommentsFragment.newInstance(new CommentsFragment(),
                        currentSheet, file.actionsJson, file.version_id, true, true);
                // The viewer's model listens to the panel's pins.
                fragment.setPinListener(viewerPresenter.getViewerModel());
                return fragment;
            }
            default:
                // A tab without a panel returns null, and openPanel then leaves the drawer as it
                // is.
                return null;
        }
    }

    public void closePanel() {
        // Does nothing when the drawer is already closed.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
        }
    }

    /**
     * Follows the drawer: once it has settled closed, no tab stays selected.
     */
    public void onPanelToggled(int state) {
        // Acts only once the drawer is idle and closed, so a drag that ends open keeps the tab
        // selected.
        if (state == DrawerLayout.STATE_IDLE && !drawerLayout.isDrawerOpen(GravityCompat.END) && openTab != null) {
            dockedBarController.toggleTab(openTab);
            openTab = null;
        }
    }

    @SuppressWarnings("unchecked")
    public final <T extends Fragment> T findPanel(Class<T> type) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment panel = fm.findFragmentByTag(TAG_PANEL);
        // isInstance is false for null, so no panel, or a panel of another type, gives null.
        return type.isInstance(panel) ? (T) panel : null;
    }

    @Override
    public void onPartsChanged() {
        refreshPartsState();
    }

    /**
     * A part or layer tapped in a panel is selected in the viewer.
     */
    @Override
    public void onEntityClick(long id, BaseEntity entity, View v) {
        // Only a click with no entity acts: it posts an isolate-layer event with the id on
        // LmvViewerBus; clicks with an entity do nothing here.
        if (entity == null) {
            LmvViewerBus.getInstance().post(new LmvInteractions.LayerVisibilityEvent(EventOrigin.LayersList,
                    LmvInteractions.LayerVisibilityEvent.ACTION.IsolateLayer, id));
        }
    }

    /**
     * A part's details: the properties panel opens on it.
     */
    @Override
    public void onEntityClicked(BaseEntity entity) {
        // A part with an id becomes the sole selection before the properties panel opens; other
        // entities open it on the current selection.
        if (entity instanceof LmvPartEntity && ((LmvPartEntity) entity).id != null) {
            selectedParts = new long[]{((LmvPartEntity) entity).id};
        }
        openPanel(DockedBarController.DockedTab.Properties);
    }

    /**
     * A part's actions (the parts row's menu): the items the selection offers (ContextualMenu), by
     * title, each acting on the part through PartActions.
     */
    @Override
    public void showActionsMenu(final Long id, final BaseEntity entity, View anchor) {
        BaseSelection model = viewerPresenter.getViewerModel();
        // The menu needs a part id and a long-keyed selection model; otherwise nothing shows.
        if (id == null || !(model instanceof LongSelection)) {
            return;
        }
        ContextualMenu actionsMenu = new ContextualMenu(application, model);
        PartActions actions = new PartActions((LongSelection) model);
        PopupMenu menu = new PopupMenu(this, anchor);
        // One popup item per entry the selection offers, ordered by the item's ordinal; items
        // without a case of their own open the part's properties through ShowPartClickListener.
        for (ContextualMenu.MenuItemData data : actionsMenu.menuItems.values()) {
            MenuItem.OnMenuItemClickListener listener;
            switch (data.item) {
                case isolate: listener = new IsolateEntityClickListener(actionsMenu, actions, id); break;
                case hide: listener = new HideEntityClickListener(actionsMenu, actions, id, entity); break;
                case show: listener = new ShowEntityClickListener(actionsMenu, actions, id, entity); break;
                case showAll: listener = new ShowAllClickListener(actionsMenu, actions); break;
                case addComment: listener = new AddCommentClickListener(actionsMenu, actions, id); break;
                default: listener = new ShowPartClickListener(actionsMenu, actions, model, id); break;
            }
            menu.getMenu().add(Menu.NONE, data.item.menuId, data.item.ordinal(), data.item.titleId).setOnMenuItemClickListener(listener);
        }
        menu.show();
    }

    /**
     * A long press on the model (LmvViewerFragment.onTriggerContextMenu): the parts hit are selected
     * and the contextual menu opens around the touched point; show, which has no icon there, is left
     * to the parts' menus.
     */
    @Subscribe
    public void onLocationTouched(LmvInteractions.InteractionEvent event) {
        BaseSelection model = viewerPresenter.getViewerModel();
        // A touch that hit no part, or a model that is not long-keyed, opens no menu.
        if (event.partIds == null || event.partIds.length == 0 || !(model instanceof LongSelection)) {
            return;
        }
        // The touched parts become the selection before the menu is built, so its actions act on
        // them.
        onSelectionChanged(event.partIds);
        // A menu still open from an earlier press is hidden and its center view detached, so only
        // one menu is on screen.
        if (contextualMenu != null) {
            contextualMenu.hideMenu(false);
            contextualMenu.popupInfo.detach();
        }
        LinearLayout center = new LinearLayout(this);
        contextualMenu = new ContextualMenuView(center, new WeakReference<Activity>(this), application, model);
        PartActions actions = new PartActions((LongSelection) model);
        // The center is a square of minWidthPx centered on the touch: with a size of 100 and a
        // touch at (300, 500), its top-left margins are (250, 450).
        int size = ContextualMenuView.minWidthPx;
        FloatingActionButton.LayoutParams params = new FloatingActionButton.LayoutParams(size, size);
        params.setMargins((int) event.touchLocation[0] - size / 2, (int) event.touchLocation[1] - size / 2, 0, 0);
        center.setBackgroundResource(R.drawable.viewer_contextual_menu_item_background);
        contextualMenu.popupInfo = new FloatingActionButton.Builder(this).setBackgroundDrawable(android.R.color.transparent)
                .setContentView(center, new FloatingActionButton.LayoutParams(size, size)).setLayoutParams(params).setPosition(FloatingActionButton.POSITION_TOP_LEFT).build();
        // Items are spread over a full circle of radius maxWidthPx, starting at the Right
        // direction's angle and ending 360 degrees later.
        contextualMenu.itemLayout = new FloatingActionMenu.Builder(this).attachTo(contextualMenu.popupInfo)
                .setRadius(ContextualMenuView.maxWidthPx).setStartAngle(ContextualMenuView.Direction.Right.degrees)
                .setEndAngle(ContextualMenuView.Direction.Right.degrees + 360)
                .setAnimationHandler(new CenterMenuAnimationHandler()).build();
        // Tapping the center closes the menu.
        contextualMenu.popupInfo.setOnClickListener(new ClosePanelClickListener(contextualMenu));
        for (ContextualMenu.MenuItemData data : contextualMenu.menuItems.values()) {
            View.OnClickListener listener;
            switch (data.item) {
                case isolate: listener = new IsolateMenuClickListener(contextualMenu, actions); break;
                case hide: listener = new HideMenuClickListener(contextualMenu, actions); break;
                case showAll: listener = new ViewerMenuClickListener(contextualMenu, actions); break;
                case addComment: listener = new ArrayActionClickListener(contextualMenu, actions, event.touchLocation, event.camera, event.partIds, event.hitPoint); break;
                case openProperties: listener = new SelectItemClickListener(contextualMenu, actions, model); break;
                // Items without a case here, such as show, are left out of the circle.
                default: continue;
            }
            contextualMenu.addMenuItemView(this, data, listener);
        }
        contextualMenu.itemLayout.open(true);
        // The menu hides by itself after CONTEXTUAL_MENU_HIDE_MILLIS unless closed sooner.
        contextualMenu.handler.postDelayed(new AutoHideRunnable(contextualMenu), CONTEXTUAL_MENU_HIDE_MILLIS);
    }

    /**
     * The menus' actions on the selected parts; a comment and the properties panel open here.
     */
    public class PartActions extends PartVisibilityMenuActions {
        public PartActions(LongSelection model) {
            super(ViewerActivity.this, model);
        }

        /** Add comment in the contextual menu: a new comment seen from the given camera, on the parts and the point touched. */
        @Override
        public void performAction(float[] r, String source, long[] partIds, float[] centratePoint) {
            // partIds must hold at least one id, since the first goes to the parent's addComment;
            // each id is stored as a string in one object-info entry.
            NewCommentFragment comment = newComment(source);
            ArrayList<String> ids = new ArrayList<>(), point = new ArrayList<>();
            for (long partId : partIds) {
                ids.add(String.valueOf(partId));
            }
            comment.getArguments().putSerializable("ARGS_OBJECT_INFO", new ArrayList<>(Collections.singletonList(new FileCommentObjectInfo(ids, FileCommentObjectInfo.TYPE_OBJECT))));
            // The touched point, when given, becomes one point-info entry with each coordinate as
            // a string; a part's menu passes none.
            if (centratePoint != null) {
                for (float coordinate : centratePoint) {
                    point.add(String.valueOf(coordinate));
                }
                comment.getArguments().putSerializable("ARGS_POINT_INFO", new ArrayList<>(Collections.singletonList(new FileCommentPointInfo(point))));
            }
            comment.show(getSupportFragmentManager(), TAG_DIALOG);
            super.addComment(partIds[0]);
        }

        /** Add comment in a part's menu. */
        @Override
        public void addComment(long entityId) {
            // The camera is the page's current one; the part is the only id and no point is
            // attached.
            performAction(null, currentCamera(), new long[]{entityId}, null);
        }

        @Override
        public void selectItem(SelectionModel selection) {
            // The properties panel opens on the current selection.
            openPanel(DockedBarController.DockedTab.Properties);
        }

        @Override
        public void showPart(SelectionModel selection, long entityId) {
            // The part becomes the sole selection before the panel opens, so the panel shows it.
            selectedParts = new long[]{entityId};
            openPanel(DockedBarController.DockedTab.Properties);
        }
    }

    //endregion

    //region tools and modules

    public int getViewerModule() {
        return viewerModule;
    }

    /**
     * With no tool running the docked bar shows; a tool hides it.
     */
    public void applyViewerModule(int module) {
        viewerModule = module;
        // The bar stays hidden before any sheet is shown, even with no tool running.
        if (module == MODULE_NONE && sheetShown) {
            dockView.setVisibility(View.VISIBLE);
        } else {
            dockView.setVisibility(View.GONE);
        }
    }

    public void startTool(Fragment tool, int module) {
        // The drawer closes and the viewer's buttons hide before the tool's fragment replaces any
        // tool under TAG_TOOL.
        closePanel();
        buttonController.hideAll(true);
        applyViewerModule(module);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.viewer_tool_content, tool, TAG_TOOL)
                .commitAllowingStateLoss();
    }

    public void stopTool() {
        Fragment tool = getSupportFragmentManager().findFragmentByTag(TAG_TOOL);
        if (tool != null) {
            // With no tool, only the module is reset and the buttons and toolbar restored.
            getSupportFragmentManager().beginTransaction().remove(tool).commitAllowingStateLoss();
        }
        // An animation's page took the bridge (JsCmd): the model's page gets it back.
        if (tool instanceof FusionAnimationFragment) {
            JsCmd.getInstance(((LmvDelegate) viewerPresenter.activeDelegate).viewerFragment.mWebView, null);
        }
        // The viewer leaves the tool's mode: an unsaved markup is dropped, measuring stops.
        if (viewerModule == MODULE_MARKUP) {
            LmvViewerBus.PinEvent.ToViewer.postClearMarkupSvg();
        } else if (viewerModule == MODULE_MEASURE) {
            LmvViewerBus.MeasureEvent.postDeselectMeasureTool();
        }
        // From here the docked bar can show again once applyViewerModule runs.
        viewerModule = MODULE_NONE;
        // The buttons return for the file and the presenter's current state.
        buttonController.showAll(true, file, viewerPresenter);
        // A tool with its own toolbar (an attachment, an animation) made it the action bar.
        setupToolbarLayout();
        invalidateOptionsMenu();
    }

    public void startMarkup() {
        // Markup needs a ready viewer; before that the request is ignored.
        if (!viewerReady) {
            return;
        }
        ViewerMarkupFragment markup = new ViewerMarkupFragment();
        Bundle args = new Bundle();
        args.putSerializable("ARGS_SHEET_ENTITY", currentSheet);
        args.putString("ARGS_VERSION_ID", file.version_id);
        args.putSerializable("ARGS_ANALYTICS_PARAMS", new HashMap<String, String>());
        markup.setArguments(args);
        startTool(markup, MODULE_MARKUP);
    }

    public void startMeasure() {
        if (!viewerReady) {
            return;
        }
        // The measure tool comes from the presenter's delegate for the current sheet, with empty
        // analytics parameters.
        startTool(((LmvDelegate) viewerPresenter.delegate).createMeasureFragment(new HashMap<String, String>(), currentSheet), MODULE_MEASURE);
    }

    public void startWalkthrough() {
        // Walking starts with gravity on; the settings reach the page only if the viewer is ready,
        // and the controls are placed by AecController.
        buttonController.walkthroughActive = true;
        viewerSettings.walkthroughMode = ViewerSettings.WalkthroughMode.WALKTHROUGH_WITH_GRAVITY;
        buttonController.setGravityButtonVisible(true);
        applyViewerSettings();
        aecController.attach(viewerPresenter);
    }

    public void disableWalkthrough() {
        // Turning walkthrough off also hides the gravity button and sends the settings with the
        // mode off.
        buttonController.walkthroughActive = false;
        viewerSettings.walkthroughMode = ViewerSettings.WalkthroughMode.WALKTHROUGH_OFF;
        buttonController.setGravityButtonVisible(false);
        applyViewerSettings();
    }

    public final void applyViewerSettings() {
        // Before the viewer is ready the settings are only kept; onViewerReady applies them.
        if (viewerReady && currentSheet != null) {
            viewerPresenter.applySettings(currentSheet.mSheetType, true, viewerSettings);
        }
    }

    @Override
    public void onSettingsChanged(ViewerSettings settings) {
        viewerSettings = settings;
        applyViewerSettings();
    }

    public final boolean canComment() {
        BaseSelection model = viewerPresenter.getViewerModel();
        // Without a viewer model no comment can be made.
        return model != null && model.canComment(application);
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer first, then a running tool, and only then the screen.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.END)) {
            closePanel();
            return;
        }
        if (getSupportFragmentManager().findFragmentByTag(TAG_TOOL) != null) {
            stopTool();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The viewer's items turn usable only with a ready viewer and a known sheet.
        boolean ready = viewerReady && currentSheet != null;
        setItemEnabled(menu, R.id.viewer_menu_markup, ready);
        setItemEnabled(menu, R.id.viewer_menu_measure, ready);
        setItemEnabled(menu, R.id.viewer_menu_screenshot, ready);
        setItemEnabled(menu, R.id.viewer_menu_settings, ready);
        setItemEnabled(menu, R.id.viewer_menu_home, ready);
        MenuItem warnings = menu.findItem(R.id.viewer_menu_warnings);
        if (warnings != null) {
            // The warnings item shows only when the model has at least one message.
            warnings.setVisible(modelMessageList != null && modelMessageList.getCount() > 0);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private static void setItemEnabled(Menu menu, int id, boolean enabled) {
        MenuItem item = menu.findItem(id);
        if (item != null) {
            item.setEnabled(enabled);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Read once for the screenshot item; it may be null before any sheet is shown.
        LmvDelegate delegate = (LmvDelegate) viewerPresenter.activeDelegate;
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.viewer_menu_markup) {
            startMarkup();
            return true;
        } else if (id == R.id.viewer_menu_measure) {
            startMeasure();
            return true;
        } else if (id == R.id.viewer_menu_screenshot) {
            if (delegate != null && delegate.viewerFragment != null) {
                delegate.viewerFragment.onScreenshotClicked();
            }
            return true;
        } else if (id == R.id.viewer_menu_home) {
            reset();
            return true;
        } else if (id == R.id.viewer_menu_warnings) {
            updateModelMessages(this, modelMessageList);
            return true;
        } else if (id == R.id.viewer_menu_settings) {
            // The dialog shows the focal length the page reports.
            JsCmd.getFocalLength(new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String focalLength) {
                    ViewerSettingsDialog dialog = new ViewerSettingsDialog();
                    Bundle args = new Bundle();
                    args.putSerializable("ARGS_VIEWER_SETTINGS", viewerSettings);
                    args.putSerializable("ARGS_ANALYTICS_PARAMS", new HashMap<String, String>());
                    args.putBoolean("ARGS_IS_3D_SHEET", currentSheet != null && currentSheet.is3D());
                    args.putBoolean("ARGS_IS_PAPER_SHEET", currentSheet != null && currentSheet.is2D());
                    args.putDouble("ARGS_FOCAL_LENGTH", Double.parseDouble(focalLength));
                    dialog.setArguments(args);
                    dialog.show(getSupportFragmentManager(), TAG_DIALOG);
                }
            });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //endregion

    //region comments

    @Subscribe
    public void onCommentPostEvent(CommentEvent.CommentPostEvent event) {
        switch (event.payload) {
            case CommentCreationStarting:
                // A comment cannot start before the viewer is ready, since it records the page's
                // camera.
                if (!viewerReady) {
                    return;
                }
                // The new comment is taken from the page's camera at this moment.
                newComment(currentCamera()).show(getSupportFragmentManager(), TAG_DIALOG);
                break;
            case CommentCreationSuccess:
                toastPresenter.showToast(R.string.viewer_comment_posted, Toaster.ToastLength.SHORT);
                break;
            case CommentCreationFailure:
                toastPresenter.showToast(R.string.viewer_comment_post_failed, Toaster.ToastLength.SHORT);
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onMarkupEvent(CommentEvent.MarkupEvent event) {
        switch (event.payload) {
            case MarkupCreationStarted:
                // The markup tool starts only if the viewer is ready, as startMarkup checks.
                startMarkup();
                break;
            case MarkupCreationCanceled:
            case MarkupCreationSuccess:
            case MarkupCreationFailed:
                // Saving, failing or cancelling all leave the markup tool the same way.
                stopTool();
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onReplyOnComment(CommentEvent.ReplyOnCommentEvent event) {
        NewReplyFragment reply = new NewReplyFragment();
        Bundle args = new Bundle();
        args.putString("ARGS_FILE_ID", file.id);
        args.putString("ARGS_VERSION_ID", file.version_id);
        // The event's text holds the parent comment's id.
        args.putString("ARGS_PARENT_ID", event.text);
        reply.setArguments(args);
        reply.show(getSupportFragmentManager(), TAG_DIALOG);
    }

    @Subscribe
    public void onDisplayImage(CommentEvent.DisplayImageEvent event) {
        ImageViewerFragment image = new ImageViewerFragment();
        Bundle args = new Bundle();
        // The event's text holds the image's URL; the image shows as a tool, so back closes it.
        args.putString("ARGS_IMAGE_URL", event.text);
        image.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.viewer_tool_content, image, TAG_TOOL)
                .commitAllowingStateLoss();
    }

    @Subscribe
    public void onSheetChange(CommentEvent.SheetChangeEvent event) {
        // Only a comment for another sheet acts, and only once the file's sheets are known.
        if (event.payload != CommentEvent.SheetChangeEvent.Action.CommentForDifferentSheetSelected
                || file.sheetsList == null || file.sheetsList.mSheets == null) {
            return;
        }
        for (SheetEntity sheet : file.sheetsList.mSheets) {
            // The sheet is matched by sheetGuid and shown with the drawer kept open; with no match
            // nothing changes.
            if (sheet.sheetGuid != null && sheet.sheetGuid.equals(event.text)) {
                showSheet(sheet, true);
                return;
            }
        }
    }

    /**
     * Opens a new comment on the given parts: called with the object info of the hidden and
     * isolated parts (ExternalDataQueryHandler).
     */
    public void showCommentsFragment(HashMap resultMap, ArrayList results) {
        // The given object-info list replaces the new comment's object info; resultMap is not
        // read.
        NewCommentFragment comment = newComment(currentCamera());
        comment.getArguments().putSerializable("ARGS_OBJECT_INFO", results);
        comment.show(getSupportFragmentManager(), TAG_DIALOG);
    }

    /** A new comment on the file's current sheet, seen from the given camera. */
    public NewCommentFragment newComment(String camera) {
        // The current sheet's guid ties the comment to it; with no sheet it is null.
        return NewCommentFragment.newInstance(file.id, file.version_id, currentSheet != null ? currentSheet.sheetGuid : null, camera);
    }

    /** The page's camera now, or null before the viewer is shown. */
    public String currentCamera() {
        LmvDelegate delegate = (LmvDelegate) viewerPresenter.activeDelegate;
        // Null before a viewer fragment exists.
        return delegate != null && delegate.viewerFragment != null ? delegate.viewerFragment.navigationController.getCurrentCamera() : null;
    }

    //endregion

    /**
     * Places the walkthrough controls once the viewer is laid out: with the gravity button while
     * walking through, without it otherwise.
     */
    public static class AecController {
        public final ViewerActivity activity;

        public AecController(ViewerActivity activity) {
            this.activity = activity;
        }

        /**
         * The layout follows the button controller's walkthrough flag at the time of the call.
         */
        public void attach(AccuratePinMediator presenter) {
            if (activity.buttonController.walkthroughActive) {
                activity.buttonController.layoutGravityButton(presenter);
            } else {
                activity.buttonController.layoutWithoutGravityButton(presenter);
            }
        }
    }
}
