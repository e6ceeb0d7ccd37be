package contextmenu;

import com.evrinex.a360.A360Application;
import com.evrinex.bim360team.R;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.model.entities.SheetEntity;

import app.sheet.selection.BaseSelection;
import app.sheet.selection.SelectionModel;

import java.util.HashMap;

/**
 * Decides which action items a selection offers, one entry per item type; ContextualMenuView turns
 * them into views.
 */
public class ContextualMenu {
   
    
    /**
     * Types of actions that can be performed on contextual menu items
     * 
     *
     */
    public enum MenuItemType {
        
        isolate(R.id.actions_menu_isolate, R.string.contextual_menu_isolate),
        showAll(R.id.actions_menu_show_all, R.string.contextual_menu_show_all),
        show(R.id.actions_menu_show, R.string.contextual_menu_show),
        hide(R.id.actions_menu_hide, R.string.contextual_menu_hide),
        addComment(R.id.actions_menu_add_comment, R.string.contextual_menu_add_comment),
        openProperties(R.id.actions_menu_properties, R.string.contextual_menu_properties);
        
        /**
         * Android resource ids: menuId identifies the item, titleId its label string.
         */
        public final int menuId;
        public final int titleId;
        
        MenuItemType(final int menuId, final int titleId) {
            this.menuId = menuId;
            this.titleId = titleId;
        }
    }
    
    /**
     * Types of menus that can be displayed (for analytics)
     * 
     *
     */
    public enum MenuType {
        ActionsMenu,
        ViewerMenu
    }
    
    /**
     * Class containing the data for a menu item.
     * The menu data includes: icon res id and action type (i.e. the menu item type)
     * 
     *
     */
    public static class MenuItemData {
    	/**
    	 * Not final, so the icon can be replaced after creation; 0 supplies no icon resource.
    	 */
    	public int iconRes;
    	public final MenuItemType item;
    	
    	public MenuItemData(final int iconRes, final MenuItemType item) {
    		this.iconRes = iconRes;
    		this.item = item;
    	}
    }
    
    /**
     * Callback for handling clicks on menu items
     */
    public interface ContextualMenuCallbacks {
        public void isolateSelection();
        public void showEntity(long entityId, BaseEntity entity);
        public void hideSelection();
        public void showAllInMenu(ContextualMenu.MenuType menuType);
        public void addComment(long entityId);
        public void performAction(float[] r, String source, long[] partIds, float[] centratePoint);
        public void selectItem(SelectionModel selection);
        public void showPart(SelectionModel selection, long entityId);
        public void isolateEntity(long entityId);
        public void hideEntity(long entityId, BaseEntity entity);
    }
    
    public final SheetEntity sheet;
    /**
     * A HashMap holds one entry per type and keeps no insertion order, so the order of addMenuItem
     * calls is not a display order.
     */
    public HashMap<MenuItemType, MenuItemData> menuItems = new HashMap<MenuItemType, MenuItemData>();
    public final boolean enabled;
    public SheetEntity.SheetType sheetType = null;
    
    
    /**
     * Coordinates the construction of the menu items based on the viewer type and selection type.
     * 
     * @param app the application
     * @param model the current selection model
     */
    public ContextualMenu(final A360Application app, final BaseSelection model) {
        sheet = model.sheet;
        // A null sheet or sheet type leaves sheetType null, which ends construction below before
        // the sheet is dereferenced.
        if (sheet != null && sheet.mSheetType != null) {
            sheetType = sheet.mSheetType;
        }
        
        // Set before the early return, so it is true even when no items are added.
        enabled = true;
        if (sheetType == null) {
            return;
        }
        
        // Firefly 2D sheets, and sheets that are neither Firefly nor LMV, get no items.
        if (sheet.isFirefly()) {
            switch(sheetType) {
                case VIEW_2D:
                break;
                case VIEW_3D:
                    addMenuItem(MenuItemType.isolate, R.drawable.ic_viewer_context_isolate_3d);
                    addMenuItem(MenuItemType.hide, R.drawable.ic_viewer_bulb_hide_ff);
                    addMenuItem(MenuItemType.openProperties, R.drawable.ic_viewer_info_ff);
                    addMenuItem(MenuItemType.showAll, R.drawable.ic_viewer_context_showall_3d);
                    // show is registered with icon 0.
                    addMenuItem(MenuItemType.show, 0);
                break;
            }            
        }
        
        else if (sheet.isLmv()) {
            switch(sheetType) {
                case VIEW_2D:
                    // No addComment here; ContextualMenuView adds it for LMV 2D sheets.
                    addMenuItem(MenuItemType.isolate, R.drawable.ic_viewer_context_isolate_3d);
                    addMenuItem(MenuItemType.hide, R.drawable.ic_viewer_bulb_hide_ff);
                    addMenuItem(MenuItemType.showAll, R.drawable.ic_viewer_context_showall_3d);
                    addMenuItem(MenuItemType.show, 0);
                break;
                case VIEW_3D:
                    addMenuItem(MenuItemType.isolate, R.drawable.ic_viewer_context_isolate_3d);
                    addMenuItem(MenuItemType.hide, R.drawable.ic_viewer_bulb_hide_ff);
                    addMenuItem(MenuItemType.addComment, R.drawable.ic_viewer_add_comments);
                    addMenuItem(MenuItemType.openProperties, R.drawable.ic_viewer_info_ff);
                    addMenuItem(MenuItemType.showAll, R.drawable.ic_viewer_context_showall_3d);
                    addMenuItem(MenuItemType.show, 0);
                break;
            }
        }
        
        // Runs after every branch, so addComment is dropped whenever commenting is not allowed,
        // whatever the sheet type.
        if (!model.canComment(app)) {
        	menuItems.remove(MenuItemType.addComment);
        }
    }
    
    /**
     * Adds a menu item to the list of menu items to be built
     * 
     * @param item the type of action represented by the menu item
     * @param iconRes the icon resources id
     */
    public void addMenuItem(final MenuItemType item, final int iconRes) {
    	// Adding a type again replaces its earlier entry and icon.
    	menuItems.put(item, new MenuItemData(iconRes, item));
    }
	
	/**
	 * Kind of target an action applies to
	 * 
	 *
	 */
	public enum ContextualTarget {
		Part,
		Layer
	}
}
