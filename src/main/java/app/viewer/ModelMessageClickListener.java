/*
 * Click handler that pushes a message list, fixed at construction, to the viewer activity through
 * its static update method on every tap.
 */
package app.viewer;

import android.view.View;

import com.evrinex.a360.ui.activities.viewer.ViewerActivity;
import com.evrinex.sdk.model.entities.ModelMessageList;

public class ModelMessageClickListener implements View.OnClickListener {
    private final ViewerActivity activity;
    private final ModelMessageList messages;

    public ModelMessageClickListener(ViewerActivity activity, ModelMessageList messages) {
        this.activity = activity;
        this.messages = messages;
    }

    @Override
    public void onClick(View v) {
        ViewerActivity.updateModelMessages(activity, messages);
    }
}
