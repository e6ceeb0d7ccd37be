/*
 * Lists the sheets of one file from a content provider query and draws each as a row with a title,
 * thumbnail, status text, progress dots and message indicator. Creation reads the file, sheet,
 * type, header and viewer-mode arguments. The query parts below pick the file's rows whose
 * download has not failed, with default sheets first. Each bound row gets click listeners that
 * hand the sheet to the hosting activity through SheetSelectionHandler. currentSheetId and
 * pendingSheetId are the state those listeners change, and each change calls notifyDataSetChanged
 * so that rows rebind.
 */
package ui.viewer.sheets;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.evrinex.a360.ui.components.A360SwipeRefresh;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.SheetEntity;
import com.evrinex.sdk.model.entities.StorageEntity;

import java.util.HashMap;
import java.util.Map;

import app.base.EmptyStateFragment;
import app.download.DownloadStatus;
import app.ui.list.adapter.BaseCursorAdapter;
import app.ui.list.adapter.SingleTypeCursorAdapter;
import app.ui.list.binding.ItemDefinition;
import app.ui.list.binding.ViewInjector;

/**
 * Fragment containing information on all the sheets which are present in the viewer.
 */
public class SheetsFragment extends EmptyStateFragment<SheetEntity> {

    /**
     * Argument keys read in onCreateHook and getContentUri; the caller's bundle must use the same
     * strings.
     */
    protected static final String ARG_FILE_ID = "ARG_FILE_ID";

    protected static final String ARG_FILE_ENTITY = "ARG_FILE_ENTITY";

    static final String ARGS_CURRENT_SHEET_ID = "ARGS_CURRENT_SHEET_ID";

    static final String ARGS_FILE_TYPE = "ARGS_FILE_TYPE";

    static final String ARGS_FILE_SOURCE= "ARGS_FILE_SOURCE";

    private static final String ARGS_FILE_NAME = "ARGS_FILE_NAME";

    static public final String ARGS_AUTH_HEADERS = "ARGS_AUTH_HEADERS";

    private static final String ARGS_IS_PUBLIC = "ARGS_IS_PUBLIC";

    protected static final String ARG_IS_WEB_GL_VIEWER = "ARG_IS_WEB_GL_VIEWER";

    /**
     * Assigned in onCreateView and returned by getAbsListView; it is null before the view exists.
     */
    public ListView sheetList;

    public String fileId;

    /**
     * Id of the highlighted row. onCreateHook takes it from the arguments only while it is still
     * null, so a value set by selectSheet survives a later hook call.
     */
    public String currentSheetId;

    public FileEntity fileEntity;

    /**
     * Id of an LMV sheet whose click did not change the view; that row shows the status check text
     * until selectSheet clears it.
     */
    public String pendingSheetId;

    /**
     * The attached activity, called by SheetClickListener on each row click.
     */
    public SheetSelectionHandler selectionHandler;

    /**
     * Taken from the arguments and used only to decide whether thumbnail requests carry headers.
     * fileEntity.modelType, not this field, picks the download-status branch and the result
     * intent.
     */
    public FileEntity.ModelType modelType;

    /**
     * Extra headers from the arguments, merged into LMV thumbnail requests; it may be null.
     */
    public Map<String,String> authHeaders;

    /**
     * False when the argument is absent. It decides whether animation sheets take the separate
     * click path.
     */
    public boolean isWebGlViewer;

    public A360SwipeRefresh sheetsSwipeRefresh;

    @Override
    public String[] getSelectionArgs() {
        // Fills the two placeholders of getSelection in order: the file id, then the failed
        // download status.
        return new String[] {
                fileId,
                String.valueOf(DownloadManager.STATUS_FAILED)
        };
    }

    @Override
    public void onCreateHook() {
        // A missing key yields null from getSerializable and getString, so these fields can be
        // null. isWebGlViewer defaults to false.
        fileEntity = (FileEntity) getArguments().getSerializable(ARG_FILE_ENTITY);

        fileId = getArguments().getString(ARG_FILE_ID);

        final String fileName = getArguments().getString(ARGS_FILE_NAME);

        if(currentSheetId == null) {
            currentSheetId = getArguments().getString(ARGS_CURRENT_SHEET_ID);
        }

        modelType = (FileEntity.ModelType) getArguments().getSerializable(ARGS_FILE_TYPE);

        authHeaders = (Map<String, String>) getArguments().getSerializable(ARGS_AUTH_HEADERS);

        final StorageEntity.EntitySource fileSource = (StorageEntity.EntitySource) getArguments().getSerializable(ARGS_FILE_SOURCE);

        isWebGlViewer = getArguments().getBoolean(ARG_IS_WEB_GL_VIEWER);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_viewer_layout_sheet;
    }

