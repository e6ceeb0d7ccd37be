/*
 * Broadcast receiver that reloads the activity's parts list when the parts service reports a
 * successful load for the model the activity currently shows.
 */
package app.viewer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrinex.a360.ui.activities.viewer.ViewerActivity;
import com.evrinex.lmv.controller.service.PartsListService;

public class PartsLoadedReceiver extends BroadcastReceiver {
    private final ViewerActivity activity;

    public PartsLoadedReceiver(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getExtras() == null)
            return;

        String url = intent.getExtras().getString(PartsListService.BROADCAST_EXTRA_MODEL_URL);
        // Without a current sheet or a model URL there is nothing to match, so the broadcast is
        // ignored.
        boolean fileIsNull = activity.currentSheet == null || url == null;

        if (!fileIsNull
                && PartsListService.BROADCAST_PARTS_LOADED_SUCCESSFULLY.equals(intent.getAction())
                && url.equals(activity.currentSheet.getFileUrl())) {
            activity.loadPartsList();
        }
    }
}
