/*
 * Shows a model's parts as an expandable tree list read through the ContentResolver, and keeps
 * each part's visibility, isolation and selection in step with the viewer over LmvViewerBus. Root
 * parts are loaded by addPart(null) when showPartsList runs, and addPart(parent) loads a part's
 * children when asked. getParts and findPartById walk parent_id links upward to build the branch
 * that expandAndScrollToPart opens and selects. visibilityMap is shared by the adapter (through
 * isPartVisible and setPartVisibility), the bus handlers and showAllParts, and is saved across
 * recreation. The list appears once partsReady is set by onDataReady or restored, and
 * syncVisibilityState replays the weakly held SelectionModel into it.
 */
package app.viewer.parts;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrinex.a360.ui.components.SmoothScrollRecyclerView;
import com.evrinex.bim360team.R;
import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.lmv.controller.LmvViewerBus;
import com.evrinex.lmv.model.Events.EventOrigin;
import com.evrinex.lmv.model.Events.LmvInteractions;
import com.evrinex.lmv.model.LmvPartEntity;

import app.ui.fragment.BaseFragment;
import app.download.AppUtils;
import app.account.AppHelper;
import app.viewer.EntityClickListener;
import app.viewer.PartsChangeListener;
import app.viewer.PartsListAdapter;
import app.viewer.PartsListMarker;
import app.viewer.PartsProvider;
import app.sheet.selection.BaseSelection;
import app.sheet.selection.SelectionModel;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Fragment that shows the viewer's parts list (right panel).
 */

