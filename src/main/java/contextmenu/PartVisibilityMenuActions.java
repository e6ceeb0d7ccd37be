package contextmenu;

import android.content.Context;

import com.evrinex.bim360team.R;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.lmv.controller.LmvViewerBus;
import com.evrinex.lmv.model.Events.EventOrigin;
import com.evrinex.lmv.model.Events.LmvInteractions;
import com.evrinex.lmv.model.LmvPartEntity;

import app.download.AppUtils;
import app.sheet.selection.LongSelection;
import app.ui.util.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Part actions that include children and sometimes the parent: showEntity and hideEntity use
 * collectPartIds, isolateEntity acts on one id only.
 */
public abstract class PartVisibilityMenuActions extends BaseMenuActions {
    public PartVisibilityMenuActions(Context context, LongSelection model) {
        super(context, model);
    }

    @Override
    public void isolateSelection() {
        // First, post the isolation event to the viewer bus:
        LmvViewerBus.getInstance().post(new LmvInteractions.PartIsolationEvent(
                EventOrigin.ContextualMenu,
                LmvInteractions.PartIsolationEvent.ACTION.PartIsolation,
                AppUtils.unboxLongs(((LongSelection)this.model).partSelection.parts),
                true));

        // Then, trigger the other actions for analytics, etc:
        super.isolateSelection();
    }

    @Override
    public void hideSelection() {
        // First, post the hide event to the viewer bus:
        LmvViewerBus.getInstance().post(new LmvInteractions.PartVisibilityEvent(
                EventOrigin.ContextualMenu,
                LmvInteractions.PartVisibilityEvent.ACTION.HidePart,
                AppUtils.unboxLongs(((LongSelection)this.model).partSelection.parts)));

        // Then, trigger the other actions for analytics, etc:
        super.hideSelection();
    }

    @Override
    public void showEntity(long entityId, BaseEntity entity) {
        // Show the part together with its children and, if needed, its parent.
        long[] parts = collectPartIds(entityId, entity, true);
        // showing is true, so the parent is added only when every sibling is outside the
        // unselected set.
        LmvViewerBus.getInstance().post(new LmvInteractions.PartVisibilityEvent(
                EventOrigin.ContextualMenu,
                LmvInteractions.PartVisibilityEvent.ACTION.ShowPart,
                parts));

        // Then, trigger the other actions for analytics, etc:
        showToast(R.string.contextual_menu_show);
        ViewUtils.sendViewerActionMenuEvent(this.context, R.string.analytics_value_contextual_menu_show);
    }

    @Override
    public void isolateEntity(long entityId) {
        // Isolates just entityId; its children are not included, unlike showEntity and hideEntity.
        LmvViewerBus.getInstance().post(new LmvInteractions.PartIsolationEvent(
                EventOrigin.ContextualMenu,
                LmvInteractions.PartIsolationEvent.ACTION.PartIsolation,
                new long[]{ entityId },
                true));

        showToast(R.string.contextual_menu_isolate);
        ViewUtils.sendViewerActionMenuEvent(this.context, R.string.analytics_value_contextual_menu_isolate);
    }

    @Override
    public void hideEntity(long entityId, BaseEntity entity) {
        // Hide the part together with its children and, if needed, its parent.
        long[] parts = collectPartIds(entityId, entity, false);
        // showing is false, so the parent is added only when every sibling is in the unselected
        // set.
        LmvViewerBus.getInstance().post(new LmvInteractions.PartVisibilityEvent(
                EventOrigin.ContextualMenu,
                LmvInteractions.PartVisibilityEvent.ACTION.HidePart,
                parts));

        // Then, trigger the other actions for analytics, etc:
        showToast(R.string.contextual_menu_hide);
        ViewUtils.sendViewerActionMenuEvent(this.context, R.string.analytics_value_contextual_menu_hide);
    }

    @Override
    public void showAllInMenu(ContextualMenu.MenuType menuType) {
        // The menu clickListener tells us to show all parts:
        Long[] parts = ((LongSelection)this.model).getUnselectedParts();
        LmvViewerBus.getInstance().post(new LmvInteractions.PartVisibilityEvent(EventOrigin.ContextualMenu, LmvInteractions.PartVisibilityEvent.ACTION.ShowAll, AppUtils.unboxLongs(parts)));
        super.showAllInMenu(menuType);
    }

    /**
     * Returns entityId first, then its children, then possibly its parent; duplicates are kept. An
     * empty or non-numeric childIds entry, as in "4,,5", makes Long.valueOf throw
     * NumberFormatException.
     */
    public final long[] collectPartIds(long entityId, BaseEntity entity, boolean showing) {
        List<Long> parts = new ArrayList<>();
        parts.add(entityId);
        if (entity != null && entity instanceof LmvPartEntity) {
            LmvPartEntity part = (LmvPartEntity)entity;
            // Add the part's own children, listed in "childIds":
            if (part.childIds != null) {
                String[] childids = part.childIds.split(",");
                for (String thestring : childids) {
                    parts.add(Long.valueOf(thestring));
                }
            }
            // Add the parent when all of its children end up matching:
            LmvPartEntity parent = part.parent;
            if (parent != null && parent.childIds != null) {
                // Set lookups keep the sibling scan linear in the number of children.
                HashSet<Long> unselected = new HashSet<Long>(Arrays.asList(((LongSelection)this.model).getUnselectedParts()));
                String[] children = parent.childIds.split(",");

                int matches = 0;
                // Count the siblings: when showing, those not unselected; when hiding, those unselected.
                for (String thestring : children) {
                    Long childid = Long.valueOf(thestring);
                    // skip the part itself, it is counted below.
                    if (childid != entityId) {
                        if ((showing && (!unselected.contains(childid))) ||
                            (!(showing) && (unselected.contains(childid)))) {
                            matches++;
                        }
                    }
                }
                // Count the part itself.
                matches++;
                // Example: parent children "5,6,7", entityId 6, showing, unselected {7}: 5 counts,
                // 6 is added once, 7 does not count, so 2 is not 3 and the parent stays out.
                // Hiding with unselected {5,7} gives 3 and adds it.
                if (matches == children.length) {
                    parts.add(parent.id);
                }
            }
        }

        // Unboxes into the long[] that the visibility events take.
        long[] resultParts = new long[parts.size()];
        for (int i = 0; i < parts.size(); i++) {
            resultParts[i] = parts.get(i);
        }
        return resultParts;
    }
}
