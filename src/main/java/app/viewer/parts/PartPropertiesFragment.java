package app.viewer.parts;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.support.v4.app.LoaderManager;

import com.evrinex.bim360team.R;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.lmv.controller.LmvViewerBus;
import com.evrinex.lmv.model.Events.LmvInteractions;
import com.evrinex.lmv.model.LmvPartEntity;
import com.evrinex.lmv.model.PartPropertiesData;
import com.evrinex.lmv.model.PartPropertyData;

import app.download.AppUtils;
import app.viewer.PropertyAdapter;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

/**
 * Fragment to show properties for selected parts
 */
public class PartPropertiesFragment extends BasePropertiesFragment implements LoaderManager.LoaderCallbacks {

    // the ID list of selected parts
    public long[] selectedPartIds;
    // properties shown under the default category
    public LinkedHashMap<String, String> propertiesMap = new LinkedHashMap<>();
    // when true, an empty cursor shows a message instead of the loader
    public boolean partsReady = false;

    /**
     * Bundle keys for the selection and the ready flag, so a recreated fragment reloads the same
     * part.
     */
    private static final String SAVED_INSTANCE_IS_SELECTED_PARTS = "SAVED_INSTANCE_IS_SELECTED_PARTS";
    private static final String SAVED_INSTANCE_PARTS_READY = "SAVED_INSTANCE_PARTS_READY";


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // the view stays hidden until the first cursor result arrives
        getView().setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life, so events can arrive while no view exists; see
        // showSelectPartMessage.
        LmvViewerBus.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restored before super.onCreateView because super calls startLoader, and the query built
        // in a(int, Bundle) reads selectedPartIds.
        if (savedInstanceState != null) {
            selectedPartIds = (long[]) savedInstanceState.getSerializable(SAVED_INSTANCE_IS_SELECTED_PARTS);
            partsReady = savedInstanceState.getBoolean(SAVED_INSTANCE_PARTS_READY, false);
        }

        View view = super.onCreateView(inflater, container, savedInstanceState);

        prioritizeSelectedPart();

        // Restarted, not initialized: the viewer's sheets loader has id 0 in the same loader manager.
        getActivity().getSupportLoaderManager().restartLoader(0, null, this);

