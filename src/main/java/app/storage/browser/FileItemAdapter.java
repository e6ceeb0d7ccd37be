/*
 * Abstract cell binder for file rows in the storage browser, where subclasses decide whether
 * thumbnails show and which icon set applies. bind resets the cell, picks a file-type icon and
 * extension label from the extension or MIME type, then loads the thumbnail. When the OAuth2 token
 * has expired, it refreshes the token first through ThumbnailTokenCallback. It then sets the date,
 * a deleting or upload-status caption, and click handlers: a cell tap goes to
 * FileActionListener.onInfoClicked, the info icon posts an open-file-info event on HomeBus, and
 * the cancel and retry icons hand the entity to CancelUploadListener and RetryUploadListener.
 */
package app.storage.browser;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evrinex.a360.A360Application;
import com.evrinex.bim360team.R;
import com.evrinex.sdk.controller.service.account.AccountService;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.evrinex.sdk.model.entities.UploadStatus;

import app.account.AppHelper;
import app.analytics.FileTypeUtils;
import app.cells.FileCell;
import app.download.AppUtils;
import app.download.analytics.Analytics;
import app.fileui.FileTypes;
import app.fileui.ImageViewLoader;
import app.home.ui.HomeBus;
import app.res.SessionManager;
import app.ui.list.binding.ItemDefinition;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

/**
 * Binds a FileEntity row into a FileCell. Cells are recycled, so bind first hides every
 * optional indicator and then re-shows only what this entity needs.
 */
public abstract class FileItemAdapter extends FileTypeUtils implements ItemDefinition<FileEntity, FileCell> {

    /**
     * Receives cell taps; when null, a tap on the cell does nothing.
     */
    public FileActionListener listener;
    /**
     * When false, bind hides the modified-time line as its very last step, overriding any earlier
     * visibility choice.
     */
    public boolean showDate;

    /**
     * The third argument becomes showDate; the one-argument constructor defaults it to true.
     */
    public FileItemAdapter(FileActionListener listener, boolean grid, boolean slash) {
        this(listener);
        showDate = slash;
    }

    public FileItemAdapter(FileActionListener listener) {
        this.listener = listener;
        showDate = true;
    }

    @Override
    public Class getEntityClass() {
        return FileEntity.class;
    }

    @Override
    public Class getHolderClass() {
        return FileCell.class;
    }

