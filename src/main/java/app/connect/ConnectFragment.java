/*
 * Shows the connect screen: once the base class inflates the layout, it finds the recycler view
 * and gives it a single-column grid and a new ConnectAdapter for the current activity. The screen
 * analytics event is logged only on a fresh creation.
 */
package app.connect;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.download.analytics.Analytics;
import app.ui.fragment.BaseFragment;

import com.evrinex.bim360team.R;

public class ConnectFragment extends BaseFragment {
    public RecyclerView recyclerView;
    public RecyclerView.Adapter adapter;

    @Override
    public int getTitleResId() {
        return R.string.component_tabswitcher_tab_item_cloud_storage;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_connect;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is null only on first creation, so a restore after rotation does not
        // log the screen event again.
        if (savedInstanceState == null) {
            Analytics.logEventNamed(getActivity(), Analytics.Severity.DEBUG, getString(R.string.analytics_event_name_screen_connect));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_connect_recycler_view);

        // A span count of 1 makes the grid lay out as a plain vertical list.
        final RecyclerView.LayoutManager linearLayoutManager = new GridLayoutManager(getActivity(), 1);

        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new ConnectAdapter(getActivity());

        recyclerView.setAdapter(adapter);

        return rootView;
    }
}
