/*
 * Click handler for one new-content action in the main page menu. When the hub entitlement check
 * passes, it starts the action's flow with the activity's flow target and source, then collapses
 * the actions menu.
 */
package app.main.listeners;

import android.view.View;

import com.evrinex.a360.ui.activities.main.MainPageActivity;

import app.res.SessionManager;
import app.ui.newcontent.dialog.NewContentType;
import app.ui.util.ViewUtils;

public class OpenActionListener implements View.OnClickListener {
    public final NewContentType action;
    public final MainPageActivity activity;

    public OpenActionListener(MainPageActivity activity, NewContentType action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        final SessionManager sessionManager = SessionManager.getInstance();
        // If the entitlement check fails, no flow starts and the menu stays expanded.
        if (ViewUtils.checkHubEntitlement(sessionManager, activity)) {
            action.startFlow(activity, activity.flowTarget, activity.flowSource);
            activity.actionsMenu.collapse();
        }
    }
}
