/*
 * Contextual menu callbacks for part selections. Selection actions post part events on the LMV
 * viewer bus, with the part ids unboxed to a long array, then hand over to BaseMenuActions for the
 * toast and analytics. Show all also posts the show-all-layers event and logs a layers event. The
 * model must be a LongSelection, because every selection action casts it.
 */
package contextmenu;

import android.content.Context;

import com.evrinex.bim360team.R;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.lmv.controller.LmvViewerBus;
import com.evrinex.lmv.model.Events.EventOrigin;
import com.evrinex.lmv.model.Events.LmvInteractions;

import app.download.AppUtils;
import app.sheet.selection.LongSelection;
import app.ui.util.ViewUtils;

/**
 * Isolate, hide and show all act on parts, while showEntity and isolateEntity treat the id as a layer
 * id.
 */
public abstract class PartMenuActions extends BaseMenuActions {
    public PartMenuActions(Context context, LongSelection model) {
        super(context, model);
    }

    @Override
    public void showAllInMenu(ContextualMenu.MenuType menuType) {
        // The menu clickListener tells us to show all parts:
        Long[] parts = ((LongSelection)this.model).getUnselectedParts();
        // ShowAll is sent with the model's unselected parts, not the current selection; unboxLongs
        // turns the Long[] into the long[] that the event takes.
        LmvViewerBus.getInstance().post(new LmvInteractions.PartVisibilityEvent(EventOrigin.ContextualMenu, LmvInteractions.PartVisibilityEvent.ACTION.ShowAll, AppUtils.unboxLongs(parts)));

        // One tap both shows parts and shows all layers, each with its own analytics, before
        // super's toast.
        LmvInteractions.AllLayerVisibilityEvent.postShowAllLayers(EventOrigin.ContextualMenu);
        ViewUtils.sendLayersShowAllEvent(this.context, R.string.analytics_value_source_contextual_menu);
        super.showAllInMenu(menuType);
    }

    @Override
    public void isolateSelection() {
        // Isolates the current selection's parts; the super call afterwards adds the toast and
        // analytics.
        LmvViewerBus.getInstance().post(new LmvInteractions.PartIsolationEvent(EventOrigin.ContextualMenu, LmvInteractions.PartIsolationEvent.ACTION.PartIsolation, AppUtils.unboxLongs(((LongSelection)this.model).partSelection.parts)));
        super.isolateSelection();
    }

    @Override
    public void hideSelection() {
        // Hides the current selection's parts, then super shows the hide toast and sends its
        // event.
        LmvViewerBus.getInstance().post(new LmvInteractions.PartVisibilityEvent(EventOrigin.ContextualMenu, LmvInteractions.PartVisibilityEvent.ACTION.HidePart, AppUtils.unboxLongs(((LongSelection)this.model).partSelection.parts)));
        super.hideSelection();
    }

    @Override
    public void showEntity(long entityId, BaseEntity entity) {
        // Shown as a layer.
        LmvInteractions.LayerVisibilityEvent.postShowLayer(EventOrigin.ContextualMenu, String.valueOf(entityId));
        ViewUtils.sendLayersToggleEvent(this.context, false, R.string.analytics_value_source_contextual_menu);
        showToast(R.string.contextual_menu_show);
        ViewUtils.sendViewerActionMenuEvent(this.context, R.string.analytics_value_contextual_menu_show);
    }

    @Override
    public void isolateEntity(long entityId) {
        // entityId goes out as a layer id string, e.g. 17 as "17", the same as in
        // LayerMenuActions.isolateEntity.
        LmvInteractions.LayerVisibilityEvent.postIsolateLayer(EventOrigin.ContextualMenu, String.valueOf(entityId));
        ViewUtils.sendLayersIsolateEvent(this.context, R.string.analytics_value_source_contextual_menu);
        showToast(R.string.contextual_menu_isolate);
        ViewUtils.sendViewerActionMenuEvent(this.context, R.string.analytics_value_contextual_menu_isolate);
    }
}
