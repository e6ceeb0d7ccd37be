/*
 * List-style data fragment that feeds the loader's cursor into a BaseCursorAdapter created once in
 * onCreate by createHelper. The entity class is fixed to null, so onEntityLoaded receives only a
 * cursor, or null when there are no rows.
 */
package app.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;

import app.ui.list.adapter.BaseCursorAdapter;

import com.evrinex.helpers.model.entities.BaseEntity;

public abstract class BaseCursorFragment<T extends BaseEntity> extends BaseDataFragment<T> {

	public BaseCursorAdapter dataHelper;

	public abstract BaseCursorAdapter createHelper();

	public void initHelper() {
		dataHelper = createHelper();
	}

	@Override
	public final Class getEntityClass() { return null;}

	@Override
	public void onEntityLoaded(Cursor cursor, T entity) {
		// The adapter can be null if createHelper returned null.
		if (dataHelper != null) {
			dataHelper.swapCursor(cursor);
		}
	}

    @Override
	public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
        // Releases the old cursor by giving the adapter null.
        dataHelper.swapCursor(null);
	}

	// Lifecycle methods:
	//
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initHelper();
	}
}
