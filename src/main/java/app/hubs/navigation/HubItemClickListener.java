/*
 * Passes a click on a hub row to the hubs list fragment as a selection of the hub captured when
 * the row was bound. The binder's listener must be a HubsListFragment, because it is cast to one
 * without a check.
 */
package app.hubs.navigation;

import android.view.View;

import com.evrinex.sdk.model.entities.HubEntity;

public class HubItemClickListener implements View.OnClickListener {
	public final HubItemBinder binder;
	public final HubEntity entity;

	public HubItemClickListener(final HubItemBinder binder, final HubEntity entity) {
		this.binder = binder;
		this.entity = entity;
	}

	@Override
	public void onClick(final View view) {
		((HubsListFragment) binder.listener).onHubSelected(this.entity);
	}
}
