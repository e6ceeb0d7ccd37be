/*
 * Click handler for activity action buttons. When the network is unavailable it shows a short
 * no-connection toast and stops. Otherwise it runs the button's action, but only if the hub
 * entitlement check on the current session passes.
 */
package app.ui.actionbar;

import android.view.View;
import android.widget.Toast;

import app.prefs.util.config.NetworkExecutor;
import app.res.SessionManager;
import app.ui.util.ViewUtils;

import com.evrinex.bim360team.R;

public class ActionClickListener implements View.OnClickListener {
    public final ActivityActionButton button;

    public ActionClickListener(ActivityActionButton button) {
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        if (!NetworkExecutor.isNetworkAvailable(button.getContext())) {
            Toast.makeText(button.getContext(),
                    R.string.action_button_error_no_connection,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (ViewUtils.checkHubEntitlement(SessionManager.getInstance(), button.getContext())) {
            button.performAction();
        }
    }
}
