/*
 * Row click handler that passes its fixed layer id to toggleSelectedLayer, so tapping the selected
 * row clears the selection and any other row selects it.
 */
package viewer.layers;

import android.view.View;

public class ObjectSelectListener implements View.OnClickListener {
    public final LayerCellPresenter presenter;
    public final String layerId;

    public ObjectSelectListener(LayerCellPresenter presenter, String layerId) {
        this.presenter = presenter;
        this.layerId = layerId;
    }

    @Override
    public void onClick(View v) {
        presenter.actions.toggleSelectedLayer(layerId);
    }
}
