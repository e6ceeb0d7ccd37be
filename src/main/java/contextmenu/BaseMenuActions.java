/*
 * Shared base for contextual menu callbacks, holding the context and selection model that
 * subclasses use. The selection actions here show a short toast and report an analytics event
 * through ViewUtils. Subclasses post their viewer events first and then call these methods for
 * that feedback. Only some callbacks are implemented here; the rest are left to concrete
 * subclasses.
 */
package contextmenu;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.evrinex.bim360team.R;

import app.sheet.selection.BaseSelection;
import app.ui.util.ViewUtils;

public abstract class BaseMenuActions implements ContextualMenu.ContextualMenuCallbacks {
    public Context context;
    public BaseSelection model;
    
    public BaseMenuActions(Context context, BaseSelection model) {
        this.context = context;
        this.model = model;
    }
    
    @Override
    public void isolateSelection() {
        showToast(R.string.contextual_menu_isolate);
        ViewUtils.sendContextualMenuEvent(this.context, R.string.analytics_value_contextual_menu_isolate);
    }

    @Override
    public void hideSelection() {
        showToast(R.string.contextual_menu_hide);
        ViewUtils.sendContextualMenuEvent(this.context, R.string.analytics_value_contextual_menu_hide);
    }

    @Override
    public void showAllInMenu(final ContextualMenu.MenuType menuType) {
        showToast(R.string.contextual_menu_show_all);
        // ViewerMenu and ActionsMenu send different analytics events; a null menu type still shows
        // the toast but sends no event.
        if (menuType != null && menuType == ContextualMenu.MenuType.ViewerMenu) {
            ViewUtils.sendContextualMenuEvent(this.context, R.string.analytics_value_contextual_menu_show_all);
        }
        else if (menuType != null && menuType == ContextualMenu.MenuType.ActionsMenu) {
            ViewUtils.sendViewerActionMenuEvent(this.context, R.string.analytics_value_contextual_menu_show_all);
        }
    }

    @Override
    public void addComment(long entityId) {
        // Records analytics only; no toast is shown for adding a comment.
        ViewUtils.sendViewerActionMenuEvent(this.context, R.string.analytics_value_contextual_menu_add_comment);
    }
    
    /**
     * Shows the message resource briefly at the top of the screen, moved down by the
     * toast_top_offset dimension; the context must be non-null, since its resources are read.
     */
    public final void showToast(final int msg) {
        Toast t = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        t.setGravity(Gravity.TOP, 0, context.getResources().getDimensionPixelSize(R.dimen.toast_top_offset));
        t.show();
    }
}
