/*
 * Lists a project's wiki pages through EmptyStateFragment. onCreateHook takes the project id from
 * the arguments, createIntent asks WikiService to fetch that project's pages, and the uri,
 * selection, arguments and sort order read them back from the local WikiEntity table. One renderer
 * draws every row, and onCreateView hands the inherited dataHelper adapter to the list found in
 * the layout.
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
import com.evrinex.sdk.controller.service.content.WikiService;
import com.evrinex.sdk.model.entities.activity.WikiEntity;

import app.base.EmptyStateFragment;
import app.ui.list.adapter.BaseCursorAdapter;
import app.ui.list.adapter.SingleTypeCursorAdapter;
import app.wiki.list.WikiListCellRenderer;

/**
 * The wiki pages of one project, last modified first, fetched by WikiService. A tap on a page
 * opens it in WikiWebPageActivity.
 */
public class WikiFragment extends EmptyStateFragment<WikiEntity> {

    public static final String ARGS_PROJECT_ID = "ARGS_PROJECT_ID";

    public String projectId;
    public ListView wikiListView;

    @Override
    public void onCreateHook() {
        if (getArguments() != null) {
            projectId = getArguments().getString(ARGS_PROJECT_ID);
        }
    }

    @Override
    public BaseCursorAdapter createHelper() {
        // Every row has the same layout, so a single-type adapter with one renderer is enough,
        // unlike the mapped adapter of the activity feed.
        return new SingleTypeCursorAdapter(getActivity(), new WikiListCellRenderer());
    }

    @Override
    public Intent createIntent(boolean forced) {
        // No project id means no fetch, and null is returned.
        if (projectId == null) {
            return null;
        }
        return WikiService.buildWikiIntent(getActivity(), projectId, forced);
    }

    @Override
    public Uri getContentUri() {
        return WikiEntity.CONTENT_URI;
    }

    @Override
    public String getSelection() {
        return WikiEntity.COLUMNS.IN_PROJECT + "=?";
    }

    @Override
    public String[] getSelectionArgs() {
        // A null id is passed as the text "null".
        return new String[]{String.valueOf(projectId)};
    }

    @Override
    public String getSortOrder() {
        // Most recently modified page first.
        return WikiEntity.COLUMNS.MODIFIED_MS + " DESC";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wiki;
    }

    @Override
    public int getTitleResId() {
        return R.string.project_wiki_title;
    }

    @Override
    public AbsListView getAbsListView() {
        return wikiListView;
    }

    @Override
    public boolean supportsRefresh() {
        return true;
    }

    @Override
    public A360SwipeRefresh createSwipeRefresh() {
        // Null until the fragment's view exists.
        return getView() != null ? (A360SwipeRefresh) getView().findViewById(R.id.fragment_wiki_swipe_container) : null;
    }

    /**
     * Offline gets the base class's retry state; otherwise an empty list says the project has no
     * wiki pages.
     */
    @Override
    public EmptyStateConfig buildEmptyState() {
        EmptyStateConfig offline = super.buildEmptyState();
        if (offline != null) {
            return offline;
        }
        // 0 is passed where the activity feed gives a guidance string id, so no guidance text is
        // supplied.
        return new EmptyStateConfig(R.drawable.no_data, R.string.nodata_wiki_empty, 0, supportsRefresh());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        wikiListView = (ListView) view.findViewById(R.id.fragment_wiki_list);
        wikiListView.setAdapter(dataHelper);
        return view;
    }
}
