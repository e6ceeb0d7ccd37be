/*
 * Click handler for a row's bulb icon that passes its fixed layer id to toggleLayerVisibility on
 * the presenter's action listener.
 */
package viewer.layers;

import android.view.View;

public class VisibilityClickListener implements View.OnClickListener {

    public final LayerCellPresenter presenter;
    public final String layerId;

    public VisibilityClickListener(LayerCellPresenter presenter, String layerId) {
        this.presenter = presenter;
        this.layerId = layerId;
    }

    @Override
    public void onClick(View v) {
        presenter.actions.toggleLayerVisibility(layerId);
    }
}
