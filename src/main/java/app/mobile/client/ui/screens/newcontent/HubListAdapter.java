/*
 * Shows hubs from a cursor, one row per hub with its name, and marks the selected one. While
 * selectedHubId is null, the first bound row whose IS_DEFAULT column is "1" becomes the selection.
 */
package app.mobile.client.ui.screens.newcontent;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.evrinex.bim360team.R;

public class HubListAdapter extends CursorAdapter {
    public String selectedHubId;

    public HubListAdapter(final Context context, final Cursor c, final boolean autoRequery) {
        super(context, c, autoRequery);
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        final TextView name = ((TextView) view.findViewById(R.id.new_content_hub_name));
        name.setText(cursor.getString(cursor.getColumnIndex("NAME")));

        if (selectedHubId == null) {
            // Only rows bound while nothing is selected can set the selection; once set, later
            // default rows leave it alone.
            if (cursor.getString(cursor.getColumnIndex("IS_DEFAULT")).equals("1")) {
                selectedHubId = cursor.getString(cursor.getColumnIndex("_id"));
            }
        }

        int backgroundRes;
        // The selected row gets a fixed colour while others get the selector drawable; the
        // background is set for each bound row because rows reuse views that may hold the previous
        // row's background.
        if (cursor.getString(cursor.getColumnIndex("_id")).equals(selectedHubId)) {
            view.setSelected(true);
            backgroundRes = R.color.blue_create_content_pressed;
        } else
            backgroundRes = R.drawable.create_content_item_background_selector;
        view.setBackgroundResource(backgroundRes);
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        final View view = LayoutInflater.from(context).inflate(R.layout.new_content_hubs_item, parent, false);
        return view;
    }
}
