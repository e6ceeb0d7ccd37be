/*
 * Shows the hubs stored under HubEntity.CONTENT_URI in a list, with one HubItemBinder row per hub,
 * and reports taps to the host activity. The host is taken as the HubListener when the fragment
 * attaches and is dropped when it detaches. A tap either switches hubs or opens one, depending on
 * whether AppHelper has accessor callbacks registered. When hub info is enabled and the total hub
 * count differs from the count for the configured hub type, an install footer with a store button
 * is added below the list.
 */
package app.hubs.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.HubEntity;

import app.ui.fragment.BaseCursorFragment;
import app.ui.list.adapter.BaseCursorAdapter;
import app.ui.list.adapter.SingleTypeCursorAdapter;
import app.download.analytics.Analytics;
import app.account.AppHelper;
import app.res.SessionManager;

public class HubsListFragment extends BaseCursorFragment implements HubItemBinder.HubItemListener {
	public HubListener hubListener;

	public interface HubListener {
		void onHubOpened(HubEntity hubEntity);

		void onHubSwitched(HubEntity hubEntity);
	}

	/**
	 * With at least one accessor callback registered the hub is switched. With none, a switch
	 * analytics event is logged and the hub is opened. Both paths rely on hubListener having been
	 * set in onAttach.
	 */
	public void onHubSelected(HubEntity hubEntity) {

		boolean canCloseHub = AppHelper.accessorCallbacks.size() == 0 ? false : true;

		if (canCloseHub) {
			hubListener.onHubSwitched(hubEntity);
		} else {
			Analytics.logEventNamed(getActivity(), Analytics.Severity.INFO,
					getString(R.string.analytics_event_name_hubs_switch));
			hubListener.onHubOpened(hubEntity);
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_hubs_list_view;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		final ListView hubsList = (ListView) view.findViewById(R.id.hubs_list);
		// dataHelper is the adapter built by createHelper, so the list shows hub rows through
		// HubItemBinder.
		hubsList.setAdapter(dataHelper);
		boolean showHubInfoLayout = false;

		SessionManager sessionManager = SessionManager.getInstance();
		Context context = getContext();
		if (sessionManager.config.hubInfoEnabled) {
			// Passing null counts hubs of every type. For example, 3 hubs in all against 2 of the
			// configured type shows the footer, and equal counts hide it.
			showHubInfoLayout = sessionManager.getHubCountForType(context, null)
					!= sessionManager.queryHubCount(context, sessionManager.toHubTypeName(sessionManager.config.hubType));
		}

		if (showHubInfoLayout) {
			LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View headerView = layoutInflater.inflate(R.layout.fragment_hub_info, null, false);
			hubsList.addFooterView(headerView);

			Button btnInstall = (Button) view.findViewById(R.id.drawer_install_button);
			btnInstall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The store address is built from the play_store_app_name string and opened as
					// an ACTION_VIEW intent.
					String url = new StringBuilder()
							.append("https://play.google.com/store/apps/details?id=")
							.append(getString(R.string.play_store_app_name))
							.toString();
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			});
		}
		return view;
	}

	@Override
	public BaseCursorAdapter createHelper() {
		return new SingleTypeCursorAdapter(getActivity(), new HubItemBinder(this));
	}

	@Override
	public void onLoadFinished(final android.support.v4.content.Loader loader, final Object data) {
		// The loader's result is cast to Cursor before it goes to the base class.
		super.onLoadFinished(loader, (Cursor) data);
	}

	@Override
	public Uri getContentUri() {
		return HubEntity.CONTENT_URI;
	}

	@Override
	public Intent createIntent(final boolean isUserRequested) {
		return null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// A host that does not implement HubListener leaves hubListener null.
			hubListener = (HubListener) activity;
		} catch (ClassCastException e) {
			// the host activity does not listen for hub selection
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing the reference keeps the fragment from holding onto the detached activity.
		hubListener = null;
	}
}