    public void bind(View view, Context context, Cursor cursor, final FileEntity entity, FileCell fileHolder) {
        fileHolder.inactiveView.setVisibility(View.GONE);
        fileHolder.modifiedTime.setVisibility(View.GONE);
        fileHolder.info.setVisibility(View.GONE);
        fileHolder.cancelIcon.setVisibility(View.GONE);
        fileHolder.retryIcon.setVisibility(View.GONE);
        fileHolder.progressBar.setVisibility(View.GONE);
        fileHolder.processingAction.setVisibility(View.GONE);

        //if file has no thumbnail or thumbnails are disabled
        if (TextUtils.isEmpty(entity.getThumbnail()) || !showThumbnails()) {
            fileHolder.thumbnailPlaceholder.setVisibility(View.VISIBLE);
            fileHolder.filetypeThumbnail.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps their layout space while the real thumbnail is
            // shown over them.
            fileHolder.thumbnailPlaceholder.setVisibility(View.INVISIBLE);
            fileHolder.filetypeThumbnail.setVisibility(View.INVISIBLE);
        }

        // Icon and thumbnail work is redone only when the thumbnail view's tag differs from this
        // entity's thumbnail string, or there is no thumbnail string, so a recycled cell already
        // tagged with this thumbnail skips the reload; a null thumbnail view skips the whole
        // block.
        if (fileHolder.thumbnail != null && (fileHolder.thumbnail.getTag() == null || TextUtils.isEmpty(entity.getThumbnail()) || !fileHolder.thumbnail.getTag().equals(entity.getThumbnail()))) {
            String extension;

            //infer the extension from the mime type when the file has none
            extension = FileTypes.getFileExtension(entity);
            if (TextUtils.isEmpty(extension)) {
                // getMimeType must not return null on this path, because a switch on a null String
                // throws NullPointerException; for example, no extension plus
                // application/vnd.autodesk.fusion360 gives f3d, and any unlisted MIME type leaves
                // the extension empty.
                switch (entity.getMimeType()) {
                    case "application/vnd.autodesk.fusiondrawingtemplate":
                        extension = "f2t";
                        break;
                    case "application/vnd.autodesk.fusion360":
                        extension = "f3d";
                        break;
                    case "application/vnd.autodesk.fusiondoc":
                        extension = "f2d";
                        break;
                    default:
                        extension = "";
                        break;
                }
            }

            // The icon depends on the extension, the subclass's icon spec and the entity's source;
            // when it is null, picResId stays 0.
            IconResource selectedIcon = FileTypeUtils.getIconResource(extension, getIconSpec(), entity.entitySource);

            // Set Icon if gallery thumbnail fails
            int picResId = 0;

            // picResId also becomes the fallback image handed to the thumbnail loader, both here
            // and in ThumbnailTokenCallback.
            if (selectedIcon != null)
                picResId = selectedIcon.resourceId;

            // Generic "others" icons get no extension label; recognized types get the
            // alias-resolved extension upper-cased, so a resolved "abc" prints as ABC, with text
            // sized for the current grid or list style.
            if ((selectedIcon != null) && (selectedIcon.resourceId != R.drawable.data_grid_filetype_others) && (selectedIcon.resourceId != R.drawable.data_list_filetype_others)) {
                extension = FileTypeUtils.resolveAlias(extension);
                extension = extension.toUpperCase();
                A360Application app = ((A360Application) context.getApplicationContext());
                boolean isGrid = app.getPreferences().getBoolean(R.string.pref_storage_view_style_is_grid);
                FileTypeUtils.setExtensionTextSize(context.getResources(), isGrid, extension, fileHolder.filetypeThumbnail);

                // Only tinted icons carry the text label; untinted ones hide it and clear its
                // text, so a recycled cell shows no stale label.
                if (selectedIcon.tinted) {
                    fileHolder.filetypeThumbnail.setVisibility(View.VISIBLE);
                    fileHolder.filetypeThumbnail.setText(extension);
                } else {
                    fileHolder.filetypeThumbnail.setVisibility(View.INVISIBLE);
                    fileHolder.filetypeThumbnail.setText("");
                }

            } else {
                // Clearing the text here removes any label left from an earlier binding of this
                // recycled cell.
                fileHolder.filetypeThumbnail.setText("");
            }

            if (selectedIcon != null) {
                // The placeholder shows the type icon until a thumbnail loads, or for good when
                // none does.
                fileHolder.thumbnailPlaceholder.setImageResource(picResId);
            }

            // if thumbnails are disabled we don't want to display them
            // otherwise set thumbnail if one exists
            if (showThumbnails()) {
                // Weak references let the loader or the token callback reach these views later
                // without keeping a discarded cell's views alive.
                ArrayList<WeakReference<View>> views = new ArrayList<WeakReference<View>>();
                views.add(new WeakReference<View>(fileHolder.thumbnailPlaceholder));
                views.add(new WeakReference<View>(fileHolder.filetypeThumbnail));

                SessionManager pref = SessionManager.getInstance();

                // With an expired OAuth2 token, the load waits for a refresh;
                // ThumbnailTokenCallback then loads with these same arguments, or resets the image
                // if the refresh fails.
                if (pref.isOAuth2Expired()) {
                    AppHelper.sendWithCallback(context, AccountService.createRefreshIntent(context), new ThumbnailTokenCallback(this, fileHolder, views, entity, picResId));
                } else {
                    ImageViewLoader.loadImageSimple(
                            entity.getThumbnail(), entity.getAuthTypeEnum(),
                            new WeakReference<ImageView>(fileHolder.thumbnail), views, picResId,
                            new WeakReference<View>(fileHolder.loadingBar));
                }
            }
        }

        if (!fileHolder.name.getText().equals(entity.name)) {
            fileHolder.name.setText(entity.name);
        }

        // Sample design files reuse the date view for a fixed label with a 20dp right margin
        // instead of a relative date.
        if (entity.isSampleDesignFile) {
            fileHolder.modifiedTime.setText(R.string.sample_design);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) fileHolder.modifiedTime.getLayoutParams();
            lp.setMargins(0, 0, AppUtils.dpToPx(context, 20.0F), 0);
            fileHolder.modifiedTime.setLayoutParams(lp);
        } else {
            fileHolder.modifiedTime.setText(AppHelper.formatRelativeDate(context, entity.getLastModified(), true));
        }

        // The date line is shown only for entities that are not syncing and have a successful
        // status. In the other case, only a pending delete gets the overlay and a deleting caption
        // here; syncingType must be non-null because intValue is called on it.
        if (!entity.isSyncing && entity.isSuccessfulStatus()) {
            fileHolder.modifiedTime.setVisibility(View.VISIBLE);
        } else {
            if (entity.syncingType.intValue() == StorageEntity.SyncType.delete.code) {
                //Set deleting icon
                fileHolder.inactiveView.setVisibility(View.VISIBLE);
                fileHolder.processingAction.setText(R.string.delete_content_storage_processing);
                fileHolder.processingAction.setVisibility(View.VISIBLE);
            }
        }