        return view;
    }

    @Override
    public void onDestroy() {
        LmvViewerBus.getInstance().unregister(this);
        propertiesMap.clear();
        super.onDestroy();
    }

    @com.squareup.otto.Subscribe
    public void onLocationTouched(LmvInteractions.InteractionEvent event) {
        // no part was hit, so ask the user to select one
        if (event.action.ordinal() == 0 && event.partIds.length == 0) {
            showSelectPartMessage();
        }
    }

    @com.squareup.otto.Subscribe
    public void onPartSelected(LmvViewerBus.PartInteractionEvent objectEvent) {
        if (objectEvent.action.ordinal() == 0) {
            new StringBuilder().append("onPartInteractionsFromViewer ").append(objectEvent.partId).toString();
            // A viewer selection replaces any multi-part selection with this single part.
            setSelectedParts(new long[]{objectEvent.partId});
        }
    }

    @com.squareup.otto.Subscribe
    public void onPinSelected(LmvViewerBus.PinEvent.FromViewer pinsFromViewer) {
        if (pinsFromViewer.action.ordinal() == 0) {
            showSelectPartMessage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showAllProperties();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // An empty or null selection is not saved, so on restore getSerializable yields null and
        // the fragment starts with no selection.
        if (selectedPartIds != null && selectedPartIds.length > 0) {
            outState.putSerializable(SAVED_INSTANCE_IS_SELECTED_PARTS, selectedPartIds);
        }
        outState.putBoolean(SAVED_INSTANCE_PARTS_READY, partsReady);
        super.onSaveInstanceState(outState);
    }

    public final void prioritizeSelectedPart() {
        // Only the first selected id is prioritized; the rest are ignored.
        if (getActivity() != null && selectedPartIds != null && selectedPartIds.length > 0) {
            LmvPartEntity.setPriorityAsync(new WeakReference<>(getActivity().getContentResolver()), selectedPartIds[0]);
        }
    }

    @Override
    public void startLoader() {
        if (getActivity() != null && getActivity().getSupportLoaderManager() != null) {
            getActivity().getSupportLoaderManager().restartLoader(0, null, this);
        }
    }

    public void markPartsReady() {
        // Set before the reload so an empty result shows a message instead of the loader again.
        partsReady = true;
        // prioritize the selected part before reloading
        prioritizeSelectedPart();
        if (getActivity() != null && getActivity().getSupportLoaderManager() != null) {
            getActivity().getSupportLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (getActivity() != null && selectedPartIds != null && selectedPartIds.length > 0) {
            // Only the first id is queried; a selection of {42, 7} loads the row with _id 42.
            return new android.support.v4.content.CursorLoader(getActivity(), LmvPartEntity.CONTENT_URI, null, "_id =? ", new String[]{String.valueOf(selectedPartIds[0])}, null);
        }

        // case where no parts are selected
        return new android.support.v4.content.CursorLoader(getActivity(), LmvPartEntity.CONTENT_URI, null, "1 = 2", null, null);
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader loader) {
        // no-op
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
        applyCursor((Cursor) data);
    }

    @SuppressWarnings("unchecked")
    public void applyCursor(Cursor cursor) {
        // the screen was hidden until now, so make it visible again
        if (getView() != null) {
            getView().setVisibility(View.VISIBLE);
        }
        // An empty result has three outcomes: loader while parts are not ready, "select a part"
        // when there is no selection, and "no properties" otherwise.
        if (cursor == null || cursor.getCount() == 0) {
            if (!partsReady) {
                showLoader();
            } else {
                // An id of 0 counts as no selection.
                if (selectedPartIds == null || selectedPartIds.length == 0 || selectedPartIds[0] == 0) {
                    showSelectPartMessage();
                } else {
                    // no properties were found for this entity
                    showEmptyMessage(R.string.properties_list_no_properties_message);
                }
            }
            return;
        }

        // Only the first row is used.
        cursor.moveToFirst();
        LmvPartEntity mEntity = BaseEntity.createFromCursor(LmvPartEntity.class, cursor);

        if (mEntity.propertiesJson != null) {
            // if we got the entity properties we will update the list
            PartPropertiesData data;
            try {
                // On a parse failure the method returns and the previous list, loader or message
                // stays as it was, now visible.
                data = AppUtils.readValue(mEntity.propertiesJson, PartPropertiesData.class);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            LinkedHashMap<String, LinkedHashMap<String, String>> map = new LinkedHashMap<>();

            // Properties are grouped by p.c in first-seen order; a repeated p.k in one group keeps
            // its first position but takes the last value.
            for (PartPropertyData p : data) {
                LinkedHashMap<String, String>  list = map.get(p.c);
                if (list == null) {
                    list = new LinkedHashMap<>();
                    map.put(p.c, list);
                }

                list.put(p.k, String.valueOf(p.v));
            }

            adapter = new PropertyAdapter(map);

            propertiesList.setAdapter(adapter);
            propertiesList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            showList();
        } else if (mEntity.priority == LmvPartEntity.PartPropertiesPriority.TooManyProperties.getCode()) {
            // this part has too many properties to show
            showEmptyMessage(R.string.parts_list_too_many_properties_message);
        } else if (mEntity.priority == LmvPartEntity.PartPropertiesPriority.NotProcessed.getCode()) {
            // if the properties were not processed yet we will show loader so that user can wait for them to be processed
            showLoader();

            // raise the priority of this part so it gets processed
            if (getActivity() != null) {
                // The entity's own id is raised, not selectedPartIds[0], though the query makes
                // them the same row.
                LmvPartEntity.setPriorityAsync(new WeakReference<>(getActivity().getContentResolver()), mEntity.id);
            }
        } else if (propertiesMap.isEmpty()) {
            // no properties were processed for this entity
            showEmptyMessage(R.string.properties_list_no_properties_message);
        } else {
            // Falls back to the properties pushed through updateProperties, shown under one
            // category.
            showAllProperties();
        }
    }

    /**
     * Replace the stored properties and show them if the view is currently visible
     **/
    public void updateProperties(LinkedHashMap<String, String> properties) {
        // Cleared before copying so no entry from the previous part survives.
        propertiesMap.clear();
        propertiesMap.putAll(properties);

        //only show properties immediately if we are currently looking at them,
        //otherwise await the cursor loading to show them
        if (getActivity() != null && getView() != null && getView().getVisibility() == View.VISIBLE) {
            showAllProperties();
        }
    }

    public void setSelectedParts(long[] selectedParts) {
        // the selection changed, so clear the previous items
        propertiesMap.clear();

        // The caller's array is kept as is, not copied, so later changes to it change the
        // selection.
        selectedPartIds = selectedParts;

        // When detached the selection is only stored; it is loaded on the next onCreateView.
        if (getActivity() != null && getActivity().getSupportLoaderManager() != null) {
            // prioritize the selected part before reloading
            prioritizeSelectedPart();

            // restart the loader for the new selection
            getActivity().getSupportLoaderManager().restartLoader(0, null, this);
        }
    }

    public void showSelectPartMessage() {
        // Clearing the selection makes a later empty result show this same message.
        selectedPartIds = null;
        // Bus events can arrive before onCreateView or after the view is destroyed, when the views
        // are still null.
        if (propertiesList != null) {
            showEmptyMessage(R.string.properties_list_please_select_part);
        }
    }

    public final void showAllProperties() {
        // onResume calls this, so the default category shows, possibly empty, before the first
        // cursor arrives.
        if (getView() != null) {
            getView().setVisibility(View.VISIBLE);
        }
        LinkedHashMap<String, LinkedHashMap<String,String>> props = new LinkedHashMap<>();
        props.put("DEFAULT_CATEGORY", propertiesMap);
        adapter = new PropertyAdapter(props);
        propertiesList.setAdapter(adapter);
        propertiesList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        showList();
    }
}
