/*
 * Renders a placeholder activity row using only the shared binding, with its own layout, a default
 * holder, and the inline comment bar turned off.
 */
package app.activities.body;

import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.activity.DummyAct;

import app.activities.ActivityClickListener;
import app.activities.holder.DefaultActivityHolder;

public class DummyItemRenderer extends ActivityItemRenderer<DummyAct, DefaultActivityHolder> {

    public DummyItemRenderer(ActivityClickListener clickListener) {
        super(clickListener);
    }

    @Override
    public void prepareHolder(DefaultActivityHolder holder) {
        // Nothing to clean up
    }

    @Override
    public int getLayoutId() {
        return R.layout.activities_post_body_n_dummy;
    }

    @Override
    public Class getHolderClass() {
        return DefaultActivityHolder.class;
    }

    @Override
    public Class getEntityClass() {
        return DummyAct.class;
    }

    /**
     * Returning false makes bindActivity hide both the comment bar and the view-all section for
     * these rows.
     */
    @Override
    public boolean shouldShowComments() {
        return false;
    }
}
