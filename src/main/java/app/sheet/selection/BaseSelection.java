/*
 * Tracks which parts and layers of a sheet are selected, plus the context canComment uses to allow
 * commenting. Part state sits in the inner PartSelection, where setParts stores the selected array
 * and rewrites the part-to-flag map that getUnselectedParts and isAllSelected read. Layer state
 * sits in LayerSelection. Subclasses fix the element types and supply array creation and the
 * validity rules behind isAllSelected, isDefaultLayerValid and hasPendingParts.
 */
package app.sheet.selection;

import com.evrinex.a360.A360Application;
import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.entities.SheetEntity;
import com.evrinex.sdk.model.entities.StorageEntity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({ "unchecked", "rawtypes" })
public abstract class BaseSelection<T_PART_TYPE, T_LAYER_TYPE>
    implements SelectionModel<T_PART_TYPE, T_LAYER_TYPE>, Selectable, Serializable {
    
    public StorageEntity.EntitySource source;
    
    // When null, canComment skips the action check instead of refusing.
    public NovaActions actions;
    
    public Integer revision;
    
    public boolean commentsDisabled = false;
    
    public PartSelection partSelection = new PartSelection();
    
    public LayerSelection layerSelection = new LayerSelection();
    
    public SheetEntity sheet;
    
    // Needed because getUnselectedParts cannot create a generic array from the type parameter
    // itself.
    public abstract T_PART_TYPE[] createPartArray(final int size);
    
    public abstract boolean isValidLayer(final T_LAYER_TYPE layer);
    
    // Must accept null, since hasPendingParts passes pendingParts, which setPendingParts can set
    // to null.
    public abstract boolean isValidParts(final T_PART_TYPE[] parts);
    
    public T_PART_TYPE[] getUnselectedParts() {
        // Two passes over the map: the first counts false flags to size the array, and the second
        // fills it. With states {1:true, 2:false, 3:false} the result holds 2 and 3, in HashMap
        // iteration order.
        int counter = 0;
        int counterUnselectedParts = 0;
        for (Map.Entry<T_PART_TYPE, Boolean> entry : partSelection.partStates.entrySet()) {
            if (!entry.getValue()) {
                counterUnselectedParts++;
            }
        }
        T_PART_TYPE[] unselectedParts = createPartArray(counterUnselectedParts);
        for (Map.Entry<T_PART_TYPE, Boolean> entry : partSelection.partStates.entrySet()) {
            if (!entry.getValue()) {
                unselectedParts[counter] = entry.getKey();
                counter++;
            }
        }
        return unselectedParts;
    }
    
    public class PartSelection implements Serializable {
        
        public T_PART_TYPE[] parts;
        
        /**
         * Every part passed to setParts or setStates, mapped to whether it is selected; nothing in
         * this class removes entries, so dropped parts stay as false.
         */
        public final HashMap<T_PART_TYPE, Boolean> partStates = new HashMap<T_PART_TYPE, Boolean>();
        
        public T_PART_TYPE[] getParts() {
            return parts;
        }
        
        public T_PART_TYPE[] pendingParts;
        
        public void setPendingParts(final T_PART_TYPE[] optionsOfSelectedObject) {
            // An empty array becomes null, so pending parts are either null or non-empty.
            if (optionsOfSelectedObject == null || optionsOfSelectedObject.length <= 0) {
                pendingParts = null;
            } else {
                pendingParts = optionsOfSelectedObject;
            }
        }
        
        /**
         * Keys not yet present are added; a null array throws NullPointerException.
         */
        public void setStates(final T_PART_TYPE[] keys, final boolean value) {
            for (T_PART_TYPE part : keys) {
                partStates.put(part, value);
            }
        }
    }
    
    public class LayerSelection implements Serializable {
        public T_LAYER_TYPE activeLayer;
        
        public T_LAYER_TYPE defaultLayer;
        
        public final HashMap<T_LAYER_TYPE, Boolean> layerStates = new HashMap<T_LAYER_TYPE, Boolean>();
        
        public T_LAYER_TYPE getActiveLayer() {
            return activeLayer;
        }
        
        public T_LAYER_TYPE getDefaultLayer() {
            return defaultLayer;
        }
    }
    
    public T_LAYER_TYPE getActiveLayer() {
        return layerSelection.getActiveLayer();
    }
    
    public T_PART_TYPE[] getParts() {
        return partSelection.getParts();
    }
    
    public HashMap<T_LAYER_TYPE, Boolean> getLayerStates() {
        return layerSelection.layerStates;
    }
    
    public T_LAYER_TYPE getDefaultLayer() {
        return layerSelection.getDefaultLayer();
    }
    
    /**
     * @return Returns true if all parts and the current layer are selected.
     */
    public boolean isAllSelected() {
        // Each stage must pass in turn: valid parts, every part flag true, a valid active layer,
        // then every layer flag true. An empty map passes its stage, so valid parts and a valid
        // layer with no flags give true.
        boolean allSelected = true;
        if (isValidParts(partSelection.getParts())) {
            boolean anyNotSelected = false;
            for (Map.Entry<T_PART_TYPE, Boolean> entry : partSelection.partStates.entrySet()) {
                if (!entry.getValue()) {
                    anyNotSelected = true;
                    break;
                }
            }
            if (!anyNotSelected) {
                if (isValidLayer(layerSelection.getActiveLayer())) {
                    anyNotSelected = false;
                    for (Map.Entry<T_LAYER_TYPE, Boolean> entry : layerSelection.layerStates.entrySet()) {
                        if (!entry.getValue()) {
                            anyNotSelected = true;
                            break;
                        }
                    }
                    if (!anyNotSelected) {
                        allSelected = true;
                    } else {
                        allSelected = false;
                    }
                } else {
                    allSelected = false;
                }
            } else {
                allSelected = false;
            }
        } else {
            allSelected = false;
        }
        return allSelected;
    }
    
    public boolean isDefaultLayerValid() {
        return isValidLayer(layerSelection.getDefaultLayer());
    }
    
    public boolean hasPendingParts() {
        // A non-empty array that the subclass rejects still counts as no pending parts.
        return isValidParts(partSelection.pendingParts);
    }
    
    public SheetEntity.SheetType getSheetType() {
        SheetEntity.SheetType sheetType = null;
        // Null when there is no sheet or the sheet has no type.
        if (null != sheet && null != sheet.mSheetType) {
            sheetType = sheet.mSheetType;
        }
        return sheetType;
    }
    
    public boolean canComment(final A360Application application) {
        if (this.commentsDisabled) {
            return false;
        }
        // Only an actions object that lacks the comment action blocks here.
        if (actions != null && !actions.isActionAvailable(NovaActions.NovaActionsEnum.postCommentViewer)) {
            return false;
        }
        // && binds tighter than ||, so the first source always allows comments, while the second
        // also needs the preference flag; any other source, null included, gives false.
        return source == StorageEntity.EntitySource.Qontext
            || source == StorageEntity.EntitySource.Fusion
                && application.getPrefs().getBoolean(R.string.is_fusion_comments_enabled);
    }
    
    // Clears every known flag, then sets each new part true, adding unseen ones. Example: states
    // {1:true, 2:true} and setParts([2, 3]) give {1:false, 2:true, 3:true}, so getUnselectedParts
    // returns [1]. Null clears all flags but keeps the keys.
    public void setParts(final T_PART_TYPE[] parts) {
        partSelection.parts = parts;
        for (Map.Entry<T_PART_TYPE, Boolean> entry : partSelection.partStates.entrySet()) {
            entry.setValue(false);
        }
        if (null != partSelection.parts) {
            for(T_PART_TYPE part : partSelection.parts) {
                // they are selected
                partSelection.partStates.put(part, true);
            }
        }
    }
    
}