        // A new listener is set on each bind so a tap reports the entity bound now, not one from
        // an earlier use of this cell; the listener field is read at click time.
        fileHolder.cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onInfoClicked(entity);
            }
        });

        // The dimming overlay covers every unsettled state, not only deletes, and for deletes the
        // tap handler set just above is removed.
        if (entity.isSyncing || !entity.isSuccessfulStatus()) {
            fileHolder.inactiveView.setVisibility(View.VISIBLE);
            //files being deleted are not clickable
            if (entity.syncingType.intValue() == StorageEntity.SyncType.delete.code)
                fileHolder.cell.setOnClickListener(null);
        }
        //set margin to progress bar
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fileHolder.progressBar.getLayoutParams();
        // setMargins takes pixels, so the progress bar extends 10px beyond its top and bottom
        // bounds.
        params.setMargins(0, -10, 0, -10);
        fileHolder.progressBar.setLayoutParams(params);

        //Set info icon
        if (entity.isSuccessfulStatus()) {
            // Sample design files get no info icon even when their status is successful.
            if (!entity.isSampleDesignFile) {
                fileHolder.info.setVisibility(View.VISIBLE);
                fileHolder.info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Analytics record whether grid or list style was active when the icon was
                        // tapped, then HomeBus asks for the file's info panel to open.
                        Map<String, String> properties = new ArrayMap<>();
                        properties.put(context.getString(R.string.analytics_key_type), context.getString(R.string.analytics_value_type_file));
                        if (((A360Application) context.getApplicationContext()).getPreferences().getBoolean(R.string.pref_storage_view_style_is_grid)) {
                            properties.put(context.getString(R.string.analytics_key_view_mode), context.getString(R.string.analytics_value_view_mode_tiles));
                        } else {
                            properties.put(context.getString(R.string.analytics_key_view_mode), context.getString(R.string.analytics_value_view_mode_list));
                        }

                        Analytics.dispatchEvent(context, Analytics.Severity.DEBUG, context.getString(R.string.analytics_event_name_data_info), false, properties);
                        HomeBus.bus.post(new HomeBus.BusEvent.InfoPanelEvent(HomeBus.BusEvent.InfoPanelEvent.InfoPanelAction.OpenFileInfo, entity));
                    }
                });
            }
        } else {
            // Upload status decides the caption and icons: FAILED shows cancel and retry, PENDING
            // and ALREADY_EXISTS show cancel only, SYNCING shows the progress bar, and any other
            // status leaves titleResId at 0 with no caption.
            int titleResId = 0;

            if (entity.uploadStatus == UploadStatus.FAILED.getStatusCode()) {
                fileHolder.cancelIcon.setVisibility(View.VISIBLE);
                fileHolder.retryIcon.setVisibility(View.VISIBLE);
                titleResId = R.string.uploads_status_failed;
            } else if (entity.uploadStatus == UploadStatus.PENDING.getStatusCode()) {
                fileHolder.cancelIcon.setVisibility(View.VISIBLE);
                titleResId = R.string.uploads_status_pending;
            } else if (entity.uploadStatus == UploadStatus.SYNCING.getStatusCode()) {
                titleResId = R.string.uploads_status_syncing;
                fileHolder.progressBar.setVisibility(View.VISIBLE);
            } else if (entity.uploadStatus == UploadStatus.ALREADY_EXISTS.getStatusCode()) {
                titleResId = R.string.upload_file_notification_file_already_exists;
                fileHolder.cancelIcon.setVisibility(View.VISIBLE);
            }

            if (titleResId != 0) {
                fileHolder.processingAction.setText(titleResId);
                fileHolder.processingAction.setVisibility(View.VISIBLE);
            }

            // Both listeners are attached even when their icons are hidden; each captures this
            // entity, so a click acts on the row bound now.
            fileHolder.cancelIcon.setOnClickListener(new CancelUploadListener(this, context, entity));
            fileHolder.retryIcon.setOnClickListener(new RetryUploadListener(this, context, entity));
        }

        // Runs last so it overrides the VISIBLE state set earlier for successful entities.
        if (!showDate) {
            fileHolder.modifiedTime.setVisibility(View.GONE);
        }
    }

    /**
     * Test whether thumbnails should be displayed.
     */
    public abstract boolean showThumbnails();

    /**
     * Test which type of Icon should be used.
     */
    public abstract ViewMode getIconSpec();

    /**
     * Implemented by the host screen to react when a file cell is tapped.
     */
    public static interface FileActionListener {
        public void onInfoClicked(FileEntity file);
    }
}
