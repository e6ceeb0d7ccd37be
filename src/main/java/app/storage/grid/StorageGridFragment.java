/*
 * Base fragment for a storage browser shown as a grid or a one-column list over a cursor.
 * createHelper registers file and folder cell binders for the current view style, and
 * applyGridSpacing sets columns and spacing to match. A view-mode event on HomeBus rebuilds the
 * adapter through refreshData; if the user is scrolling, the rebuild waits until scrolling goes
 * idle. The fragment is also the click target for cells, sending folder taps to a FolderListener
 * host and file taps to FileOpener.
 */
package app.storage.grid;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.evrinex.a360.ui.components.A360SwipeRefresh;
import com.evrinex.bim360team.R;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.squareup.otto.Subscribe;

import app.base.EmptyStateFragment;
import app.fileactions.FileOpener;
import app.home.ui.HomeBus;
import app.main.listeners.FolderListener;
import app.storage.browser.FileGridCell;
import app.storage.browser.FileItemAdapter;
import app.storage.browser.FileListCell;
import app.storage.browser.FolderCell;
import app.storage.browser.FolderGridCell;
import app.storage.browser.FolderListCell;
import app.ui.list.ViewTypeRegistry;
import app.ui.list.adapter.BaseCursorAdapter;
import app.ui.list.adapter.MappedCursorAdapter;
import app.ui.list.binding.ItemDefinition;

import java.util.HashMap;
import java.util.Map;

