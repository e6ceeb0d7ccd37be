package app.core.data.storage.provider.base;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import app.util.Log;

/**
 * A content provider over an EntityDbHelper database. The first path segment of a uri names the
 * table. Uris registered in mMatcher are read through querySpecific; the others, and any uri for
 * which querySpecific gives no cursor, read the table directly. A uri whose text holds
 * "?WITHOUT_NOTIFY" changes data without notifying observers.
 */
public abstract class BaseContentProvider extends ContentProvider {

    /**
     * Starts empty; subclasses register uris and match codes, and query passes the code it finds
     * to querySpecific.
     */
    public final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Created in onCreate; getDatabase, and so every operation, relies on it being set.
     */
    public EntityDbHelper mDbHelper;

    public abstract EntityDbHelper createDbHelper();

    /**
     * Builds the cursor for a uri matched by mMatcher; null reads the table directly.
     */
    public abstract Cursor querySpecific(SQLiteDatabase db, int matchIndex, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

    @Override
    public boolean onCreate() {
        mDbHelper = createDbHelper();
        return true;
    }

    /**
     * Reads the "authority" meta-data entry declared for this provider component; "" when it
     * can't be read.
     */
    public String getAuthority(Context context) {
        String authority = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            ComponentName componentName = new ComponentName(context.getPackageName(), getClass().getName());
            if (packageManager == null) {
                return authority;
            }
            ProviderInfo info = packageManager.getProviderInfo(componentName, PackageManager.GET_META_DATA);
            if (info == null || info.metaData == null) {
                return authority;
            }
            authority = info.metaData.getString("authority");
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure leaves the result as "".
            e.printStackTrace();
        }
        return authority;
    }

    public String getTableName(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.isEmpty() ? null : segments.get(0);
    }

    public SQLiteDatabase getDatabase() {
        // The helper opens the database on first use and returns the same open database
        // afterwards.
        return mDbHelper.getWritableDatabase();
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + getTableName(uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        int match = mMatcher.match(uri);
        if (match != UriMatcher.NO_MATCH) {
            cursor = querySpecific(db, match, uri, projection, selection, selectionArgs, sortOrder);
        }
        if (cursor == null) {
            // The fallback ignores the rest of the path, so a row uri still reads the whole table,
            // filtered only by selection.
            cursor = db.query(getTableName(uri), projection, selection, selectionArgs, null, null, sortOrder);
        }
        if (cursor != null && getContext() != null) {
            // Registered on the query-free uri so the cursor hears the notifications that
            // notifyUriChanged sends for writes to the same table path.
            cursor.setNotificationUri(getContext().getContentResolver(), withoutQuery(uri));
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = insert(uri, values, getDatabase(), true);
        // A failed insert returns null and notifies nobody.
        if (result != null) {
            notifyUriChanged(uri);
        }
        return result;
    }

    /**
     * Inserts one row. With checkForDuplicates a row whose primary key is already stored
     * replaces it (the tables declare their keys with ON CONFLICT REPLACE).
     */
    public Uri insert(Uri uri, ContentValues contentValues, SQLiteDatabase db, boolean checkForDuplicates) {
        String table = getTableName(uri);
        long rowId;
        try {
            // CONFLICT_REPLACE deletes a stored row that clashes on a key and then inserts the new
            // one; insertOrThrow raises SQLException instead, which is caught below.
            rowId = checkForDuplicates
                    ? db.insertWithOnConflict(table, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE)
                    : db.insertOrThrow(table, null, contentValues);
        } catch (SQLException e) {
            // a row the table refuses (e.g. a missing key) is not stored, as with SQLiteDatabase.insert
            Log.e(getClass().getSimpleName(), "insert into " + table + " failed", e);
            rowId = -1;
        }
        if (rowId == -1) {
            return null;
        }
        return Uri.withAppendedPath(withoutQuery(uri), String.valueOf(rowId));
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = getDatabase();
        int inserted = 0;
        // One transaction for all rows. Each row goes through the four-argument insert, which
        // sends no notification, so observers hear one change at the end, and only when at least
        // one row was stored.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                if (insert(uri, value, db, true) != null) {
                    inserted++;
                }
            }
            // Rows the table refuses are left out of the count but don't roll back the others.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (inserted > 0) {
            notifyUriChanged(uri);
        }
        return inserted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Row uris are not narrowed to their row; only selection picks the rows.
        int count = getDatabase().update(getTableName(uri), values, selection, selectionArgs);
        if (count > 0) {
            notifyUriChanged(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = getDatabase().delete(getTableName(uri), selection, selectionArgs);
        if (count > 0) {
            notifyUriChanged(uri);
        }
        return count;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            // The base implementation applies each operation through this provider's own insert,
            // update and delete, which use this same writable database, so they all commit
            // together or, when one throws, none do. Notifications still go out per operation,
            // before the commit.
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Tells the observers of the uri (without its query part) that its data changed, unless the
     * uri asks for no notification.
     */
    public void notifyUriChanged(Uri uri) {
        if (uri.toString().contains("?WITHOUT_NOTIFY") || getContext() == null) {
            return;
        }
        getContext().getContentResolver().notifyChange(withoutQuery(uri), null);
    }

    public static Uri withoutQuery(Uri uri) {
        String text = uri.toString();
        // Everything from the first '?' on is cut off; a uri without one is returned as it is.
        int query = text.indexOf('?');
        return query == -1 ? uri : Uri.parse(text.substring(0, query));
    }
}