public class PartsFragment extends BaseFragment implements PartsProvider,
        PartsListAdapter.PartVisibilityListener {

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate and onCreateView.
     */
    public static final String SAVED_INSTANCE_STATE_VISIBILITY_MAP = "SAVED_INSTANCE_STATE_VISIBILITY_MAP";
    public static final String SAVED_INSTANCE_STATE_PARTS_READY = "SAVED_INSTANCE_STATE_PARTS_READY";
    public static final String SAVED_INSTANCE_STATE_ERROR_MESSAGE = "SAVED_INSTANCE_STATE_ERROR_MESSAGE";

    /**
     * Argument key: when present, onCreateView shows its text as the empty-state message and
     * onPartIdsSelected ignores tapped parts.
     */
    public static final String ARGS_ERROR_MESSAGE = "ARGS_ERROR_MESSAGE";

    /**
     * Root-level parts, filled by addPart(null) from rows whose parent_id is null and passed to
     * the adapter in onCreateView.
     */
    public ArrayList<LmvPartEntity> parts = new ArrayList<>();

    public SmoothScrollRecyclerView recyclerView;
    public PartsListAdapter adapter;
    public PartsChangeListener emptyStateListener;

    public EntityClickListener partsCallback;
    /**
     * Maps a part id to its visible flag. An id with no entry counts as visible, because
     * isPartVisible stores true for it on the first query. The map is created in onCreate and
     * replaced by the saved map on restore.
     */
    public HashMap<Long, Boolean> visibilityMap;
    public View loader;
    /**
     * Set by onDataReady or restored from the bundle. onCreateView uses it to choose between
     * showing the list and re-showing the stored error message.
     */
    public boolean partsReady = false;
    public View emptyContainer;
    public TextView  emptyTitle;
    public View showAllButton;
    public View partsContainer;
    /**
     * Held weakly so the fragment does not keep the selection model alive; getDataSource and
     * syncVisibilityState yield nothing once it has been cleared.
     */
    public WeakReference<SelectionModel<Long, Integer>> dataSourceRef = null;
    /**
     * Last text passed to showEmptyMessage. It is saved so that the empty state comes back after
     * recreation when the parts were not ready.
     */
    public String errorMessage;
    public LmvPartEntity selectedPart;

    /**
     * The parts list's listener: it knows the fragment whose list it serves.
     */
    public abstract class SelectionHost implements PartsListAdapter.PartSelectionListener {
        /**
         * Returns the enclosing fragment, letting anonymous listeners such as adapterListener
         * reach it.
         */
        public PartsFragment getParentFragment() {
            return PartsFragment.this;
        }
    }

    /**
     * Keeps the part the user picked in the list (null: none).
     */
    public static void setCurrentPart(PartsFragment fragment, LmvPartEntity part) {
        // Only the field changes; the adapter's own selection is not touched here.
        fragment.selectedPart = part;
    }

    /**
     * Returns the activity captured in onAttach, or null when the host does not implement
     * PartsChangeListener.
     */
    public static PartsChangeListener getPartsChangeListener(PartsFragment fragment) {
        return fragment.emptyStateListener;
    }

    public static PartsFragment newInstance() {
        return new PartsFragment();
    }

    public PartsFragment() {
        super();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_viewer_layout_part;
    }

    @Override
    public int getAnimatedViewId() {
        return R.id.fragment_empty_state_image_view;
    }

    @Override
    public boolean shouldAnimate() {
        // The empty-state image animates only while the fragment is attached and AppHelper reports
        // portrait orientation.
        return isAdded() && AppHelper.isPortrait(getResources());
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Each listener is taken from the host activity only when it implements that interface,
        // otherwise the field stays null. partsCallback is handed to the adapter and also called
        // from the popup menu.
        if (activity instanceof PartsChangeListener) {
            emptyStateListener = (PartsChangeListener) activity;
        }
        if (activity instanceof PartsListMarker) {
            PartsListMarker partsListMarker = (PartsListMarker) activity;
        }
        if (activity instanceof EntityClickListener) {
            partsCallback = (EntityClickListener) activity;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The view or activity can be absent when a configuration change arrives, so the
        // empty-state image is updated only when both exist.
        if (getView() != null && getActivity() != null) {
            AppHelper.setVisibilityForOrientation(getResources(), newConfig, getView().findViewById(getAnimatedViewId()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh fragment starts with an empty map; on restore the saved map replaces it when the
        // key is present.
        if(visibilityMap == null){
            visibilityMap = new HashMap<>();
        }
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(SAVED_INSTANCE_STATE_VISIBILITY_MAP)) {
                //noinspection unchecked
                visibilityMap = (HashMap<Long, Boolean>) savedInstanceState.getSerializable(SAVED_INSTANCE_STATE_VISIBILITY_MAP);
            }
            if(savedInstanceState.containsKey(SAVED_INSTANCE_STATE_PARTS_READY)){
                partsReady = savedInstanceState.getBoolean(SAVED_INSTANCE_STATE_PARTS_READY);
            }
        }


        // Paired with unregister in onDestroy. Bus events can arrive before onCreateView has built
        // the adapter, which is why the handlers check adapter and recyclerView for null.
        LmvViewerBus.getInstance().register(this);
    }

    @Subscribe
    public void PartVisibilityEvent(LmvInteractions.PartVisibilityEvent action) {

        if(visibilityMap == null || adapter == null){
            return;
        }

        // Events this fragment posted itself (from setPartVisibility or showAllParts) carry origin
        // PartsList and are dropped, so the map is not updated twice.
        if(action.origin == EventOrigin.PartsList){
            return;
        }

        switch (action.action) {
            case ShowPart:
                for (long partId : action.partId) {
                    visibilityMap.put(partId, true);
                }
                break;
            case HidePart:
                for (long partId : action.partId) {
                    visibilityMap.put(partId, false);
                }
                break;
            // ShowAll empties the map so every part reads as visible again, and clears isolation.
            // It returns early because clearSelection already notifies the adapter.
            case ShowAll:
                if(visibilityMap != null) {
                    visibilityMap.clear();
                    clearSelection();
                }
                return;
            default:
                return;
        }
        // Reached only after ShowPart or HidePart updated the map.
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void PartIsolationEvent(LmvInteractions.PartIsolationEvent action){

        if(action.origin == EventOrigin.PartsList){
            return;
        }

        switch (action.action) {
            case PartIsolation:
                // Isolation from elsewhere in the viewer is mirrored into the list; ClearIsolation
                // removes the isolated set.
                isolateParts(action.partIds);
                break;
            case ClearIsolation:
                clearSelection();
                break;
        }
    }

    /**
     * Rebuilds adapter.isolatedParts by matching each id against the entities currently in the
     * list, so ids of rows not yet listed are skipped here; afterwards only the branch of ids[0]
     * is expanded. Example: ids {7, 12} with only 7 listed gives isolatedParts [7], then the list
     * opens toward 7.
     */
    public final void isolateParts(long[] ids) {
        if (adapter != null) {
            adapter.clearIsolatedParts();
            adapter.clearSelection();

            adapter.isolatedParts = new ArrayList<>();
            for (long partId : ids) {
                for (LmvPartEntity part : adapter.entities) {
                    if (part.id == partId) {
                        adapter.isolatedParts.add(part);
                    }
                }
            }
            adapter.applyIsolation();
            adapter.notifyDataSetChanged();

            expandAndScrollToPart(ids[0]); //if explode mode is enabled, this Id will be idOfOriginal part. If not - it's the first part in array
        }
    }

    public final void expandAndScrollToPart(long partId) {
        if(recyclerView == null || adapter == null){
            return;
        }

        //if list is collapsed: click on part - expand parent - collapse parent - select part - expand parent again.
        //we should apply Show part behaviour - select part and show all hierarchy along to it.
        adapter.clearSelection();
        // This -2 is what the delayed scroll receives when no branch is found for the id.
        int position = -2;

        // store all parts (includes Selected part and all other: children, parents and grandparents) to work with them.
        ArrayList<LmvPartEntity> partBranch = adapter.expansionController.getParts(String.valueOf(partId));

        if (partBranch == null || partBranch.size() == 0) {
            expandAndScrollToPart(position);
            return;
        }

        // select and store reference to isolated part. it should be first item in Array
        LmvPartEntity currentPart = partBranch.get(0);

        // if current part has ChildIds - there are no children to expand

        if (currentPart.childIds != null) {
            expandAndScrollToPart(-1);
            return;
        }

        // if the whole part brunch available- we can expand it even faster.
        // we iterate over the list from end to start of array. because the list made  from tree cannot include
        // children on the same or higher level and all available parents we found and set to part_brunch.
        for (int i = partBranch.size() - 1; i >= 0; i--) {
            // Going from the outermost ancestor inward, each ancestor found in the flat list is
            // expanded and any of its children not yet listed are inserted right after it. The
            // next, deeper ancestor is therefore already listed when it is searched. Example:
            // branch [P, B, A] with only A listed: A is expanded and B inserted, then B is
            // expanded and P inserted, then P's children are added without expanding P.
            LmvPartEntity brunch = partBranch.get(i);
            for (int j = 0; j < adapter.entities.size(); j++) {
                LmvPartEntity entity1 = adapter.entities.get(j);
                if (brunch.equals(entity1)) { //only for parents
                    if (!currentPart.equals(entity1)) { // expand all levels except current to show part
                        entity1.expand();
                    }
                    for (LmvPartEntity item : brunch.children) {
                        if (!adapter.entities.contains(item)) {
                            adapter.entities.add(j + 1, item);
                            entity1.children.add(item);
                        }
                    }
                    break;
                }
            }
        }
        // If the part is still not found, position stays 0 and nothing is marked selected; when
        // several rows match, the last one wins.
        position = 0;
        //find entity in list and set it as selected
        for (int j = 0; j < adapter.entities.size(); j++) {
            LmvPartEntity item = adapter.entities.get(j);
            if (item.equals(currentPart)) {
                position = j;
                item.isSelected = true;
                adapter.selectedPart = item;
            }
        }
        adapter.applyIsolation();
        adapter.notifyDataSetChanged();

        expandAndScrollToPart(position);
    }

    private void expandAndScrollToPart(int position) {

        // The scroll is posted 500 ms later on a new Handler tied to the calling thread's Looper,
        // which gives the list time to lay out the rows just inserted. recyclerView is read when
        // the Runnable runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.smoothScrollToPositionAdjusted(position);
            }
        }, 500);

    }

    @Override
    public void setPartVisibility(long partId) {

        // Toggles the current state, with unknown ids counting as visible, and broadcasts the
        // change with origin PartsList. Example: id 5, never queried before, is first stored as
        // true, then flipped to false, and a hide event for {5} is posted.
        boolean visibility = !isPartVisible(partId);
        visibilityMap.put(partId, visibility);
        long[] partIds = {partId};

        if (visibility) {
            LmvInteractions.PartVisibilityEvent.postShowPartEvent(EventOrigin.PartsList, partIds);
        } else {
            LmvInteractions.PartVisibilityEvent.postHidePartEvent(EventOrigin.PartsList, partIds);
        }
    }

    public void onDataReady(final SelectionModel dataSource) {
        // partsReady is set even without an activity, so a later onCreateView can show the list.
        partsReady = true;
        dataSourceRef = new WeakReference<>(dataSource);
        if(getActivity() != null ){
            showPartsList();
        }
    }

    @Subscribe
    public void onLocationTouched(LmvInteractions.InteractionEvent event) {
        // Only taps on a location in the viewer are handled; other interaction actions are
        // ignored.
        switch (event.action){
            case locationTapped:
                onPartIdsSelected(event.partIds);
                break;
        }
    }

    public void onPartIdsSelected(long [] ids) {

        // Tapped parts are ignored while an error argument is set, and while the parts or the
        // adapter are not yet loaded.
        if (getArguments() != null && getArguments().containsKey(ARGS_ERROR_MESSAGE)){
            return;
        }

        if (parts == null || parts.size() == 0 || adapter == null) {
            return;
        }

        // A tap with no ids clears the list selection. Otherwise only the first id is expanded,
        // selected and scrolled to.
        if (ids == null || ids.length == 0) {
            refreshPartsList();
        } else {
            expandAndScrollToPart(ids[0]);
        }
    }

    public void setDataSource(SelectionModel dataSource) {
        dataSourceRef = new WeakReference<>(dataSource);
        // The list is shown from here only when visibilityMap is null and an activity is attached;
        // otherwise the reference is simply replaced.
        if(visibilityMap == null && getActivity() != null){
            showPartsList();
        }
    }

    @Override
    public boolean isPartVisible(long id) {
        // Unknown ids are stored as visible, so the map grows with every id the adapter asks
        // about. An entry becomes false only through setPartVisibility, a HidePart event or
        // syncVisibilityState.
        if (!visibilityMap.containsKey(id)) {
            visibilityMap.put(id, true);
        }
        return visibilityMap.get(id);
    }

    // get brunch of part: the part and its parents with their children. Depends on ID
    @Override
    public ArrayList<LmvPartEntity> getParts(String id) {
        // Index 0 holds the part itself, followed by each ancestor up the parent_id chain, with
        // that ancestor's children loaded fresh. The result is empty when the id is unknown and
        // null when there is no activity or resolver. Example: part 12 with parent 4, whose parent
        // is root 1, gives [12, 4, 1].
        ArrayList<LmvPartEntity> allParts = new ArrayList<>();

        LmvPartEntity currentPart = findPartById(id);

        if (currentPart == null) {
            return allParts;
        } else {
            allParts.add(currentPart);
        }

        LmvPartEntity parent = findPartById(currentPart.parentId);

        if (getActivity() != null && getActivity().getContentResolver() != null) {
            ContentResolver resolver = getActivity().getContentResolver();
            while (parent != null) {
                Cursor cursor = resolver.query(getContentUri(), null,
                        "parent_id =? ",
                        new String[]{String.valueOf(parent.id)}, null);

                // An ancestor whose children query returns no rows is left out of the branch, but
                // the walk still continues to its parent.
                if(cursor != null  && cursor.moveToNext()) {
                    parent.children = BaseApiEntitiesList.fillFromCursor(LmvPartEntity.class, cursor);
                    allParts.add(parent);
                }
                if (cursor != null) {
                    cursor.close();
                }
                // The walk stops when findPartById returns null, for example on an empty parentId
                // at the root.
                parent = findPartById(parent.parentId);
            }
            return allParts;
        }
        return null;
    }

    public LmvPartEntity findPartById(String id) {
        // Returns null for an empty id, without an activity or resolver, when the cursor is null,
        // or when no row matches. If several rows match, the last row is used.
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        if (getActivity() != null && getActivity().getContentResolver() != null) {
            ContentResolver resolver = getActivity().getContentResolver();

            Cursor cursor = resolver.query(getContentUri(), null,
                    "_id = ? ",
                    new String[]{id}, null);

            LmvPartEntity part = null;
            if (cursor != null && cursor.moveToLast()) {
                part = BaseEntity.createFromCursor(LmvPartEntity.class, cursor);
            }
            if (cursor != null) {
                cursor.close();
                return part;
            }
        }
        return null;
    }

    @Override
    public void addPart(LmvPartEntity rootPartEntity) {

        String selection;
        String [] selectionArgs;
        // A null argument loads the root parts into parts. A part that already has children
        // returns early, so expanding it again does not add duplicates.
        if (rootPartEntity == null) {
            selection = "parent_id" + " is null ";
            selectionArgs = null;
        } else {
            if (!rootPartEntity.getChildren().isEmpty()) {
                return;
            }
            selection = "parent_id" + " =? ";
            selectionArgs = new String[]{String.valueOf(rootPartEntity.id)};
        }

        if (getActivity() != null && getActivity().getContentResolver() != null) {
            ContentResolver resolver = getActivity().getContentResolver();
            Cursor cursor = resolver.query(getContentUri(), null, selection , selectionArgs, null);

            if (rootPartEntity != null) {
                // Children are read from the last row back to the first.
                if (cursor != null && cursor.moveToLast()) {
                    do {
                        rootPartEntity.addChild(BaseEntity.createFromCursor(LmvPartEntity.class, cursor));
                    } while (cursor.moveToPrevious());
                }
            } else {
                // Root rows are appended to parts without checking for duplicates; showPartsList
                // calls this only while parts is empty.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        parts.add(BaseEntity.createFromCursor(LmvPartEntity.class, cursor));
                    } while (cursor.moveToNext());
                }else{
                    // Also reached when the cursor is null.
                    showEmptyMessage(getString(R.string.parts_list_no_parts_message));
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views that are looked up here are used by showPartsList and showEmptyMessage, so those
        // methods need the view to exist.
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);


        recyclerView = (SmoothScrollRecyclerView) rootView.findViewById(R.id.viewer_right_panel_parts_recycler_view);
        partsContainer = rootView.findViewById(R.id.viewer_right_panel_parts_container);
        loader = rootView.findViewById(R.id.fragment_viewer_parts_loader);
        emptyContainer = rootView.findViewById(R.id.fragment_empty_state_main_container);
        emptyTitle = (TextView) rootView.findViewById(R.id.fragment_empty_state_title);
        showAllButton = rootView.findViewById(R.id.viewer_right_panel_parts_show_all);

        if(emptyContainer != null){
            emptyContainer.setVisibility(View.GONE);
        }

        // The error argument is shown first; restored state below can still switch the panel to
        // the list.
        if (getArguments() != null && getArguments().getString(ARGS_ERROR_MESSAGE) != null){
            showEmptyMessage(getArguments().getString(ARGS_ERROR_MESSAGE));
        }

        // partsReady is read again here alongside onCreate; errorMessage is restored only here.
        if(savedInstanceState != null){
            if(savedInstanceState.containsKey(SAVED_INSTANCE_STATE_PARTS_READY)){
                partsReady = savedInstanceState.getBoolean(SAVED_INSTANCE_STATE_PARTS_READY);
            }
            if(savedInstanceState.containsKey(SAVED_INSTANCE_STATE_ERROR_MESSAGE)){
                errorMessage = savedInstanceState.getString(SAVED_INSTANCE_STATE_ERROR_MESSAGE);
            }
        }
        // On first creation the adapter is still null, so showPartsList skips its notify and its
        // isolation and expansion steps. The adapter built below receives the loaded parts.
        if(partsReady) {
            showPartsList();
        } else{
            if(errorMessage != null) {
                showEmptyMessage(errorMessage);
            }
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        SelectionModel<Long, Integer> selectionModel = null;
        if (dataSourceRef != null && dataSourceRef.get() != null) {
            selectionModel = dataSourceRef.get();
        }
        adapter = new PartsListAdapter(getActivity(), parts, selectionModel,this , adapterListener, this, partsCallback);
        recyclerView.setAdapter(adapter);

        // Runs again now that the adapter exists, so pending and isolated parts from the data
        // source reach the list.
        syncVisibilityState();

        showAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the adapter's isolation, then unhides every hidden part and broadcasts
                // the change.
                adapter.clearIsolation(true);
                showAllParts();
            }
        });

        return rootView;
    }

    public final void syncVisibilityState(){
        // Does nothing without a live data source and assumes it is a BaseSelection. Pending parts
        // are selected with the first one opened, valid parts are isolated, and unselected parts
        // are marked hidden.
        if (dataSourceRef != null && dataSourceRef.get() != null) {
            if(((BaseSelection) getDataSource()).hasPendingParts()){
                Long[] ids = (Long[]) ((BaseSelection) getDataSource()).partSelection.pendingParts;
                onPartIdsSelected(AppUtils.unboxLongs(ids));
            }
            BaseSelection.PartSelection ps = ((BaseSelection) getDataSource()).partSelection;
            Long[] partsIds = (Long[]) ps.getParts();
            if(((BaseSelection) getDataSource()).isValidParts(partsIds)){
                isolateParts(AppUtils.unboxLongs((Long[]) ((BaseSelection) getDataSource()).getParts()));
            }

            Long[] disabled = (Long[]) ((BaseSelection) getDataSource()).getUnselectedParts();
            // Hidden ids are only written to the map, with no event and no notify; showPartsList
            // notifies the adapter afterwards.
            if(disabled.length > 0) {
                for (long p : disabled) {
                    visibilityMap.put(p, false);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate.
        LmvViewerBus.getInstance().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SAVED_INSTANCE_STATE_PARTS_READY,partsReady);
        outState.putString(SAVED_INSTANCE_STATE_ERROR_MESSAGE,errorMessage);
        // Stored as a Serializable HashMap and cast back in onCreate.
        outState.putSerializable(SAVED_INSTANCE_STATE_VISIBILITY_MAP, visibilityMap);
    }

    public Uri getContentUri() {
        return (LmvPartEntity.CONTENT_URI);
    }

    /**
     * Position 0 posts UnSelectAll, which this fragment's own handler drops because its origin is
     * PartsList. A positive position is shifted down by one into getPartsList. Example: position 3
     * selects getPartsList().get(2).
     */
    public PartsListAdapter.PartSelectionListener adapterListener = new SelectionHost() {

        @Override
        public void onPartListInteraction(int position) {

            if(position == 0){
                LmvViewerBus.getInstance().post(new LmvInteractions.PartVisibilityEvent(EventOrigin.PartsList, LmvInteractions.PartVisibilityEvent.ACTION.UnSelectAll, new long[0]));
                return;
            }
            if(position > 0 ) {
                LmvPartEntity part = adapter.getPartsList().get(position - 1);
                selectedPart = part;
                adapter.setSelectedPart(part);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onPartPopupInteraction(int position, View targetView) {
            // Here the position indexes getPartsList directly. Whichever menu item is picked, the
            // callback receives the part.
            final LmvPartEntity part = adapter.getPartsList().get(position);
            new MaterialDialog.Builder(getActivity()).items(R.array.options_array_export)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            partsCallback.onEntityClicked(part);
                        }
                    }).build().show();

        }

    };


    public final SelectionModel<Long, Integer> getDataSource(){

        // Returns null when no data source was set or its model has been collected.
        if(dataSourceRef != null){
            return dataSourceRef.get();
        }
        return null;
    }

    /**
     * Swaps the loader and the empty state for the list. It reloads the root parts when the list
     * is empty, reapplies the data source's state and refreshes the adapter when there is one.
     */
    public final void showPartsList(){
            loader.setVisibility(View.GONE);
            emptyTitle.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.GONE);
            showAllButton.setVisibility(View.VISIBLE);
            partsContainer.setVisibility(View.VISIBLE);

            // when fragment restore it can lose parts arrayList because ist stored in memory
            if(parts.size() == 0) {
                addPart(null);
            }
            syncVisibilityState();

            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
    }

    public final void showEmptyMessage(String message) {
        // Stored so the message survives recreation; the list and the show-all button are hidden.
        errorMessage = message;
        loader.setVisibility(View.GONE);
        emptyTitle.setText(message);
        emptyTitle.setVisibility(View.VISIBLE);
        emptyContainer.setVisibility(View.VISIBLE);
        showAllButton.setVisibility(View.GONE);
        partsContainer.setVisibility(View.GONE);

    }

    /**
     * Clears the adapter's selection but keeps isolation; nothing happens while no parts are
     * loaded.
     */
    public void refreshPartsList() {
        if (parts == null || parts.size() == 0) {
            return;
        }
        if (adapter != null ) {
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Despite the name, this clears the adapter's isolated parts and not its selected row.
     */
    public void clearSelection(){
        if (adapter != null ) {
            adapter.clearIsolatedParts();
            adapter.notifyDataSetChanged();
        }
    }

    public void error(String message) {
        showEmptyMessage(message);
    }

    /**
     * Flips every id marked hidden back to visible and posts them together in one ShowPart event;
     * a ShowAll event is then always posted. Example: {3:false, 8:true, 9:false} posts ShowPart
     * for 3 and 9 in HashMap order, followed by ShowAll. Both events carry origin PartsList, so
     * this fragment ignores them.
     */
    public final void showAllParts(){
        ArrayList<Long> shown = new ArrayList<>();

        Iterator it = visibilityMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, Boolean> pair = (Map.Entry<Long, Boolean>)it.next();
            if(!pair.getValue()){
                shown.add(pair.getKey());
                visibilityMap.put(pair.getKey(), true);
            }
        }
        if(shown.size() > 0) {
            Long[] partIds = new Long[shown.size()];
            for (int i = 0; i < shown.size(); i++) {
                partIds[i] = shown.get(i);
            }
            LmvInteractions.PartVisibilityEvent.postShowPartEvent(EventOrigin.PartsList, AppUtils.unboxLongs(partIds));
        }
        LmvInteractions.PartVisibilityEvent.postShowAllEvent(EventOrigin.PartsList, new long[0]);
    }

}
