/*
 * Contextual menu callbacks for layer selections. Each action posts a layer visibility event with
 * the layer id as a decimal string, logs a layers analytics event, then shows a toast and sends
 * menu analytics. Selection-wide actions use the model's default layer and leave the toast to
 * BaseMenuActions. Per-entity actions treat entityId as the layer id and show their toast here.
 * The model must be a LongSelection, because the selection actions cast it.
 */
package contextmenu;

import android.content.Context;

import com.evrinex.bim360team.R;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.lmv.model.Events.EventOrigin;
import com.evrinex.lmv.model.Events.LmvInteractions;

import app.sheet.selection.LongSelection;
import app.ui.util.ViewUtils;

public abstract class LayerMenuActions extends BaseMenuActions {
    public LayerMenuActions(Context context, LongSelection model) {
        super(context, model);
    }

    @Override
    public void isolateSelection() {
        Long id = ((LongSelection)this.model).getDefaultLayer();
        // String.valueOf turns a default layer of 42 into "42", the form the layer event takes.
        LmvInteractions.LayerVisibilityEvent.postIsolateLayer(EventOrigin.ContextualMenu, String.valueOf(id));
        ViewUtils.sendLayersIsolateEvent(this.context, R.string.analytics_value_source_contextual_menu);
        super.isolateSelection();
    }

    @Override
    public void isolateEntity(long entityId) {
        LmvInteractions.LayerVisibilityEvent.postIsolateLayer(EventOrigin.ContextualMenu, String.valueOf(entityId));
        ViewUtils.sendLayersIsolateEvent(this.context, R.string.analytics_value_source_contextual_menu);
        // No super call here, so the toast and the action-menu analytics are sent directly.
        showToast(R.string.contextual_menu_isolate);
        ViewUtils.sendViewerActionMenuEvent(this.context, R.string.analytics_value_contextual_menu_isolate);
    }

    @Override
    public void hideSelection() {
        Long id = ((LongSelection)this.model).getDefaultLayer();
        // The viewer event is posted before super adds the toast and the contextual-menu
        // analytics.
        LmvInteractions.LayerVisibilityEvent.postHideLayer(EventOrigin.ContextualMenu, String.valueOf(id));
        ViewUtils.sendLayersToggleEvent(this.context, false, R.string.analytics_value_source_contextual_menu);
        super.hideSelection();
    }

    @Override
    public void showEntity(long entityId, BaseEntity entity) {
        // entityId is used directly as the layer id, e.g. 7 is posted as "7".
        LmvInteractions.LayerVisibilityEvent.postShowLayer(EventOrigin.ContextualMenu, String.valueOf(entityId));
        ViewUtils.sendLayersToggleEvent(this.context, false, R.string.analytics_value_source_contextual_menu);
        showToast(R.string.contextual_menu_show);
        ViewUtils.sendViewerActionMenuEvent(this.context, R.string.analytics_value_contextual_menu_show);
    }

    @Override
    public void showAllInMenu(ContextualMenu.MenuType menuType) {
        // No layer id is given; all layers are shown, then super adds the toast and the analytics
        // for the menu type.
        LmvInteractions.AllLayerVisibilityEvent.postShowAllLayers(EventOrigin.ContextualMenu);
        ViewUtils.sendLayersShowAllEvent(this.context, R.string.analytics_value_source_contextual_menu);
        super.showAllInMenu(menuType);
    }
}
