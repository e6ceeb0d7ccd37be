/*
 * Shows the layers of one sheet in a list loaded from a content provider and keeps, per layer id,
 * whether each layer is visible and which one is selected. Row clicks come back through
 * LayerCellPresenter's interfaces. They change this state, post show, hide, isolate or show-all
 * events and call refreshUi to rebind rows. Bus events from the viewer update the same state, and
 * syncLayerState copies the active layer and layer states from a weakly held shared selection
 * model. Loader results are used only once layersAvailable is true, set by onLayersReady or
 * restored from the saved bundle.
 */
package viewer.layers;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.account.AppHelper;
import app.ui.fragment.BaseCursorFragment;
import app.ui.list.adapter.BaseCursorAdapter;
import app.ui.list.adapter.SingleTypeCursorAdapter;
import app.viewer.EntityClickListener;
import app.sheet.selection.SelectionModel;
import app.sheet.selection.BaseSelection;

import app.ui.util.ViewUtils;

import com.evrinex.bim360team.R;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.lmv.controller.LmvViewerBus;
import com.evrinex.lmv.model.Events.EventOrigin;
import com.evrinex.lmv.model.Events.LmvInteractions;
import com.evrinex.lmv.model.LmvLayerEntity;

import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class LayerListFragment
        extends BaseCursorFragment<LmvLayerEntity>
        implements LayerCellPresenter.LayerActionListener, LayerCellPresenter.LayerStateProvider {

    /**
     * Read from the arguments in onCreateView; when non-null the empty state shows it and the
     * loading state is not shown.
     */
    public String errorMessage;

    // a map that keeps track of which layers are visible
    public HashMap<String, Boolean> layerVisibility;
    // the layer which is currently under selection
    public String selectedLayerId;

    /**
     * Assigned in onCreateView; setupViews sets the adapter on this field and scrollToLayer
     * scrolls it.
     */
    public ListView listView;
    public Button isolateButton;
    public TextView emptyStateTitle;

    /**
     * Gate for using loader results and for showing the list; set by onLayersReady and carried
     * across recreation through the saved bundle.
     */
    public boolean layersAvailable = false;
    /**
     * Held weakly, so once the shared selection model is gone getPresenter returns null and
     * syncLayerState does nothing.
     */
    public WeakReference<SelectionModel<Long, Integer>> presenterRef;
    /**
     * Set only when the attaching context implements EntityClickListener; otherwise selectLayer
     * ignores menu clicks.
     */
    public EntityClickListener callbacks;
    /**
     * The only selection argument, so the loader returns the layer rows whose fileId equals this
     * value.
     */
    public String sheetUrl;

    /**
     * Takes the active layer and the layer visibility over from the shared presenter
     */
    public final void syncLayerState() {
        // Needs both the model and the visibility map; before loadLayers has built the map, the
        // call made from setPresenter in newInstance does nothing.
        if (presenterRef != null && presenterRef.get() != null && layerVisibility != null) {
            // The shared model must be a BaseSelection, since its layer selection is reached
            // through this cast.
            BaseSelection<Long, Long> presenter = (BaseSelection) getPresenter();
            BaseSelection<Long, Long>.LayerSelection layerState = presenter.layerSelection;
            // With a valid active layer, for layers "3" and "5" and active layer 5 the map becomes
            // 3=false, 5=true, and "5" becomes the selection.
            if (presenter.isValidLayer(layerState.getActiveLayer())) {
                String activeLayerId = String.valueOf(presenter.getActiveLayer());
                for (Map.Entry<String, Boolean> entry : layerVisibility.entrySet()) {
                    //set the active layer TRUE, rest FALSE
                    layerVisibility.put(String.valueOf(entry.getKey()), entry.getKey().equals(activeLayerId));
                }
                setSelectedLayer(activeLayerId);
            }

            // Per-layer states from the model are applied afterwards, so they override the
            // active-layer result; ids not yet in the map are added at its end.
            for (Map.Entry entry : presenter.layerSelection.layerStates.entrySet()) {
                layerVisibility.put(String.valueOf(entry.getKey()), (Boolean) entry.getValue());
            }

            refreshUi();
        }
    }

    public void setupViews(View view) {
        if (getActivity() == null || view == null) {
            return;
        }

        // Uses the listView field assigned in onCreateView, so this must run after it.
        listView.setAdapter(dataHelper);

        final View mainEmptyStateContainerView = view.findViewById(R.id.fragment_empty_state_main_container);
        // A fresh lookup in the given view, shadowing the field, used only for the visibility
        // switch below.
        final ListView listView = (ListView) view.findViewById(R.id.viewer_layer_and_object_listView);
        if (mainEmptyStateContainerView != null && listView != null) {
            // The list replaces the empty-state container only once layers are available.
            if (layersAvailable) {
                listView.setVisibility(View.VISIBLE);
                mainEmptyStateContainerView.setVisibility(View.GONE);
            }

            // Brings a selection held from before back into view.
            if (selectedLayerId != null) {
                scrollToLayer(selectedLayerId);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_viewer_layer_and_object;
    }

    @Override
    public String[] getSelectionArgs() {
        return new String[]{sheetUrl};
    }

    @Override
    public int getLoaderId() {
        return com.evrinex.bim360team.R.id.loader_layers;
    }

    @Override
    public Uri getContentUri() {
        return LmvLayerEntity.CONTENT_URI;
    }

    /**
     * Paired with getSelectionArgs: the single placeholder is filled with sheetUrl.
     */
    @Override
    public String getSelection() {
        return "fileId =? ";
    }

    /**
     * isAdded is checked first because getResources needs an attached fragment; the image shows
     * only in portrait.
     */
    public boolean isEmptyStateImageVisible() {
        return isAdded() && AppHelper.isPortrait(getResources());
    }

    public int getEmptyStateImageViewId() {
        return R.id.fragment_empty_state_image_view;
    }

    public int getEmptyStateLayoutId() {
        return R.layout.fragment_empty_state_simple;
    }

    @Override
    public BaseCursorAdapter createHelper() {
        // The fragment serves as both action listener and state provider, so each row reads
        // selection and visibility straight from this fragment's fields.
        return new SingleTypeCursorAdapter(
                getActivity(),
                new LayerCellPresenter(this, this)
        );
    }

    private static final String ARGS_IS_WEBGL_VIEWER = "LmvLayerFragment.ARGS_IS_WEBGL_VIEWER";
    private static final String ARGS_SHEET_URL = "LmvLayerFragment.ARGS_SHEET_URL";
    private static final String ARGS_ERROR_MESSAGE = "LmvLayerFragment.ARGS_ERROR_MESSAGE";
    private static final String SAVED_INSTANCE_LAYERS_AVAILABLE = "SAVED_INSTANCE_LAYERS_AVAILALBE";

    public static LayerListFragment newInstance(String sheetUrl, String errorMessage,
                                                final SelectionModel<Long, Integer> presenter,
                                                boolean isWGL) {
        LayerListFragment fragment = new LayerListFragment();
        // Set before any layers are loaded, so the model's state is applied later, when loadLayers
        // calls syncLayerState.
        fragment.setPresenter(presenter);
        Bundle b = new Bundle();
        b.putString(ARGS_SHEET_URL, sheetUrl);
        b.putString(ARGS_ERROR_MESSAGE, errorMessage);
        // Read in onCreateView to decide whether the isolate button is shown.
        b.putBoolean(ARGS_IS_WEBGL_VIEWER, isWGL);
        fragment.setArguments(b);
        return fragment;
    }

    public final SelectionModel<Long, Integer> getPresenter() {
        if (presenterRef != null) {
            return presenterRef.get();
        }
        return null;
    }

    /**
     * True while the layers are not ready: the loader shows instead of the list.
     */
    public boolean loading;

    public void showLoading() {
        showLoader();
    }

    /**
     * Shows the empty-state title (no layers, or the error message) instead of the list.
     */
    public void showEmptyState() {
        showContent();
        if (listView != null) {
            listView.setVisibility(View.GONE);
        }
        if (emptyStateTitle != null) {
            emptyStateTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the layers as ready; with an activity present the rows are rebound and the views
     * switched from the empty state to the list.
     */
    public void onLayersReady() {
        layersAvailable = true;
        this.loading = false;

        if (getActivity() != null) {
            refreshUi();
            setupViews(getView());
        }
    }

    /**
     * notifyDataSetChanged makes every visible row bind again, which is how selection and
     * visibility changes reach the cells.
     */
    public final void refreshUi() {
        if (dataHelper != null) {
            dataHelper.notifyDataSetChanged();
        }

        if (isolateButton != null) {
            isolateButton.setEnabled(selectedLayerId != null);
        }
    }

    /**
     * Posts the show-all event and also updates the local map directly, so the list changes
     * without waiting for a bus event.
     */
    public final void showAllLayers() {
        //notify the layer controller
        LmvInteractions.AllLayerVisibilityEvent.postShowAllLayers(EventOrigin.LayersList);

        if (layerVisibility != null) {
            for (Map.Entry<String, Boolean> entry : layerVisibility.entrySet()) {
                entry.setValue(true);
            }
        }
        refreshUi();
    }

    /**
     * Called with each loader result. The map is built from the first non-empty cursor only, and
     * later cursors do not change its keys; a null or empty cursor leaves it null for the next
     * result to try again.
     */
    public void loadLayers(Cursor cursor) {
        // the visibility state is built only once, every layer starts visible
        if (layerVisibility == null && cursor != null && cursor.moveToFirst()) {
            // insertion order follows the cursor, so iteration order matches the list rows
            layerVisibility = new LinkedHashMap<>();

            // The first row is read before the loop because moveToFirst already positioned the
            // cursor; rows that yield no entity are skipped.
            LmvLayerEntity layerEntity = BaseEntity.createFromCursor(LmvLayerEntity.class, cursor);
            if (layerEntity != null) {
                layerVisibility.put(layerEntity.id, true);
            }
            while (cursor.moveToNext()) {
                layerEntity = BaseEntity.createFromCursor(LmvLayerEntity.class, cursor);
                if (layerEntity != null) {
                    layerVisibility.put(layerEntity.id, true);
                }
            }
        }
        // Runs on every load, so the shared model's active layer and states are reapplied after
        // each new cursor.
        syncLayerState();
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor data) {
        // getView must exist here; the view is made visible even when the result is then dropped.
        getView().setVisibility(View.VISIBLE);

        // Before layers are available the cursor goes neither to the adapter nor to loadLayers.
        if (!layersAvailable) {
            return;
        }

        super.onLoadFinished(loader, data);

        loadLayers(data);
    }

    @Override
    public void selectLayer(final LmvLayerEntity layer, final View cell) {
        // The id is parsed with Long.valueOf, so a layer id that is not a decimal number throws
        // NumberFormatException.
        if (callbacks != null) {
            callbacks.onEntityClick(Long.valueOf(layer.id), null, cell);
        }
    }

    /**
     * Applies the new model's state right away when the visibility map already exists.
     */
    public void setPresenter(final SelectionModel<Long, Integer> presenter) {
        presenterRef = new WeakReference<>(presenter);
        syncLayerState();
    }

    @Override
    public boolean isSelected(String layerId) {
        // Called on the given id, so a null selectedLayerId simply yields false.
        return (layerId.equals(selectedLayerId));
    }

    @Override
    public void toggleSelectedLayer(final String layerId) {
        // With "4" selected, toggling "4" gives null and toggling "6" gives "6".
        String newSelection = layerId.equals(selectedLayerId) ? null : layerId;
        selectedLayerId = newSelection;
        refreshUi();
    }

    @Override
    public Intent createIntent(boolean show) {
        return null;
    }

    @Override
    public boolean isLayerVisible(String layerId) {
        // Precondition: the map is built and holds this id, since unboxing a missing entry throws
        // NullPointerException.
        return layerVisibility.get(layerId);
    }

    @Override
    public void toggleLayerVisibility(final String layerId) {
        boolean state = false;
        // Flips the stored flag; the same missing-entry precondition as isLayerVisible holds.
        if (!layerVisibility.get(layerId)) {
            state = true;
        }
        layerVisibility.put(layerId, state);
        // Reports the change for analytics before notifying the viewer through the bus event
        // below.
        ViewUtils.sendLayersToggleEvent(getActivity(), state, R.string.analytics_value_source_list);

        if (state) {
            LmvInteractions.LayerVisibilityEvent.postShowLayer(EventOrigin.LayersList, layerId);
        } else {
            LmvInteractions.LayerVisibilityEvent.postHideLayer(EventOrigin.LayersList, layerId);
        }

        refreshUi();
    }

    /**
     * Scrolls to the layer specified
     */
    public final void scrollToLayer(String layerId) {
        if (dataHelper == null || listView == null || layerVisibility == null) {
            return;
        }

        // The row index is the id's position in the map's iteration order, which follows the
        // cursor: with ids "7", "9", "12", layer "12" scrolls to row 2. An unknown id scrolls
        // nowhere.
        int listViewIndex = 0;
        for (Map.Entry<String, Boolean> entry : layerVisibility.entrySet()) {
            if (entry.getKey().equals(layerId)) {
                listView.smoothScrollToPosition(listViewIndex);
                return;
            }
            listViewIndex++;
        }
    }

    /**
     * Sets the selection without refreshing; every caller follows with refreshUi.
     */
    public final void setSelectedLayer(final String selectedLayerId) {
        this.selectedLayerId = selectedLayerId;
        scrollToLayer(this.selectedLayerId);
    }

    public void setErrorMessage(final String errorMessage) {
        // Before onCreateView has found the title view, or with a null message, nothing happens.
        if (emptyStateTitle != null && errorMessage != null) {
            this.emptyStateTitle.setText(errorMessage);
            showEmptyState();
        }
    }

    /**
     * Keeps the containing Activity as click listener when it is one
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof EntityClickListener) {
            callbacks = (EntityClickListener) context;
        }
    }

    // -- LIFECYCLE --
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from onCreate to onDestroy, so bus events still update the maps while no view
        // exists.
        LmvViewerBus.getInstance().register(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the availability flag is saved; the visibility map and the selection are not
        // written to the bundle.
        outState.putBoolean(SAVED_INSTANCE_LAYERS_AVAILABLE, layersAvailable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // A saved true flag lets a recreated view skip the loading state.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(SAVED_INSTANCE_LAYERS_AVAILABLE)) {
                layersAvailable = savedInstanceState.getBoolean(SAVED_INSTANCE_LAYERS_AVAILABLE);
            }
        }

        // Mirrors layersAvailable; it is set here and in onLayersReady.
        this.loading = !layersAvailable;

        // The arguments come from newInstance and must be present, as getArguments is dereferenced
        // directly.
        sheetUrl = getArguments().getString(ARGS_SHEET_URL);
        errorMessage = getArguments().getString(ARGS_ERROR_MESSAGE);

        listView = (ListView) view.findViewById(R.id.viewer_layer_and_object_listView);

        emptyStateTitle = (TextView) view.findViewById(R.id.fragment_empty_state_title);
        // The default title is set first so a non-null error message can replace it.
        emptyStateTitle.setText(R.string.viewer_no_layers);
        if (errorMessage != null) {
            setErrorMessage(errorMessage);
        }

        isolateButton = (Button) view.findViewById(R.id.viewer_layer_and_object_isolate);

        // Set the Enabled state, if the selection exists on previous session..
        isolateButton.setEnabled(selectedLayerId != null);

        if (isolateButton != null) {
            isolateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewUtils.sendLayersIsolateEvent(getActivity(), R.string.analytics_value_source_list);
                    if (selectedLayerId != null) {
                        LmvInteractions.LayerVisibilityEvent.postIsolateLayer(EventOrigin.LayersList, selectedLayerId);
                    }
                }
            });
        }

        // Made visible only for the WebGL viewer; otherwise its visibility comes from the layout.
        if (getArguments().getBoolean(ARGS_IS_WEBGL_VIEWER, false)) {
            isolateButton.setVisibility(View.VISIBLE);
        }

        // The show-all button is optional in the layout; when present it reports an analytics
        // event and shows every layer.
        View showAllButton = view.findViewById(R.id.viewer_layer_and_object_showAll);
        if (showAllButton != null) {
            showAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewUtils.sendLayersShowAllEvent(getActivity(), R.string.analytics_value_source_list);
                    onShowAllClicked(LayerListFragment.this, true);
                }
            });
        }

        if (layersAvailable) {
            // The views need to be enabled, if the data is already populated in the adapter from previous session
            setupViews(view);
        }

        // If no layers are available, always show loading state until ready or error
        if (!layersAvailable && errorMessage == null) {
            showLoading();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // Balances the register call in onCreate.
        LmvViewerBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getView() != null && getActivity() != null) {
            // Passes the new configuration so the empty-state image follows the orientation
            // change.
            AppHelper.setVisibilityForOrientation(getResources(), newConfig, getView().findViewById(getEmptyStateImageViewId()));
        }
    }

    // -- EVENTBUS --
    @Subscribe
    public void onAllLayerVisibilityEvent(LmvInteractions.AllLayerVisibilityEvent allLayerVisibilityEvent) {
        // Events arriving before loadLayers has built the map are ignored, since there is nothing
        // to update.
        if (layerVisibility == null) {
            return;
        }
        // only the first action makes all layers visible
        switch (allLayerVisibilityEvent.action) {
            case ShowAllLayers:
                for (Map.Entry<String, Boolean> entry : layerVisibility.entrySet()) {
                    entry.setValue(true);
                }
                refreshUi();
                break;
            default:
                break;
        }
    }

    /**
     * Listen to layer interaction events and update the layer selection state
     */
    @Subscribe
    public void onLayerInteractionFromViewer(LmvViewerBus.LayerInteractionEvent event) {
        // Only LayerTapped is handled. A positive id selects and scrolls to that layer, so 12 selects
        // "12". An id of 0 or less clears the selection.
        switch (event.action) {
            case LayerTapped:
                long layerId = event.layerId;
                if (layerId > 0) {
                    setSelectedLayer(String.valueOf(layerId));
                } else {
                    selectedLayerId = null;
                }
                // Runs for both branches so the cells and the isolate button reflect the new
                // selection.
                refreshUi();
                break;
        }
    }

    @Subscribe
    public void onLayerVisibilityEvent(LmvInteractions.LayerVisibilityEvent layerVisibilityEvent) {
        // Ignored until loadLayers has built the map.
        if (this.layerVisibility == null) {
            return;
        }

        switch (layerVisibilityEvent.action) {
            case ShowLayer:
                // Show and hide overwrite one entry; an id not yet in the map is added with that
                // value.
                layerVisibility.put(String.valueOf(layerVisibilityEvent.layerId), true);
                break;
            case HideLayer:
                layerVisibility.put(String.valueOf(layerVisibilityEvent.layerId), false);
                break;
            case IsolateLayer:
                String layerId = String.valueOf(layerVisibilityEvent.layerId);

                // When a single layer is isolated all others but this one are invisible
                for (Map.Entry<String, Boolean> entry : this.layerVisibility.entrySet()) {
                    // Isolating layer 5 among "3", "5", "8" leaves only 5 visible, and it also
                    // becomes the selection.
                    entry.setValue(entry.getKey().equals(layerId));
                }
                setSelectedLayer(layerId);
                break;
            default:
                // Other actions return before refreshUi, so they leave the rows untouched.
                return;
        }
        refreshUi();
    }

    public static void onShowAllClicked(LayerListFragment fragment, boolean callService) {
        fragment.showAllLayers();
    }
}