public abstract class StorageGridFragment<T extends BaseEntity>
        extends EmptyStateFragment<T>
        implements FolderCell.OnFolderClickListener, FileItemAdapter.FileActionListener {

    /**
     * Created in onAttach; onResume sets its isOpening flag to false each time the fragment
     * resumes.
     */
    public FileOpener fileAdapter;

    // State tracking
    public boolean scrolling = false;
    /**
     * Set when a view-mode change arrives mid-scroll; the scroll listener runs the refresh and
     * clears this once the list goes idle.
     */
    public boolean refreshPending = false;

    // Event bus subscriber
    public Object eventBus;

    public GridView storageGridView;
    public LinearLayout gridContainer;

    @Override
    public void onResume() {
        fileAdapter.isOpening = false;
        super.onResume();
    }

    @Override
    public BaseCursorAdapter createHelper() {
        // storageGridView is only set in onViewCreated. A helper built before then skips spacing here
        // and relies on onViewCreated to apply it.
        if (storageGridView != null) {
            applyGridSpacing();
        }

        // Both styles register the same four keys, 1, 0, 2 and -1, and only the binder classes
        // differ; only key 1 is a file binder.
        return new MappedCursorAdapter(getActivity(), new ViewTypeRegistry() {
            @Override
            public Map<Integer, ItemDefinition> getViewTypes() {
                HashMap<Integer, ItemDefinition> types = new HashMap<>();

                if (application.isGridViewStyle()) {
                    types.put(1, new FileGridCell(StorageGridFragment.this, true, isEmptyViewEnabled()));
                    types.put(0, new FolderGridCell(StorageGridFragment.this, isEmptyViewEnabled()));
                    types.put(2, new FolderGridCell(StorageGridFragment.this));
                    types.put(-1, new FolderGridCell(StorageGridFragment.this));
                } else {
                    types.put(1, new FileListCell(StorageGridFragment.this, true, isEmptyViewEnabled()));
                    types.put(0, new FolderListCell(StorageGridFragment.this, isEmptyViewEnabled()));
                    types.put(2, new FolderListCell(StorageGridFragment.this));
                    types.put(-1, new FolderListCell(StorageGridFragment.this));
                }
                return types;
            }
        }, "type");
    }

    @Override
    public LinearLayout createFooterContainer() {
        return gridContainer;
    }

    @Override
    public AbsListView getAbsListView() {
        return storageGridView;
    }

    @Override
    public boolean supportsRefresh() {
        return true;
    }

    @Override
    public A360SwipeRefresh createSwipeRefresh() {
        // Needs the fragment's view to exist, since getView() is null before the view is created.
        return (A360SwipeRefresh) getView().findViewById(R.id.fragment_storage_swipe_container);
    }

    /**
     * Holds the current cursor aside while the base class rebuilds the helper, then gives that
     * same cursor to the new helper and reassigns it to the grid, so the same rows are shown
     * through a fresh helper; before the fragment is attached, it does nothing.
     */
    public void refreshData() {
        if (isAdded()) {
            Cursor c = dataHelper.swapCursor(null);
            super.initHelper();
            dataHelper.swapCursor(c);

            // Skipped while the grid view has not been looked up yet.
            if (storageGridView != null)
                storageGridView.setAdapter(dataHelper);
        }
    }

    public int getEmptyStateIconRes() {
        return R.drawable.no_data;
    }

    public boolean isEmptyViewEnabled() {
        return true;
    }

    /**
     * Grid style takes its column count from resources and uses equal spacing both ways; list
     * style uses one column with no vertical gap. The top and sides are padded by the horizontal
     * spacing and the bottom by the action-button padding.
     */
    public void applyGridSpacing() {
        int horizontalSpacing;
        int verticalSpacing;

        if (application.isGridViewStyle()) {
            storageGridView.setNumColumns(application.getResources().getInteger(R.integer.mydata_storage_item_column_num));

            horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.mydata_grid_view_space);
            verticalSpacing = horizontalSpacing;
        } else {
            storageGridView.setNumColumns(1);
            horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.mydata_list_view_space);
            verticalSpacing = 0;
        }

        int bottomPadding = getResources().getDimensionPixelSize(R.dimen.action_button_bottom_padding);
        storageGridView.setPadding(horizontalSpacing, horizontalSpacing, horizontalSpacing, bottomPadding);
        storageGridView.setVerticalSpacing(verticalSpacing);
        // Horizontal spacing is set from verticalSpacing, so in list style both gaps are 0 and
        // only padding separates the grid from its edges.
        storageGridView.setHorizontalSpacing(verticalSpacing);
    }

    @Override
    public void onFolderClick(FolderEntity folderEntity) {
        // Folder taps are ignored when the host activity does not implement FolderListener.
        if (getActivity() instanceof FolderListener) {
            ((FolderListener) getActivity()).onFolderLoaded(folderEntity);
        }
    }

    @Override
    public void onInfoClicked(FileEntity file) {
        // Reached when a file cell is tapped, through FileItemAdapter.FileActionListener.
        fileAdapter.openFile(file, getActivity());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_storage_gridview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so storageGridView exists when the adapter is assigned.
        refreshData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        fileAdapter = new FileOpener();

        if (activity instanceof FolderListener) {
            FolderListener host = (FolderListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Otto delivers events only to @Subscribe methods of a registered object, so the handler
        // lives in this object, registered in onStart and unregistered in onStop.
        eventBus = new Object() {
            @Subscribe
            public void onViewStyleChanged(HomeBus.BusEvent.ViewModeEvent event) {
                int ordinal = event.type.ordinal();
                // Only event types with ordinal 0 or 1 trigger a refresh; one that arrives
                // mid-scroll is deferred through refreshPending until the scroll listener sees
                // SCROLL_STATE_IDLE.
                if (ordinal == 0 || ordinal == 1) {
                    if (scrolling) refreshPending = true;
                    else refreshData();
                }
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, so view-mode events arrive only while the fragment is started.
        HomeBus.bus.register(eventBus);
    }

    @Override
    public void onStop() {
        super.onStop();
        HomeBus.bus.unregister(eventBus);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        storageGridView = (GridView) view.findViewById(R.id.fragment_storage_gridview_grid);
        gridContainer = (LinearLayout) view.findViewById(R.id.grid_view_container);

        GridView gridview = storageGridView;

        boolean pauseOnScroll = true;
        boolean pauseOnFling = true;

        // The image loader pauses its work during touch scrolls and flings while this listener is
        // on the grid.
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
        gridview.setOnScrollListener(listener);

        // Spacing is applied here because createHelper skips it while storageGridView is still
        // null.
        applyGridSpacing();

        setScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // FLING or TOUCH_SCROLL sets scrolling and only IDLE clears it; at that point a
                // pending refresh runs once and refreshPending is reset first.
                if (scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_TOUCH_SCROLL)
                    scrolling = true;
                if (scrollState == SCROLL_STATE_IDLE)
                    scrolling = false;

                if (!scrolling && refreshPending) {
                    refreshPending = false;
                    refreshData();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
    }
}
