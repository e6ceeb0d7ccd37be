/*
 * Feeds EmptyStateFragment the parts of one project's feed. It supplies the service intent that
 * fetches rows, the content uri, selection, arguments and sort order that pick and order them
 * locally, the cursor adapter that renders them, and the layout, list and swipe container they
 * appear in. onCreateHook sets projectId from the fragment arguments, and createHelper,
 * createIntent and getSelectionArgs all read it. Subclasses change which rows show by overriding
 * the hook, the intent and the selection. The list gets the inherited dataHelper adapter in
 * onCreateView.
 */
package app.client.main.ui.fragments.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.evrinex.a360.ui.components.A360SwipeRefresh;
import com.evrinex.bim360team.R;
import com.evrinex.sdk.controller.service.content.activity.ActivitiesService;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;

import java.util.HashMap;
import java.util.Map;

import app.activities.ActivityClickListener;
import app.activities.body.EventItemRenderer;
import app.activities.body.FileItemRenderer;
import app.activities.body.LinkItemRenderer;
import app.activities.body.MessageItemRenderer;
import app.activities.body.MultiFileActivityBody;
import app.activities.body.UpdateActivityBody;
import app.activities.body.WikiActivityBody;
import app.base.EmptyStateFragment;
import app.ui.list.ViewTypeRegistry;
import app.ui.list.adapter.BaseCursorAdapter;
import app.ui.list.adapter.MappedCursorAdapter;
import app.ui.list.binding.ItemDefinition;

/**
 * The activity feed of one project: messages, links, files, events, updates and wiki pages
 * posted in it, newest first, paged from ActivitiesService and read back from the local database.
 * A tap on a row opens the post with its comments.
 */
public class ActivityFragment extends EmptyStateFragment<ActivityEntity> {

    /**
     * Argument key under which the caller puts the project id that onCreateHook reads.
     */
    public static final String ARGS_PROJECT_ID = "ARGS_PROJECT_ID";

    public String projectId;
    public ListView activitiesListView;
    /**
     * Set anew by each createHelper call; the renderers built there hold this same listener.
     */
    public ActivityClickListener clickListener;

    @Override
    public void onCreateHook() {
        if (getArguments() != null) {
            projectId = getArguments().getString(ARGS_PROJECT_ID);
        }
    }

    /**
     * Row renderers keyed by the activity type column (ActivityEntity.ACTIVITY_TYPE_*, "0" to
     * "6"), which the adapter reads as an int.
     */
    public Map<Integer, ItemDefinition> createRenderers(ActivityClickListener listener) {
        // A fresh map on every call, with every renderer sharing the one listener passed in.
        Map<Integer, ItemDefinition> renderers = new HashMap<>();
        renderers.put(Integer.valueOf(ActivityEntity.ACTIVITY_TYPE_MESSAGE), new MessageItemRenderer(listener));
        renderers.put(Integer.valueOf(ActivityEntity.ACTIVITY_TYPE_LINK), new LinkItemRenderer(listener));
        renderers.put(Integer.valueOf(ActivityEntity.ACTIVITY_TYPE_FILE), new FileItemRenderer(listener));
        renderers.put(Integer.valueOf(ActivityEntity.ACTIVITY_TYPE_EVENT), new EventItemRenderer(listener));
        renderers.put(Integer.valueOf(ActivityEntity.ACTIVITY_TYPE_UPDATE), new UpdateActivityBody(listener));
        renderers.put(Integer.valueOf(ActivityEntity.ACTIVITY_TYPE_WIKI), new WikiActivityBody(listener));
        renderers.put(Integer.valueOf(ActivityEntity.ACTIVITY_TYPE_MULTI_FILE), new MultiFileActivityBody(listener));
        return renderers;
    }

    @Override
    public BaseCursorAdapter createHelper() {
        // With no project id the listener is given an empty string rather than null.
        clickListener = new ActivityClickListener(getActivity(), projectId != null ? projectId : "");
        // Copied to a final local so the anonymous registry captures this listener; assigning
        // clickListener again later doesn't change the renderers the registry builds.
        final ActivityClickListener listener = clickListener;
        return new MappedCursorAdapter(getActivity(), new ViewTypeRegistry() {
            @Override
            public Map<Integer, ItemDefinition> getViewTypes() {
                return createRenderers(listener);
            }
        }, ActivityEntity.COLUMNS.TYPE);
    }

    @Override
    public Intent createIntent(boolean forced) {
        // Without a project id there is nothing to fetch, so no intent is built.
        if (projectId == null) {
            return null;
        }
        // forced is passed on to the service unchanged.
        return ActivitiesService.createActivitiesByProjectIntent(getActivity(), projectId, forced);
    }

    @Override
    public Uri getContentUri() {
        return ActivityEntity.CONTENT_URI;
    }

    @Override
    public String getSelection() {
        return ActivityEntity.COLUMNS.FETCHED_FOR_PROJECT_ID + "=?";
    }

    @Override
    public String[] getSelectionArgs() {
        // String.valueOf turns a null id into the text "null" instead of a null argument.
        return new String[]{String.valueOf(projectId)};
    }

    @Override
    public String getSortOrder() {
        // Newest sort time first; rows with equal sort times fall back to creation time, so with
        // both at 1000 the row created at 7 comes before the one created at 5.
        return ActivityEntity.COLUMNS.SORT_TIME_MS + " DESC, " + ActivityEntity.COLUMNS.CREATED_MS + " DESC";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_activities;
    }

    @Override
    public AbsListView getAbsListView() {
        return activitiesListView;
    }

    @Override
    public boolean supportsRefresh() {
        return true;
    }

    @Override
    public A360SwipeRefresh createSwipeRefresh() {
        // Null until the fragment's view exists.
        return getView() != null ? (A360SwipeRefresh) getView().findViewById(R.id.fragment_activities_swipe_container) : null;
    }

    /**
     * Offline gets the base class's retry state; otherwise an empty feed says there is no activity
     * yet.
     */
    @Override
    public EmptyStateConfig buildEmptyState() {
        EmptyStateConfig offline = super.buildEmptyState();
        if (offline != null) {
            return offline;
        }
        return new EmptyStateConfig(R.drawable.no_data, R.string.nodata_activities_empty,
                R.string.nodata_activities_empty_guidance, supportsRefresh());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Looked up in the view the base class built, then given the inherited dataHelper adapter.
        activitiesListView = (ListView) view.findViewById(R.id.fragment_activities_list);
        activitiesListView.setAdapter(dataHelper);
        return view;
    }
}
