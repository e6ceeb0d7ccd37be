/*
 * Receives the result of the hub query that the fragment starts in onViewCreated. If the
 * fragment's current hub is among the rows, it puts a new adapter over the cursor into the
 * fragment's hub spinner, selects that row and enables the spinner. It writes straight into the
 * fragment's public fields, so those fields must already be set up: hubSpinner, hubEntity and
 * hubSelectedListener.
 */
package app.storage.content;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

import app.mobile.client.ui.screens.newcontent.HubListAdapter;

public class HubQueryHandler
        extends AsyncQueryHandler{

    public final NewContentStorageFragment fragment;

    public HubQueryHandler(NewContentStorageFragment f, ContentResolver cr){
        super(cr);
        fragment = f;
    }

    @Override
    public void onQueryComplete(final int token, final Object cookie,
                                   final Cursor cursor) {
        // The result is dropped if the fragment has no activity or its activity is closing, so no
        // views are touched after teardown.
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing() || cursor == null) {
            return;
        }
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            fragment.hubAdapter = new HubListAdapter(fragment.getActivity(), cursor, false);
            // The adapter is told the current hub id, which the listed rows are compared against
            // below.
            fragment.hubAdapter.selectedHubId = fragment.hubEntity.id;

            for (int i = 0; i < cursor.getCount(); i++) {
                // The row is matched by its "_id" column against the fragment's hub id, and the
                // cursor is advanced by hand at the end of each pass.
                if (cursor.getString(cursor.getColumnIndex("_id")).equals(fragment.hubEntity.id)) {
                    // The setSelection call below triggers the spinner's selection listener, and
                    // this flag makes the listener skip that event, so picking the current hub is
                    // not reported as a change of hub.
                    fragment.ignoreNextSelection = true;
                    fragment.hubSpinner.setAdapter(fragment.hubAdapter);
                    fragment.hubSpinner.setOnItemSelectedListener(fragment.hubSelectedListener);
                    fragment.hubSpinner.setSelection(i);
                    fragment.hubSpinner.setEnabled(true);
                }
                cursor.moveToNext();
            }
        }
    }
}
