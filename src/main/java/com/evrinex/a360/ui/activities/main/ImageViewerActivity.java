/*
 * Shows an image file full screen with pinch-zoom, and downloads or syncs it first when the local
 * copy is not ready. The FileEntity arrives serialized in the intent. onCreate sets up the
 * toolbar, views and share permissions, then starts a cursor loader for that file's row. Each
 * loaded cursor goes to handleCursor, which refreshes the entity and then does one of four things:
 * displays the local file, waits, closes on failure, or calls openFile to fetch the file. The
 * downloadStarted flag is shared by these steps and saved across re-creation, so a later cursor
 * never calls openFile a second time. Tapping toggles the toolbar. Back cancels a pending
 * download.
 */
package com.evrinex.a360.ui.activities.main;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import app.ui.util.ViewUtils;
import uk.co.senab.photoview.PhotoViewAttacher;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.ui.activities.launcher.A360LauncherActivity;
import com.evrinex.bim360team.R;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.controller.service.content.DownloadFile.DownloadFileService;
import com.evrinex.sdk.controller.service.content.StorageActions.StorageActionsService;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.ModelMessageEntity;
import com.evrinex.sdk.model.entities.ProjectEntity;
import com.evrinex.sdk.model.errors.ErrorEnum;

import app.base.BaseA360Activity;
import app.files.info.PublicLinkDialog;
import app.res.SessionManager;
import app.network.file.task.ManifestCallbacks;
import app.analytics.AnalyticsTracker;
import app.account.AppHelper;
import app.prefs.util.config.NetworkExecutor;
import app.download.DownloadStatus.DownloadState;
import app.sync.state.SyncState;
import app.fileactions.NoOpCallback;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;

public class ImageViewerActivity extends BaseA360Activity implements LoaderManager.LoaderCallbacks{

    public static final String LOG_TAG = ImageViewerActivity.class.getSimpleName();
    
    /**
     * Starts as the serialized intent extra and is replaced by a fresh entity from each non-empty
     * cursor in handleCursor.
     */
    public FileEntity fileEntity;

    public com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

    /**
     * Set after openFile runs. While it is true, handleCursor no longer calls openFile; it closes
     * the viewer if the row reaches Failed. Saved under IS_DOWNLOAD_STARTED, and cleared only by a
     * ForceLogin error.
     */
    public boolean downloadStarted;

    /**
     * Zoom/pan attacher wrapping the image view
     */
    public PhotoViewAttacher imageAttacher;
    public ImageView imageView ;
    /**
     * Its visibility marks that no image has been shown yet. onBackPressed uses it to decide on
     * cancelling, and onLoadingComplete acts only while it is visible.
     */
    public ProgressBar progressBar;

    /**
     * FileEntity extra key
     */
    public static final String IMAGE_DATA_EXTRA_KEY =
            LOG_TAG + "image_data";

    /** was the file returned as being in translation state? */
    public boolean translationPending = false;

    /**
     * Both flags are read in onCreate. If either is false, the share item gets a disabled icon and
     * choosing it shows an explanatory toast instead of the dialog.
     */
    public boolean shareAllowedByTeam = true;
    public boolean shareAllowedByProject = true;