    @Override
    public int getLoaderId() {
        return com.evrinex.bim360team.R.id.loader_sheets;
    }

    @Override
    public AbsListView getAbsListView() {
        return sheetList;
    }

    @Override
    public BaseCursorAdapter createHelper() {
        // Builds a single-type adapter from viewer_sheet_item, SheetEntity and SheetViewHolder.
        // Its bind runs per row: it first chooses the status text and dots, then applies them and
        // sets the indicator, thumbnail, title and click listeners.
        return new SingleTypeCursorAdapter(getActivity(), new ItemDefinition() {

            @Override
            public int getLayoutId() {
                return R.layout.viewer_sheet_item;
            }

            @Override
            public Class<? extends BaseEntity> getEntityClass() {
                return SheetEntity.class;
            }

            @Override
            public Class<? extends ViewInjector> getHolderClass() {
                return SheetViewHolder.class;
            }

            @Override
            public void bind(View v, Context context, Cursor c, BaseEntity entity, ViewInjector innerHolder) {
                final SheetEntity holderDto = (SheetEntity) entity;
                final SheetViewHolder holder = (SheetViewHolder) innerHolder;

                // Updates the messages against the app's error preferences before their count and
                // flags are read below.
                if(holderDto.messages != null) {
                    holderDto.messages.update(application.getErrorPrefs());
                }

                // A titleId of 0 means no status text. The branches below pick a string resource
                // and whether the dots animate.
                int titleId = 0;
                boolean isJumpingDots = false;

                // The current sheet gets the accent background with white text; every other row
                // resets to transparent with the drawer colours.
                if(isCurrentSheet(holderDto)){
                    holder.wrapper.setBackgroundColor(getResources().getColor(R.color.color_accent));
                    holder.title.setTextColor(context.getResources().getColor(R.color.white));
                    holder.statusText.setTextColor(context.getResources().getColor(R.color.white));
                }else{
                    holder.wrapper.setBackgroundColor(getResources().getColor(R.color.transparent));
                    holder.title.setTextColor(context.getResources().getColor(R.color.viewer_drawer_item_text));
                    holder.statusText.setTextColor(context.getResources().getColor(R.color.viewer_drawer_item_text_grey));
                }

                // For FYSC files, download state sets the status when the sheet is Firefly or its
                // translation is null or InternalNATranslation. This branch comes before the
                // pending check, so such a row never shows the check text.
                if (fileEntity.modelType == FileEntity.ModelType.FYSC
                        && ( holderDto.isFirefly() ||
                             holderDto.translationStatus == null ||
                             holderDto.translationStatus.equals(FileEntity.TranslationStatus.InternalNATranslation) )) {

                    //Update download status
                    if (DownloadStatus.DownloadState.Ready.equals(holderDto.downloadResult)
                            || DownloadStatus.DownloadState.ReadyForOffline.equals(holderDto.downloadResult)) {
                        isJumpingDots = false;
                        titleId = 0;
                    }else if(holderDto.downloadResult != null && (holderDto.downloadResult.equals(DownloadStatus.DownloadState.Pending)
                            || holderDto.downloadResult.equals(DownloadStatus.DownloadState.Downloading)
                            || holderDto.downloadResult.equals(DownloadStatus.DownloadState.ShouldDownload))){
                        // Pending, Downloading and ShouldDownload all show the downloading text
                        // with dots. Any other non-ready state, including null, keeps the defaults
                        // 0 and false.
                        titleId = R.string.viewer_sheet_state_downloading;
                        isJumpingDots = true;
                    }
                } else if (pendingSheetId != null && pendingSheetId.equals(holderDto.id)) {
                    titleId = R.string.viewer_sheet_translation_status_check;
                    isJumpingDots = true;
                } else if(holderDto.translationStatus == null) {
                    titleId = 0;
                    isJumpingDots = false;
                } else {
                    //Update translation status
                    switch (holderDto.translationStatus) {
                        // Only InProgress animates. Failed shows text without dots; Finished,
                        // InternalNATranslation and any other value show nothing.
                        case InProgress:
                            titleId = R.string.viewer_sheet_translation_status_in_progress;
                            isJumpingDots = true;
                            break;
                        case Finished:
                            isJumpingDots = false;
                            titleId = 0; // 0 means do not show any text
                            break;
                        case InternalNATranslation:
                            isJumpingDots = false;
                            titleId = 0;
                            break;
                        case Failed:
                            titleId = R.string.viewer_sheet_translation_status_failed;
                            isJumpingDots = false;
                            break;
                        default:
                            isJumpingDots = false;
                            titleId = 0;
                            break;
                    }
                }

                // Set status text
                if (titleId != 0) {
                    holder.statusText.setText(titleId);
                    holder.statusText.setVisibility(View.VISIBLE);
                } else {
                    holder.statusText.setText("");
                    holder.statusText.setVisibility(View.GONE);
                }

                // Set jumping dots
                if(isJumpingDots){
                    holder.jumpingDots.show();
                    holder.jumpingDots.start();
                    holder.jumpingDots.setVisibility(View.VISIBLE);
                }else{
                    holder.jumpingDots.hide();
                    holder.jumpingDots.stop();
                    holder.jumpingDots.setVisibility(View.GONE);
                }

                // Set message indicator
                if( holderDto.messages != null && holderDto.messages.getCount() > 0 ) {
                    holder.messageIndicator.setVisibility(View.VISIBLE);
                    if( holderDto.messages.isErrorExist()){
                        holder.messageIndicator.setBackgroundResource(R.drawable.ic_viewer_sheets_failed_selested_selector);
                    }
                    else if (holderDto.messages.isWarningExist()) {
                        holder.messageIndicator.setBackgroundResource(R.drawable.ic_viewer_sheets_warning_selested_selector);
                    }
                } else {
                    holder.messageIndicator.setVisibility(View.GONE);
                }

                // The selected state follows the current sheet, so the selector drawables match
                // the highlighted row.
                holder.messageIndicator.setSelected(isCurrentSheet(holderDto));

                holder.messageIndicator.setOnClickListener(new WarningsClickListener(SheetsFragment.this, holderDto));

                // Each bind resets to the placeholder; ThumbnailLoadListener reveals the thumbnail
                // only after a load completes. Rows without thumbnails keep the placeholder.
                holder.placeholder.setVisibility(View.VISIBLE);
                holder.thumbnail.setVisibility(View.INVISIBLE);
                holder.play.setVisibility(holderDto.isFusion360Animation() ? View.VISIBLE : View.GONE);

                if (holderDto.thumbnails != null && holderDto.thumbnails.size() > 0) {
                    // Has thumbnails
                    final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
                    builder.cacheInMemory(true);
                    builder.cacheOnDisk(true);
                    builder.resetViewBeforeLoading(true);

                    // Only LMV models send headers. The sheet's own Authorization value goes in
                    // first and authHeaders are added after, so an Authorization key in
                    // authHeaders replaces it.
                    if(modelType != null && modelType == FileEntity.ModelType.LMV){
                        final Map<String, String> headerMap = new HashMap<>();
                        if (holderDto.getHeaders() != null && holderDto.getHeaders().containsKey("Authorization")) {
                            headerMap.put("Authorization", holderDto.getHeaders().get("Authorization"));
                        }
                        if (authHeaders != null) {
                            headerMap.putAll(authHeaders);
                        }
                        builder.extraForDownloader(headerMap);
                    }

                    // Only the first thumbnail's URL is loaded.
                    final String url = holderDto.thumbnails.get(0).url;
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, holder.thumbnail, builder.build(), new ThumbnailLoadListener(SheetsFragment.this, holder));
                }

                // A null or empty title displays as a dash.
                holder.title.setText(holderDto.title != null && !holderDto.title.isEmpty() ? holderDto.title : "-");

                // Open the sheet on click
                holder.wrapper.setOnClickListener(new SheetClickListener(SheetsFragment.this, holderDto, context));
            }
        });
    }

    /**
     * False for a sheet with a null id, even when currentSheetId is also null.
     */
    public boolean isCurrentSheet(SheetEntity sd) {
        return sd.id != null && sd.id.equals(currentSheetId);
    }

    @Override
    public Intent createIntent(boolean shouldCloseActivity) {
        // Only an LMV file in a ViewerHost activity delegates to the host, and that path leaves
        // serviceRunning unchanged; every other case returns null.
        if(fileEntity != null && fileEntity.modelType == FileEntity.ModelType.LMV) {
            if (getActivity() != null && getActivity() instanceof ViewerHost) {
                return ((ViewerHost) getActivity()).createResultIntent(shouldCloseActivity);
            }
        }

        // No request is made, so no refresh is pending.
        serviceRunning = false;

        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Stores the activity as the handler that SheetClickListener calls on every click.
            selectionHandler = (SheetSelectionHandler) activity;
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inherited view is built first; the list and swipe container are found inside it, and
        // dataHelper becomes the list's adapter.
        final View ret = super.onCreateView(inflater, container, savedInstanceState);
        sheetList = (ListView) ret.findViewById(R.id.viewer_right_panel_sheets);
        sheetsSwipeRefresh = (A360SwipeRefresh) ret.findViewById(R.id.viewer_right_panel_sheets_container);
        sheetList.setAdapter(dataHelper);
        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refresh data every time this screen shows
        if(getActivity() != null && getActivity() instanceof ViewerHost){
            ((ViewerHost) getActivity()).refresh();
        }
    }

    /**
     * Clearing pendingSheetId before the rebind removes the check text from the previously pending
     * row, and the rebind moves the highlight to sheetId.
     */
    public void selectSheet(final String sheetId) {
        pendingSheetId = null;
        currentSheetId = sheetId;
        dataHelper.notifyDataSetChanged();
    }

    @Override
    public String getSortOrder() {
        // Default sheets come first, then the rest in numeric _id order. The cast makes id 10 sort
        // after 9, not between 1 and 2.
        return "use_as_default DESC,  CAST (_id AS INTEGER) ASC";
    }

    @Override
    public Uri getContentUri() {
        // Public files query the same URI with a fixed hub_id query parameter; a missing flag
        // reads as false.
        if (getArguments().getBoolean(ARGS_IS_PUBLIC)) {
            return Uri.parse(SheetEntity.CONTENT_URI + "?hub_id=DUMMY_PUBLIC_HUB_ID");
        }

        return SheetEntity.CONTENT_URI;
    }

    @Override
    public String[] getProjection() {
        return new String[]{
                "_id",
                "hub_id",
                "file_id",
                "guid",
                "sheet_guid",
                "resource_url",
                "resource_url_download_data",
                "file_size",
                "sheet_type",
                "sheet_format",
                "local_uri",
                "download_status",
                "thumbnails_as_json",
                "title",
                "translation_status",
                "progress",
                "messages_raw",
                "use_as_default",
                "extensions",
                "download_animation_file_data",
                "viewering_service_urn",
                "download_file_data"
        };
    }

    @Override
    public String getSelection() {
        // A comparison with NULL is never true in SQL, so download_status != ? alone would drop
        // sheets that have no download status; IS NULL keeps them.
        return "file_id =? AND ( download_status != ? OR download_status IS NULL )";

    }

    @Override
    public boolean supportsRefresh() {
        return false;
    }

    @Override
    public A360SwipeRefresh createSwipeRefresh() {
        return sheetsSwipeRefresh;
    }

    @Override
    public EmptyStateConfig buildEmptyState() {
        return null;
    }

    @Override
    public boolean canLoadMore() {
        return false;
    }

    /**
     * Callback for selecting sheets.
     *
     * Implemented by the hosting activity, so that it can open the sheet in the correct viewer.
     */
    public interface SheetSelectionHandler {
        /**
         * Handles new sheet selection.
         *
         * @param sheet sheet that should be selected
         * @return true if selection causes view change, otherwise false.
         */
        boolean handleSheetClick(SheetEntity sheet);
    }

    /**
     * Callback implemented in activities, with a hook for refreshing semantics.
     */
    public interface ViewerHost {

        /**
         * Creates the result {@link Intent} for the calling {@link android.app.Activity}.
         */
        Intent createResultIntent(boolean shouldCloseCurrentActivity);

        /**
         * Refreshes own local state.
         */
        void refresh();
    }
}
