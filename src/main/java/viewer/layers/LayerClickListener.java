/*
 * Click handler for a row's menu icon that forwards the row's layer entity and the row's
 * action-menu stub view to selectLayer on the presenter's action listener.
 */
package viewer.layers;

import android.view.View;

import com.evrinex.lmv.model.LmvLayerEntity;

public class LayerClickListener implements View.OnClickListener {

    public final LayerCellPresenter presenter;
    public final LmvLayerEntity entity;
    public final LayerCellHolder holder;

    public LayerClickListener(LayerCellPresenter presenter, LmvLayerEntity entity, LayerCellHolder holder) {
        this.presenter = presenter;
        this.entity = entity;
        this.holder = holder;
    }


    @Override
    public void onClick(View v) {
        {
            presenter.actions.selectLayer(entity, holder.actionMenuStub);
        }
    }
}