    /**
     * super runs first, then the download is cancelled when the entity is Pending or Downloading,
     * or when the progress bar is still visible. The progress check only applies when
     * downloadResult is non-null, because all three conditions sit inside that null check.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (fileEntity != null &&
            fileEntity.downloadResult != null &&
            (fileEntity.downloadResult.equals(DownloadState.Pending) ||
             fileEntity.downloadResult.equals(DownloadState.Downloading) ||
             progressBar.getVisibility() == View.VISIBLE)) {
            AnalyticsTracker.trackOpenFileStatus(this, R.string.analytics_value_status_cancel, null, null);
            String hubId = null;
            // Public links pass the placeholder hub id to the cancel intent; all other files pass
            // null.
            if (fileEntity.isPublicLink()) {
                hubId = "DUMMY_PUBLIC_HUB_ID";
            }
            AppHelper.sendWithCallback(this,
                                       DownloadFileService.createCancelDownloadIntent(this, fileEntity.id, hubId),
                                       null);
        }
    }

    /**
     * Returns 0; the viewer's menu is inflated directly in onCreateOptionsMenu.
     */
    @Override
    public int getMenuResId() {
        return 0;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_viewer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the FileEntity
        fileEntity = (FileEntity) getIntent().getSerializableExtra(IMAGE_DATA_EXTRA_KEY);
        final String filename = fileEntity.name;

        // Customize the toolbar
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(filename);

        setContentView(R.layout.activity_image_viewer);

        // Loader id 0 with this activity as callbacks; the query comes from onCreateLoader and its
        // results go to onLoadFinished.
        getSupportLoaderManager().initLoader(0, null, this );
        //on click handler listener
        ((RelativeLayout) findViewById(R.id.activity_image_viewer)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getSupportActionBar().isShowing())
                    getSupportActionBar().hide();
                else
                    getSupportActionBar().show();
            }
        });

        imageView = (ImageView) findViewById(R.id.image_viewer_image);
        progressBar = (ProgressBar) findViewById(R.id.image_viewer_progressbar);

        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().build();

        // Taps on the image itself come through the attacher's tap listener, which toggles the bar
        // the same way as the layout click.
        imageAttacher = new PhotoViewAttacher(imageView);
        //on click handler listener
        imageAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener()
        {
            @Override
            public void onViewTap(View view, float x, float y)
            {
                if ( getSupportActionBar().isShowing() )
                    getSupportActionBar().hide();
                else
                    getSupportActionBar().show();
            }
        });

        // Restores downloadStarted so a rebuilt activity does not fetch the file again.
        if (savedInstanceState != null && savedInstanceState.containsKey("IS_DOWNLOAD_STARTED")) {
            downloadStarted = savedInstanceState.getBoolean("IS_DOWNLOAD_STARTED");
        }

        // Team permission comes from the current session's hub. Project permission is looked up
        // only when the file belongs to a space; otherwise it keeps its default of true.
        shareAllowedByTeam = SessionManager.getInstance().getHub().shareFileAllowed;
        if(fileEntity.spaceId != null) {
            ProjectEntity project = BaseEntity.queryEntityById(ProjectEntity.class, ProjectEntity.CONTENT_URI,
                    getContentResolver(), fileEntity.spaceId);
            shareAllowedByProject = project.shareFileAllowed;
        }
    }

    public final void displayFile(final FileEntity file) {
        String fileUri = "file://" + decodePath(decodePath(file.localLocation));
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(fileUri, this.imageView, this.displayOptions,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        String error = null;
                        // Builds error text only when both the reason and its cause exist, for
                        // example IO_ERROR : followed by the cause message; otherwise the
                        // analytics event gets a null error.
                        if (failReason != null && failReason.getCause() != null) {
                            error = failReason.getType().name() + " : " + failReason.getCause().getMessage();
                        }
                        AnalyticsTracker.trackFileEvent(
                                ImageViewerActivity.this,
                                file,
                                null,
                                R.string.analytics_value_viewer_native,
                                R.string.analytics_value_category_format,
                                0,
                                R.string.analytics_value_description_unknown,
                                0,
                                0,
                                error,
                                0,
                                false
                        );
                        showErrorAndClose(ImageViewerActivity.this, R.string.image_viewer_load_failure);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The visibility guard means success is tracked and the bar hidden only
                        // once, even if displayFile runs again.
                        if (progressBar.getVisibility() == View.VISIBLE) {
                            AnalyticsTracker.trackOpenFileStatus(ImageViewerActivity.this, R.string.analytics_value_status_success, file, null);
                            progressBar.setVisibility(View.GONE);
                            imageAttacher.update();
                        }
                    }
                }
        );

        // Nitrogen files also report a view to the storage service each time they are displayed;
        // the result is ignored through a no-op callback.
        if (file.isNitrogen()) {
            AppHelper.sendWithCallback(this, StorageActionsService.createReportFileViewIntent(this, file.id), new NoOpCallback());
        }
    }

    /**
     * Static so the loader callbacks can close the viewer. It hides the progress bar and records
     * an analytics status, then shows the message and finishes.
     */
    public static void showErrorAndClose(ImageViewerActivity imageViewer, int msgId) {
        String errMsg = imageViewer.getString(msgId);

        imageViewer.progressBar.setVisibility(View.GONE);

        // A pending translation is reported as in-translation rather than as a failure, and the
        // flag is reset so a later error is counted normally.
        if (imageViewer.translationPending) {
            // translation in error is a special case
            imageViewer.translationPending = false;
            AnalyticsTracker.trackOpenFileStatusSimple(imageViewer, R.string.analytics_value_status_in_translation);
        } else {
            AnalyticsTracker.trackOpenFileStatus(imageViewer, R.string.analytics_value_status_failure, imageViewer.fileEntity, null);
        }
        Toast.makeText(imageViewer, errMsg, Toast.LENGTH_SHORT).show();
        imageViewer.finish();
    }

    public static void showFileInViewer(ImageViewerActivity imageViewer, FileEntity file) {
        imageViewer.displayFile(file);
    }

    /**
     * URLDecoder turns plus signs into spaces and percent escapes into UTF-8 characters, so
     * My+Plan%2Epng becomes My Plan.png. A null path throws NullPointerException inside decode,
     * which is caught, so the method returns an empty string. A malformed escape throws
     * IllegalArgumentException, which is not caught here.
     */
    public static String decodePath(String path) {
        String output = "";
        try {
            output = URLDecoder.decode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.toString();
        } catch (NullPointerException e) {
            String message = "Path is null " + e.toString();
        }
        return output;

    }

    public final void showToast(int msgId, int duration) {
        Toast.makeText(ImageViewerActivity.this, msgId, duration).show();
    }

    /**
     * Queries the single row whose _id matches the file. Public links use the shared file URI with
     * the placeholder hub_id parameter; other files use the entity's own content URI.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        String message = "onCreateLoader " + fileEntity.isPublicLink + ", " + fileEntity.hubId;
        return new android.support.v4.content.CursorLoader(this,
                fileEntity.isPublicLink() ? Uri.parse(FileEntity.CONTENT_URI + "?hub_id=DUMMY_PUBLIC_HUB_ID")
                        : fileEntity.contentUri(),
                null,
                "_id=?",
                new String[] { fileEntity.id },
                null);
    }


    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * The raw LoaderCallbacks interface hands over an Object, which is cast to the Cursor built by
     * onCreateLoader.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        //cursor loaded
        handleCursor((Cursor) data);
    }

    /**
     * An empty cursor does nothing. Before a download has started: a Ready or ReadyForOffline row
     * is displayed; a ShouldDownload, ShouldSync or Failed row calls openFile and sets
     * downloadStarted; other states return and wait for a later cursor. After a download has
     * started: Ready is displayed, Failed shows a toast and finishes, and everything else waits.
     */
    public void handleCursor(Cursor cursor) {
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {
            fileEntity = BaseEntity.createFromCursor(FileEntity.class, cursor);
            // Precedence groups this as downloadStarted || (not ShouldDownload && not ShouldSync).
            // Once a download has started, even a ShouldDownload row enters this branch and waits
            // instead of calling openFile again.
            if (downloadStarted ||
                !fileEntity.downloadResult.equals(DownloadState.ShouldDownload) &&
                !fileEntity.downloadResult.equals(DownloadState.ShouldSync)) {
                if (fileEntity.downloadResult.equals(DownloadState.Ready) || fileEntity.downloadResult.equals(DownloadState.ReadyForOffline)) {
                    displayFile(fileEntity);
                    return;
                }
                if (!fileEntity.downloadResult.equals(DownloadState.Failed)) {
                    return;
                }
                // Reached only with a Failed row. Before any download this falls through to
                // openFile as a retry; after one, the viewer closes.
                if (downloadStarted) {
                    showToast(R.string.file_error_unknown, Toast.LENGTH_SHORT);
                    this.finish();
                    return;
                }
            }
            openFile(fileEntity);
            downloadStarted = true;
        }
    }

    /**
     * Files without a successful status are handed to displayFile directly. Otherwise
     * offline-on-demand is switched off and the sheet download status is cleared.
     * AppHelper.loadFileForViewing then runs, and its callbacks decide whether to display the file
     * or close the viewer.
     */
    public final void openFile(final FileEntity file) {
        // Not a successful status: try to display it directly
        if(!file.isSuccessfulStatus()){
            displayFile(file);
        }else{
            // turn off offline-on-demand before syncing
            file.setIsOfflineByDemand(getContentResolver(), false);

            ContentValues values = new ContentValues();
            // reset the sheet download status
            values.put("sheet_download_status_json", "");
            file.updateEntityInAsync(getContentResolver(), values);
            A360Application application = (A360Application) getApplication();
            final SyncState syncState = application.getSyncState();

            AppHelper.loadFileForViewing(new WeakReference<Context>(ImageViewerActivity.this),
                    file,
                    A360LauncherActivity.class.getName(),
                    syncState,
                    new ManifestCallbacks() {
                        @Override
                        public void setLoading(boolean showSeedFiles) {
                            // The file is displayed when the loader reports it is loading.
                            showFileInViewer(ImageViewerActivity.this, file);
                        }

                        @Override
                        public void onSuccess() {
                            // This callback closes the viewer with the translation-aborted
                            // message.
                            showErrorAndClose(ImageViewerActivity.this, R.string.file_error_translation_aborted);
                        }

                        @Override
                        public void onTranslationFailed() {
                            showErrorAndClose(ImageViewerActivity.this, R.string.file_error_translation_failed);
                        }

                        @Override
                        public void onInProgress() {
                            // Must be set before showErrorAndClose so that call records the
                            // in-translation status.
                            translationPending = true;
                            showErrorAndClose(ImageViewerActivity.this, R.string.file_error_being_translated);
                        }

                        @Override
                        public void onRetry() {
                        }

                        @Override
                        public void onMessagesReceived(ArrayList<ModelMessageEntity> messages) {
                        }

                        @Override
                        public void onFileReady(final FileEntity revisionFileEntity) {
                        }

                        @Override
                        public void onError(int errorCode, String msgToUser) {
                            String message = "onServerError. error code: " + errorCode + " msgToUser: " + msgToUser;
                            // A ForceLogin error closes nothing. It resets the local state and
                            // clears downloadStarted, so a later cursor whose row is
                            // ShouldDownload, ShouldSync or Failed calls openFile again. Any other
                            // code closes the viewer.
                            if (errorCode == ErrorEnum.ForceLogin.getErrorCode()) {
                                fileEntity.downloadResult = DownloadState.ShouldDownload;
                                downloadStarted = false;

                            } else {
                                showErrorAndClose(ImageViewerActivity.this, R.string.file_error_unknown);
                            }
                        }

                        @Override
                        public void showProgress() {
                        }

                        @Override
                        public void onFileTypeNotTranslatable() {
                            showErrorAndClose(ImageViewerActivity.this, R.string.file_error_type_not_supported);
                        }

                        // This callback tells the user no cached copy exists offline, names the
                        // file, and finishes the activity.
                        @Override
                        public void hideProgress() {
                            Context ctx = ImageViewerActivity.this;
                            Toast.makeText(ctx, ctx.getString(R.string.file_error_offline_no_cached_file,
                                    file.name), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    });
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // inflate menu
        getMenuInflater().inflate(R.menu.menu_activity_image_viewer, menu);
        MenuItem item = menu.findItem(R.id.menu_action_viewer_share);
        if (item != null) {
            // Nitrogen and Buzzsaw files hide sharing entirely. Without permission the item stays
            // visible with a disabled icon, and choosing it explains why in onOptionsItemSelected.
            if (fileEntity.isNitrogen() || fileEntity.isBuzzsaw()) {
                item.setVisible(false);
            } else if (!shareAllowedByTeam || !shareAllowedByProject) {
                item.setIcon(R.drawable.ic_viewer_share_disabled);
            } else {
                item.setChecked(false);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        switch (id) {
            // Home first runs the back logic, so any pending download is cancelled, and then
            // finishes.
            case android.R.id.home: {
                onBackPressed();
                finish();
                break;
            }
            case R.id.menu_action_viewer_share: {
                // Team permission is checked before project permission, so when both are denied
                // only the team message appears.
                if (!shareAllowedByTeam) {
                    showToast(R.string.team_admin_share_button_disabled_message, Toast.LENGTH_LONG);
                    return true;
                }
                if (!shareAllowedByProject) {
                    showToast(R.string.project_admin_share_button_disabled_message, Toast.LENGTH_LONG);
                    return true;
                }
                if (NetworkExecutor.isNetworkAvailable(ImageViewerActivity.this)) {
                    // The tag lookup stops repeated taps from stacking several share dialogs.
                    if (getSupportFragmentManager().findFragmentByTag("publicLinkDialog") == null) {
                        ViewUtils.sendDataShareDialogEvent(ImageViewerActivity.this, getString(R.string.analytics_value_source_viewer));
                        PublicLinkDialog.newInstance(fileEntity).show(getSupportFragmentManager(), "publicLinkDialog");
                    }
                } else {
                    showToast(R.string.action_button_error_no_connection, Toast.LENGTH_LONG);
                }
                break;
            }
            default: {
                return super.onOptionsItemSelected(menuItem);
            }
        }

        return true;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Applied after creation so the white back arrow replaces the default up indicator
        // whenever an action bar exists.
        final Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Pairs with the IS_DOWNLOAD_STARTED restore in onCreate.
        outState.putBoolean("IS_DOWNLOAD_STARTED", downloadStarted);
        super.onSaveInstanceState(outState);
    }
}
