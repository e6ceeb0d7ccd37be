/*
 * Popup menu with six fixed camera orientations. Each option's id serves as both the menu item id
 * and its sort order. Clicking an item posts that id on the viewer bus, shows a toast naming the
 * chosen view, and logs an analytics event. The event uses a shared parameter map whose view entry
 * is overwritten on each click.
 */
package viewer.viewcube;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import app.download.analytics.Analytics;

import com.evrinex.bim360team.R;
import com.evrinex.lmv.controller.LmvViewerBus;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import viewer.controls.Toaster;
import viewer.controls.ToastPresenter;

/**
 * Popup menu listing the view cube orientations to switch the view to.
 */
public class ViewCubeMenu extends PopupMenu {

    /**
     * The caller's map is stored by reference, so the view key written on each click is visible to
     * the caller.
     */
    public final Map<String, String> analyticsParams;

    /**
     *
     * @param context Context
     * @param anchor The view the menu is anchored to
     * @param toaster Toast handler
     * @param analyticsParams params sent with the analytics event
     */
    public ViewCubeMenu(final Context context, View anchor, final Toaster toaster, final Map<String, String> analyticsParams) {
        super(context, anchor);

        this.analyticsParams = analyticsParams;

        final List<ViewCubeOption> options = Arrays.asList(
                new ViewCubeOption(0, R.string.viewcube_view_option_front, R.string.analytics_value_viewcube_front),
                new ViewCubeOption(1, R.string.viewcube_view_option_back, R.string.analytics_value_viewcube_back),
                new ViewCubeOption(2, R.string.viewcube_view_option_left, R.string.analytics_value_viewcube_left),
                new ViewCubeOption(3, R.string.viewcube_view_option_right, R.string.analytics_value_viewcube_right),
                new ViewCubeOption(4, R.string.viewcube_view_option_top, R.string.analytics_value_viewcube_top),
                new ViewCubeOption(5, R.string.viewcube_view_option_bottom, R.string.analytics_value_viewcube_bottom));


        for (final ViewCubeOption option : options) {
            // Because the id doubles as the order value, the items appear front, back, left,
            // right, top, bottom.
            getMenu().add(Menu.NONE, option.id, option.id, context.getString(option.titleResId))
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // The viewer receives only the numeric id; choosing Left, for example,
                            // posts 2.
                            LmvViewerBus.ViewCubeEvent.postSetViewOption(item.getItemId());

                            final String text = item.getTitle().toString() + " " + context.getString(R.string.viewcube_view);
                            final Toaster.ToastLength duration = Toaster.ToastLength.LONG;
                            // The toaster must actually be a ToastPresenter, or this cast throws
                            // when an item is clicked.
                            final ToastPresenter presenter = (ToastPresenter) toaster;
                            presenter.showAtTop(Toast.makeText(presenter.activity, text, duration.length));
                            // Each click replaces the previous view value, so the event carries
                            // only the latest choice.
                            ViewCubeMenu.this.analyticsParams.put(context.getString(R.string.analytics_key_view), context.getString(option.analyticsValueResId));
                            Analytics.logEvent(context, Analytics.Severity.INFO, R.string.analytics_event_name_viewcube_used, ViewCubeMenu.this.analyticsParams);
                            // Returning false leaves the click unconsumed, so other menu click
                            // handling can still run.
                            return false;
                        }
                    });
        }
    }

    /**
     * Ties together a menu item id, its visible title string and the value sent in analytics.
     */
    public static class ViewCubeOption {
        public int id;
        public int titleResId;
        public int analyticsValueResId;

        public ViewCubeOption(int id, int titleResId, int analyticsValueResId) {
            this.id = id;
            this.titleResId = titleResId;
            this.analyticsValueResId = analyticsValueResId;
        }
    }

}
