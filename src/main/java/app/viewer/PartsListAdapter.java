/*
 * Shows a part hierarchy as a flat, indented RecyclerView list. Expanding a row inserts its
 * children below it, and collapsing removes its expanded subtree recursively. Tapping a row body
 * does one of three things: it deselects a selected part, it clears an isolated part, or it
 * isolates the tapped part alone, flagging its subtree, setting it as the fragment's current part
 * and posting an isolation event. The public entities list is mutated in place and holders cache
 * row positions, so each structural change ends in notifyDataSetChanged. Visibility goes through
 * the visibility listener, and the actions menu goes through the click listener.
 */
package app.viewer;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinex.a360.ui.activities.viewer.StubViewForActionMenu;
import com.evrinex.bim360team.R;
import com.evrinex.lmv.model.Events.EventOrigin;
import com.evrinex.lmv.model.Events.LmvInteractions;
import com.evrinex.lmv.model.LmvPartEntity;

import app.sheet.selection.BaseSelection;
import app.sheet.selection.SelectionModel;
import app.viewer.parts.PartsFragment;
import app.viewer.parts.PartsFragment.SelectionHost;

import java.util.ArrayList;
import java.util.Arrays;

public class PartsListAdapter extends RecyclerView.Adapter {

    /**
     * May be null, in which case the menu button tap is ignored.
     */
    private final EntityClickListener actionListener;

    /**
     * Rows in display order. Expanding and collapsing insert and remove entries here, so the
     * positions of later rows shift after each toggle.
     */
    public ArrayList<LmvPartEntity> entities;
    private final PartVisibilityListener visibilityListener;
    /**
     * Its parts array is cast to Long[] and read only when seeding isolatedParts and in
     * isPartIsolated.
     */
    private final SelectionModel<Long, Integer> isolationMap;
    /**
     * Top-level isolated parts. It is null after clearIsolatedParts and empty when nothing was
     * isolated at construction. A non-empty list dims rows that are outside the isolation.
     */
    public ArrayList<LmvPartEntity> isolatedParts;
    /**
     * Must also implement PartsFragment.SelectionHost, because clearIsolation and the row click
     * cast it to reach the parent fragment.
     */
    private final PartSelectionListener selectionHost;
    private Context context;
    public PartsProvider expansionController;

    public LmvPartEntity selectedPart;

