/*
 * Loader callbacks that do nothing: onCreateLoader returns null and the finish and reset callbacks
 * ignore their arguments, so a loader started with them yields no data.
 */
package app.storage.content;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

public class NavigatorLoaderCallbacks implements	LoaderManager.LoaderCallbacks<Cursor> {

	public NavigatorLoaderCallbacks(StorageNavigatorFragment navigatorFragment) {

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return null;
	}

	@Override
	public void onLoadFinished(Loader loader, Cursor cursor) {
	}
	
	@Override
	public void onLoaderReset(Loader loader) {
    }
}
