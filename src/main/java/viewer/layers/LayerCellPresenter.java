/*
 * Describes how each layer row is built for a cursor-backed list: which holder, entity and layout
 * to use, and how one layer entity is bound into a row. Appearance comes from LayerStateProvider
 * queries for selection and visibility. Every click is forwarded through a small listener object
 * to LayerActionListener, so the presenter keeps no state beyond these two references.
 */
package viewer.layers;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import app.ui.list.binding.ItemDefinition;
import app.ui.list.binding.ViewInjector;

import com.evrinex.bim360team.R;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.lmv.model.LmvLayerEntity;

public class LayerCellPresenter implements ItemDefinition {
    public final LayerActionListener actions;
    public final LayerStateProvider state;

    public LayerCellPresenter(LayerActionListener actions, LayerStateProvider state){
        this.actions = actions;
        this.state = state;
    }

    /**
     * These three methods tell the list which holder class, entity class and row layout to use;
     * bind then receives instances of the first two.
     */
    @Override
    public Class getHolderClass() {
        return LayerCellHolder.class;
    }
    @Override
    public Class getEntityClass() {
        return LmvLayerEntity.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.viewer_layer_and_object_cell;
    }


    @Override
    public void bind(final View cell, Context context, Cursor cursor, BaseEntity baseEntity, ViewInjector holderInjector) {

        // Both casts rely on the holder and entity classes declared above.
        final LmvLayerEntity layer = (LmvLayerEntity) baseEntity;
        final LayerCellHolder holder = (LayerCellHolder) holderInjector;

        String layerId = layer.id;
        holder.titleView.setText(layer.name);
        // The menu icon's listener also gets the holder so it can pass the row's action-menu stub
        // as the cell view.
        holder.menuIcon.setOnClickListener(new LayerClickListener(this, layer, holder));

        ImageView visibilityIcon = holder.visibilityIcon;

        // Selection picks the background, text colour and bulb icon set, and visibility chooses
        // the show or hide bulb within that set, giving four combinations.
        if (state.isSelected(layerId)) {
            cell.setBackgroundColor(context.getResources().getColor(R.color.viewer_drawer_transparent_background_selected));
            holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
            if (state.isLayerVisible(layerId)) {
                visibilityIcon.setImageResource(R.drawable.ic_viewer_bulb_show_ff);
            } else {
                visibilityIcon.setImageResource(R.drawable.ic_viewer_bulb_hide_ff);
            }
        } else {
            cell.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            holder.titleView.setTextColor(context.getResources().getColor(R.color.viewer_drawer_item_text));
            if (state.isLayerVisible(layerId)) {
                visibilityIcon.setImageResource(R.drawable.ic_viewer_bulb_show_4c);
            } else {
                visibilityIcon.setImageResource(R.drawable.ic_viewer_bulb_hide_4c);
            }
        }
        // if layer is in selected state, hitting on it should deselect it
        cell.setOnClickListener(new ObjectSelectListener(this, layerId));
        // Listeners are created anew on every bind, so a reused row view always acts on the layer
        // it now shows.
        visibilityIcon.setOnClickListener(new VisibilityClickListener(this, layerId));

    }

    /**
     * Implemented in this code by LayerListFragment, which also implements LayerStateProvider.
     */
    public interface LayerActionListener {
        void toggleSelectedLayer(String layerId);

        void toggleLayerVisibility(String layerId);

        void selectLayer(LmvLayerEntity layer, View cell);
    }

    public interface LayerStateProvider {
        boolean isSelected(String layerId);
        boolean isLayerVisible(String layerId);
    }
}