    public PartsListAdapter(Context context, ArrayList<LmvPartEntity> entities,
                     SelectionModel<Long, Integer> isolationMap,
                     PartsProvider expansionController,
                     PartSelectionListener selectionHost,
                     PartVisibilityListener visibilityListener,
                     EntityClickListener actionListener) {
        this.context = context;
        this.entities = entities;
        this.expansionController = expansionController;
        this.selectionHost = selectionHost;
        this.visibilityListener = visibilityListener;

        this.isolationMap = isolationMap;
        isolatedParts = new ArrayList<>();
        // Seeds isolatedParts only with entities already in the list whose ids are in the
        // isolation selection. The isolated flags on those entities are not set here;
        // applyIsolation does that.
        if(this.isolationMap != null && ((BaseSelection) this.isolationMap).getParts() != null && ((Long[]) ((BaseSelection) this.isolationMap).getParts()).length > 0) {
            if(this.entities != null)
                for(LmvPartEntity entity : this.entities) {
                    if(entity != null) {
                        if (isPartIsolated(entity.id)) {
                            isolatedParts.add(entity);
                        }
                    }
                }
        }
        this.actionListener = actionListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_expandable_view, parent, false);
        // Each holder gets its own ViewerStateHolder wrapping this adapter, and its click handlers
        // reach the adapter's state through it.
        return new PartViewHolder(v, new ViewerStateHolder(this));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderBase, int position) {
        Resources res = context.getResources();
        final PartViewHolder holder = (PartViewHolder) holderBase;
        holder.titleText.setText(entities.get(position).getName());
        // The click handlers use this cached position. It stays in step with entities because each
        // change to the list rebinds all rows through notifyDataSetChanged.
        holder.position = position;

        float level = entities.get(position).level;

        float indentationLength = res.getDimension(R.dimen.viewer_parts_indendation);
        // Indent grows linearly with depth. For example, level 2 with a 16px dimension gives 32px
        // of left padding.
        int indentationAbsoluteLength = (int)(level * indentationLength);
        holder.innerContainer.setPadding(indentationAbsoluteLength, 0, 0, 0);
        LmvPartEntity library = entities.get(position);

        if (library.childIds != null && !library.childIds.isEmpty()) {
            holder.expandButton.setVisibility(View.VISIBLE);

            if(library.isExpanded()){
                holder.expandButton.setRotation(90.f);
            } else {
                holder.expandButton.setRotation(0.f);
            }

        } else {
            // INVISIBLE rather than GONE keeps the arrow's space, so leaf rows stay aligned with
            // their siblings.
            holder.expandButton.setVisibility(View.INVISIBLE);
        }
        int visibilityIcon;

        boolean isPartVisible = visibilityListener.isPartVisible(library.id);

        // There are three styles. Selected rows use the highlighted text and icons. While some
        // isolation is active, rows that are neither isolated nor under an isolated part use the
        // idle variants. All other rows use the normal ones. In every style the bulb icon reflects
        // the part's current visibility.
        if (entities.get(position).isSelected) {
            holder.titleText.setTextColor(res.getColor(R.color.viewer_drawer_item_text_selected));
            holder.expandButton.setImageResource(R.drawable.ic_viewer_parts_drill_side_ff);
            if(isPartVisible)
                visibilityIcon = R.drawable.ic_viewer_bulb_show_ff;
            else
                visibilityIcon = R.drawable.ic_viewer_bulb_hide_ff;
        } else {
            if(!entities.get(position).isIsolated && !entities.get(position).isChildOfIsolated && isolatedParts != null && isolatedParts.size() != 0) {
                holder.titleText.setTextColor(res.getColor(R.color.viewer_drawer_item_text_idle));
                holder.expandButton.setImageResource(R.drawable.ic_viewer_parts_drill_side_4c_idle);
                if(isPartVisible)
                    visibilityIcon = R.drawable.ic_viewer_bulb_show_4c_idle;
                else
                    visibilityIcon = R.drawable.ic_viewer_bulb_hide_4c_idle;
            } else {
                holder.titleText.setTextColor(res.getColor(R.color.viewer_drawer_item_text));
                holder.expandButton.setImageResource(R.drawable.ic_viewer_parts_drill_side_4c);
                if(isPartVisible)
                    visibilityIcon = R.drawable.ic_viewer_bulb_show_4c;
                else
                    visibilityIcon = R.drawable.ic_viewer_bulb_hide_4c;
            }

        }
        holder.visibilityButton.setImageResource(visibilityIcon);

        int backgroundColor;
        // Selection takes priority over isolation for the background, and isolation over none.
        if (entities.get(position).isSelected)
            backgroundColor = R.color.viewer_parts_item_selected;
        else if ((entities.get(position).isIsolated || entities.get(position).isChildOfIsolated))
            backgroundColor = R.color.viewer_parts_item_isolated;
        else
            backgroundColor = R.color.transparent;

        holder.itemContainer.setBackgroundColor(res.getColor(backgroundColor));

        // The actions menu is offered only for parts that carry properties JSON.
        if (entities.get(position).propertiesJson != null)
            holder.menuButton.setVisibility(View.VISIBLE);
    }

    /**
     * Resets isolation and selection locally, clears the fragment's current part, and posts a
     * clear-isolation event from the parts list. With animateChange false the caller must refresh
     * the list itself, as the row click handler does.
     */
    public void clearIsolation(boolean animateChange) {
        clearIsolatedParts();
        clearSelection();
        PartsFragment.setCurrentPart(((SelectionHost) selectionHost).getParentFragment(), null);
        LmvInteractions.PartIsolationEvent.postClearIsolation(EventOrigin.PartsList);
        if (animateChange)
            notifyDataSetChanged();
    }

    /**
     * Unflags each isolated part and its whole subtree, then drops the list. After this,
     * applyIsolation does nothing until a new list is assigned.
     */
    public void clearIsolatedParts() {
        if(isolatedParts != null) {
            for (LmvPartEntity entity : isolatedParts) {
                removeIsolationRecursive(entity);
            }

            isolatedParts = null;
        }
    }

    /**
     * Works depth first. Expanded descendants are collapsed first, so their inserted rows leave
     * entities before their parent does. The part is marked collapsed last, so its expand state
     * matches what is shown.
     */
    private void collapseChildren(LmvPartEntity library){
        for(LmvPartEntity entity : library.getChildren()){
            if(entity.isExpanded()){
                collapseChildren(entity);
            }
            entities.remove(entity);
        }
        library.collapse();
    }

    /**
     * Looks the id up in the isolation selection's parts array, not in isolatedParts. A null
     * selection, a missing array or an empty array all yield false.
     */
    private boolean isPartIsolated(Long partId) {
        if (isolationMap == null
                || ((BaseSelection) isolationMap).getParts() == null
                || ((Long[]) ((BaseSelection) isolationMap).getParts()).length < 1) {
            return false;
        }

        return Arrays.asList((Long[]) ((BaseSelection) isolationMap).getParts()).contains(partId);
    }

    /**
     * Walks the children field recursively so every descendant gets removeIsolation. A null entity
     * or a null child list ends that branch.
     */
    private void removeIsolationRecursive(LmvPartEntity entity) {
        if(entity != null) {
            entity.removeIsolation();
            if (entity.children != null) {
                for (LmvPartEntity entityChild : entity.children) {
                    removeIsolationRecursive(entityChild);
                }
            }
        }
    }

    /**
     * Only the part tracked in selectedPart is deselected. With nothing tracked, the call does
     * nothing.
     */
    public void clearSelection() {
        if (selectedPart != null){
            selectedPart.removeSelection();
            selectedPart = null;
        }
    }

    /**
     * applying isolation. Need to check full hierarchy of the isolated parts
     */
    public void applyIsolation() {
        if (isolatedParts == null)
            return;

        // Roots get isIsolated, and all their descendants get isChildOfIsolated. Rows use the two
        // flags to tell the isolated part from its subtree.
        for (LmvPartEntity entity : isolatedParts) {
            if(entity != null) {
                entity.isIsolated = true;
                markChildrenIsolated(entity);
            }
        }
    }

    /**
     * Sets flags only; removeIsolationRecursive is what clears them.
     */
    private void markChildrenIsolated(LmvPartEntity entity) {
        if(entity != null && entity.children != null)
            for (LmvPartEntity child : entity.children) {
                child.isChildOfIsolated = true;
                markChildrenIsolated(child);
            }
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

    public ArrayList<LmvPartEntity> getPartsList() {
        return entities;
    }

    public void setSelectedPart(LmvPartEntity part) {
        selectedPart = part;
    }

    public interface PartSelectionListener {
        void onPartListInteraction(int position);

        void onPartPopupInteraction(int position, View targetView);
    }

    /**
     * The visibility button passes only the id to setPartVisibility and then rebinds the row,
     * which reads isPartVisible to choose the bulb icon.
     */
    public interface PartVisibilityListener {
        void setPartVisibility(long partId);
        boolean isPartVisible(long partId);
    }

    /**
     * Holds one row's views and wires its four click handlers once. Each handler looks up its
     * entity by the cached position at click time, so it follows rebinding.
     */
    public class PartViewHolder extends RecyclerView.ViewHolder {
        ViewGroup itemContainer;
        ViewGroup innerContainer;
        TextView titleText;
        ImageView expandButton;
        ImageView menuButton;
        ImageView visibilityButton;
        int position;
        /**
         * Must be a ViewerStateHolder, because the handlers cast it to reach the adapter through
         * its provider field.
         */
        ViewerState adapterCallback;

        public PartViewHolder(View itemView, ViewerState adapterCallback){
            super(itemView);

            this.adapterCallback = adapterCallback;
            this.itemContainer = itemView.findViewById(R.id.component_expandable_view_container);
            this.titleText = itemView.findViewById(R.id.expandable_item_text);
            this.innerContainer = itemView.findViewById(R.id.expandable_item_inner_container);

            innerContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PartsListAdapter provider = ((ViewerStateHolder) adapterCallback).provider;
                    LmvPartEntity entity = provider.entities.get(position);
                    // A selected row is deselected, and the fragment's parts change listener is
                    // notified if one is set. Otherwise the isolation selection decides whether to
                    // clear isolation or to isolate this row.
                    if (entity.isSelected) {
                        provider.clearSelection();
                        SelectionHost host = (SelectionHost) provider.selectionHost;
                        if (PartsFragment.getPartsChangeListener(host.getParentFragment()) != null) {
                            PartsFragment.getPartsChangeListener(host.getParentFragment()).onPartsChanged();
                        }
                    } else if (provider.isPartIsolated(entity.id)) {
                        // Passing false skips the refresh inside clearIsolation, because the
                        // handler refreshes once at its end.
                        provider.clearIsolation(false);
                    } else {
                        // Order matters. The old flags are cleared while isolatedParts still holds
                        // the old list, and only then is it replaced. For example, tapping part 7
                        // while part 3 is isolated unflags 3's subtree, flags 7 and its
                        // descendants, and posts an event with ids [7].
                        provider.clearIsolatedParts();
                        provider.clearSelection();
                        provider.isolatedParts = new ArrayList<>();
                        provider.isolatedParts.add(entity);
                        provider.applyIsolation();
                        PartsFragment.setCurrentPart(((SelectionHost) provider.selectionHost).getParentFragment(), entity);
                        LmvInteractions.PartIsolationEvent.postIsolationEvent(EventOrigin.PartsList,
                                new long[]{entity.id.longValue()}, true);
                    }
                    // One full refresh covers all branches, since flags may have changed on rows
                    // anywhere in the list.
                    provider.notifyDataSetChanged();
                }
            });

            this.expandButton = itemView.findViewById(R.id.expandable_item_button);

            expandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PartsListAdapter provider = ((ViewerStateHolder) adapterCallback).provider;
                    LmvPartEntity entity = provider.entities.get(position);
                    // Captured before expanding so that new children inherit isolation from an
                    // isolated part or from an isolated ancestor.
                    boolean isolated = entity.isIsolated || entity.isChildOfIsolated;
                    if (!entity.isExpanded()) {
                        provider.expansionController.addPart(entity);
                        // children inherit the isolation state of the expanded part
                        for (LmvPartEntity child : entity.getChildren()) {
                            child.isChildOfIsolated = isolated;
                            if (!provider.entities.contains(child)) {
                                // Each child goes in at position + 1, so getChildren order A, B, C
                                // ends up as rows C, B, A under the parent. Children that are
                                // already listed are skipped to avoid duplicate rows.
                                provider.entities.add(position + 1, child);
                            }
                        }
                        entity.expand();
                    } else {
                        // Removes the part's whole expanded subtree from entities.
                        provider.collapseChildren(entity);
                    }
                    provider.notifyDataSetChanged();
                }
            });

            this.menuButton = itemView.findViewById(R.id.item_menu_button);

            // Passed to the click listener as the view the actions menu is shown for.
            final StubViewForActionMenu stubForMenu = itemView.findViewById(R.id.stub_viewer_for_menu);

            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PartsListAdapter provider = ((ViewerStateHolder) adapterCallback).provider;
                    LmvPartEntity entity = provider.entities.get(position);
                    if (provider.actionListener != null) {
                        provider.actionListener.showActionsMenu(entity.id, entity, stubForMenu);
                    }
                }
            });

            this.visibilityButton = itemView.findViewById(R.id.item_hide_show_button);

            visibilityButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PartsListAdapter provider = ((ViewerStateHolder) adapterCallback).provider;
                    LmvPartEntity entity = provider.entities.get(position);
                    provider.visibilityListener.setPartVisibility(entity.id);
                    // Only this row is rebound, because visibility does not change selection or
                    // isolation.
                    provider.notifyItemChanged(position);
                }
            });
        }
    }
}
