package contextmenu;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrinex.a360.A360Application;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.SheetEntity;

import app.sheet.selection.BaseSelection;

import java.lang.ref.WeakReference;

/**
 * Contextual menu component is used to building the menu with button items on the screen for user to use.
 */
public class ContextualMenuView extends ContextualMenu {
	public FloatingActionButton popupInfo = null;
	public FloatingActionMenu itemLayout = null;
    public Handler handler = new Handler();
    public boolean pendingHide = false;
    public static int  minWidthPx;
    public static int  maxWidthPx;
    public static int  totalWidthPx;
    public LinearLayout container;

    /**
     * Constructor
     * @param container container to put the menu items in
     * @param activity parent activity
     * @param application the application
     * @param model current selection model
     */
    public ContextualMenuView(final LinearLayout container, final WeakReference<Activity> activity, final A360Application application, final BaseSelection model) {
        super(application, model);
        // Add the comment button on LMV 2D sheets when commenting is allowed
        if (sheet.isLmv() && sheetType == SheetEntity.SheetType.VIEW_2D) {
            if (model.canComment(application)) {
                addMenuItem(MenuItemType.addComment, R.drawable.ic_viewer_add_comments);
            }
        }

        final Context context = activity.get();
        // A collected activity ends construction early: container stays null and the widths are
        // not updated.
        if (context == null) {
            return;
        }
        this.container = container;

        // These are static, so the latest menu constructed sets them for all. Example at density
        // 2: 50 dp is 100 px, 70 dp is 140 px, total 240 px; the casts truncate.
        minWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
        maxWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, context.getResources().getDisplayMetrics());
        totalWidthPx = minWidthPx + maxWidthPx;
    }

    /**
     * Helper function to add menu item to the layout.
     */
    public final void addMenuItemView(final Context context, final ContextualMenu.MenuItemData item, final View.OnClickListener listener) {
        // itemLayout must be set before this is called, since the item is added to it below.
        final int iconRes = item.iconRes;

        final LinearLayout completeItem = new LinearLayout(context);
        completeItem.setOrientation(LinearLayout.VERTICAL);
        completeItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        final ImageView iconImage = new ImageView(context);
        iconImage.setBackgroundResource(R.drawable.viewer_contextual_menu_item_background);
        iconImage.setImageResource(iconRes);
        iconImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        iconImage.setScaleType(ImageView.ScaleType.CENTER);
        completeItem.addView(iconImage);

        // add the item itself:
        itemLayout.getSubActionItems().add(new FloatingActionMenu.Item(completeItem, minWidthPx, minWidthPx));

        // Every item's listener is wrapped, so callers' listeners need not close the menu
        // themselves.
        completeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Hide the menu before running the item's action.
                hideMenu(false);

                listener.onClick(view);
            }
        });
    }

    /**
     * Check if the contextual menu is shown
     *
     * @return true if the menu is open
     */
    public boolean isShown() {
        // False until itemLayout exists.
        return (itemLayout != null) && itemLayout.isOpen();
    }

    /**
     * Dismiss the contextual menu
     */
    public void hideMenu(final boolean merge) {
        // Does nothing until itemLayout exists, even when a container is set.
        if (itemLayout != null) {
            if (container != null) {
                // make it not drawn, and so invisible immediately.
                container.setVisibility(View.INVISIBLE);
            }
            // close the menu:
            itemLayout.close(merge);
        }
    }

    /**
     * Directions in which to lay out the contextual menu, with their angle in degrees.
     *
     *
     */
    public enum Direction {
        /**
         * Angles grow clockwise on screen in 45-degree steps: 0 is right, 90 down.
         */
        Right(0), DownAndRight(45), Down(90), DownAndLeft(135), Left(180), UpAndLeft(225), Up(270), UpAndRight(315);

        public int degrees;
        Direction(final int degrees) {
            this.degrees = degrees;
        }
    }
}
