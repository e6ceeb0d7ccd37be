/*
 * Forwards drawer state changes to the viewer activity so it can react as the side panel moves
 * between idle, dragging and settling. The slide, open and close callbacks are left empty.
 */
package app.viewer;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.evrinex.a360.ui.activities.viewer.ViewerActivity;

public class DrawerStateListener implements DrawerLayout.DrawerListener {
    private ViewerActivity activity;

    public DrawerStateListener(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDrawerStateChanged(int state) {
        // The activity receives the raw DrawerLayout state code unchanged.
        activity.onPanelToggled(state);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }
}
