/*
 * Wraps one SQLite file holding an Events table (event_id text primary key, creation_date,
 * message) behind a shared instance. Callers open the handle with openDatabase, use insert, delete
 * or query while it is open, then call closeDatabase. The database field holds the last opened
 * handle, and all three data methods run on it. insert and delete log their outcome; query returns
 * a cursor already moved to its first row.
 */
package app.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.account.AppHelper;
import app.account.Logger;

public class CacheDatabase {
    public OpenHelper helper;
    public SQLiteDatabase database;
    public static final CacheDatabase INSTANCE = new CacheDatabase();
    public class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(final Context context) {
            // The file name and schema version 1 are fixed here; raising the version makes
            // SQLiteOpenHelper call onUpgrade on the next open.
            super(context, "adp_android_analytics_sdk.db", null, 1);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            db.execSQL(
                    "CREATE TABLE Events"
                            + " (event_id TEXT PRIMARY KEY, "
                            + "creation_date LONG, "
                            + "message TEXT"
                            + ")");
            AppHelper.getAdpLogger().log();
        }

        @Override
        public void onUpgrade(
                final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            // An upgrade drops the table, which discards every cached event, and then rebuilds it
            // through onCreate.
            db.execSQL("DROP TABLE IF EXISTS Events");
            AppHelper.getAdpLogger().log();
            onCreate(db);
        }
    }

    public SQLiteDatabase openDatabase() {
        // getWritableDatabase creates the file and runs onCreate on first use; the handle is
        // stored so insert, delete and query can use it.
        database = helper.getWritableDatabase();
        return database;
    }

    /**
     * Closes the helper if the database is open.
     */
    public void closeDatabase() {
        // Before any openDatabase call the field is null, so isDatabaseOpen is false and closing
        // does nothing.
        if (isDatabaseOpen()) {
            helper.close();
        }
    }

    public synchronized boolean isDatabaseOpen() {
        if (database != null) {
            return database.isOpen();
        }

        return false;
    }

    public synchronized long insert(String tableName, final ContentValues values) {
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, for example
        // on a duplicate event_id.
        final long id = database.insert(tableName, null, values);
        if (id != -1) {
            // insertion was successful
            AppHelper.getAdpLogger().log();
            final Logger adpLogger = AppHelper.getAdpLogger();
            final String message = "INSERT INTO " + tableName + " VALUES (" + values + ")";
            adpLogger.log();
        } else {
            // there was an error if the id == -1
            AppHelper.getAdpLogger().log();
        }
        return id;
    }

    // returns the number of deleted rows, or -1 if none was deleted
    public synchronized int delete(final String table, final String filters) {
        // filters is a full where clause with no bind arguments, so callers must quote and escape
        // values themselves, as deleteEvents does.
        final int affected = database.delete(table, filters, null);
        if (affected > 0) { // success
            final Logger adpLogger = AppHelper.getAdpLogger();
            final String message = affected + " Row deleted successfully ";
            adpLogger.log();
            return affected;
        }
        // error
        AppHelper.getAdpLogger().log();
        return -1;
    }

    public synchronized Cursor query(final String queryString) {
        Cursor cursor = database.rawQuery(queryString, null);
        if (cursor != null) {
            // On an empty result moveToFirst returns false and the cursor stays before the first
            // row; callers check getCount before reading.
            cursor.moveToFirst();
        }
        return cursor;
    }
}
