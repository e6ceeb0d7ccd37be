/*
 * Content provider over the app's SQLite database that scopes most entity rows to a hub. onCreate
 * registers match codes grouped by hundreds: 100s storage, 200s activity, 400 hubs, 500 wiki.
 * querySpecific turns each code into raw SQL joined to user info. query, update, delete and insert
 * all call needsHubFilter. Most paths then add a hub_id condition or value, taken from a
 * "?hub_id=" suffix on the URI or the session's current hub. Hub queries can also be narrowed by
 * product when the session config asks, and getHubCount is exposed through call().
 */
package com.evrinex.sdk.controller.content_provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.HubEntity;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.evrinex.sdk.model.entities.StorageSearchEntity;
import com.evrinex.sdk.model.entities.UserInfoEntity;
import com.evrinex.sdk.model.entities.activity.ActivityCommentsEntity;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;
import com.evrinex.sdk.model.entities.activity.WikiEntity;

import app.account.AppHelper;
import app.download.AppUtils;
import app.core.data.storage.provider.base.BaseContentProvider;
import app.core.data.storage.provider.base.EntityDbHelper;
import app.res.SessionManager;
import app.query.StorageQueryBuilder;
import app.database.upgrade.AppDatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MainContentProvider extends BaseContentProvider {
    /**
     * This is set in onCreate, and getCurrentHubId reads it, so hub filtering depends on onCreate
     * having run.
     */
    public SessionManager session;

    /**
     * URIs are compared exactly, so any URI not listed, including a listed one with a query
     * suffix, gets the hub filter.
     */
    public ArrayList<Uri> unfilteredUris = new ArrayList<>();

    public static String authority;

    @Override
    public boolean onCreate() {
        authority = getAuthority(getContext());

        // substring(1) drops the leading slash from the entity path, because addURI takes a path
        // relative to the authority. For example, "/x" becomes "x". querySpecific reads the
        // hundreds of each code to choose how to build SQL.
        mMatcher.addURI(authority, StorageEntity.CONTENT_URI.getPath().substring(1), 100);
        mMatcher.addURI(authority, FileEntity.CONTENT_URI.getPath().substring(1), 101);
        mMatcher.addURI(authority, FolderEntity.CONTENT_URI.getPath().substring(1), 102);
        mMatcher.addURI(authority, StorageSearchEntity.CONTENT_URI.getPath().substring(1), 103);
        mMatcher.addURI(authority, ActivityEntity.CONTENT_URI.getPath().substring(1), 200);
        mMatcher.addURI(authority, ActivityCommentsEntity.CONTENT_URI.getPath().substring(1), 201);
        mMatcher.addURI(authority, HubEntity.CONTENT_URI.getPath().substring(1), 400);
        mMatcher.addURI(authority, WikiEntity.CONTENT_URI.getPath().substring(1), 500);

        session = SessionManager.getInstance();
        unfilteredUris.add(HubEntity.CONTENT_URI);
        unfilteredUris.add(UserInfoEntity.CONTENT_URI);

        return super.onCreate();
    }

    @Override
    public EntityDbHelper createDbHelper() {
        return MainContentProvider.buildDbHelper(getContext());
    }

    public static EntityDbHelper buildDbHelper(Context context){
        // The database name is fixed, and the schema version comes from AppUtils so that
        // AppDatabaseHelper can upgrade.
        return new AppDatabaseHelper(context, "autodesk_db", AppUtils.getDbVersionCode(context));
    }

    /**
     * Calls super.query directly, so this class's query override and its hub and config filters
     * are skipped. A null product counts every hub row; otherwise applyProductFilter narrows the
     * rows.
     */
    public int getHubCount(String hubProduct)
    {
        Cursor cursor;
        if (hubProduct == null) {
            cursor = super.query(HubEntity.CONTENT_URI, null, null, null, null);
        }
        else {
            QueryArgs args = applyProductFilter(hubProduct, null, null);
            cursor = super.query(HubEntity.CONTENT_URI, null, args.selection, args.selectionArgs, null);
        }
        return cursor.getCount();
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Only "getHubCount" is handled, with arg as the product or null, and the count returned
        // under "hub_count". Any other method returns null.
        if(method.equals("getHubCount"))
        {
            Bundle bundle = new Bundle();
            bundle.putInt("hub_count", getHubCount(arg));
            return bundle;
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor result = null;

        // Hub-scoped URIs get the hub clause. Unfiltered URIs, which include hubs, get the product
        // filter only when the config enables it and the table is HubEntity.
        if (needsHubFilter(uri)) {
            QueryArgs args = applyHubFilter(uri, selection, selectionArgs);
            result = super.query(uri, projection, args.selection, args.selectionArgs, sortOrder);
        } else {
            if (SessionManager.getInstance().config.filterHubsByProduct){
                String tableName  = getTableName(uri);

                Cursor c;
                // The table name is compared to the class simple name "HubEntity". The product is
                // the localized string from the configured resource.
                if (!StringUtils.isEmpty(tableName) && tableName.equals(HubEntity.class.getSimpleName())) {
                    SessionManager session = SessionManager.getInstance();
                    QueryArgs args = applyProductFilter(session.getLocalizedString(session.config.hubProductResId), selection, selectionArgs);
                    c = super.query(uri, projection, args.selection, args.selectionArgs, sortOrder);
                } else {
                    c = super.query(uri, projection, selection, selectionArgs, sortOrder);
                }

                result = c;
            }else{
                result = super.query(uri, projection, selection, selectionArgs, sortOrder);
            }
        }
        return result;
    }

    public final QueryArgs applyHubFilter(Uri uri, String selection, String[] selectionArgs) {
        String hubId;

        // The hub id is everything after "?hub_id=", whose 8 characters are skipped. For example,
        // "...?hub_id=h7" gives "h7". Any further URI parameters would be kept as part of the id.
        if (uri.toString().contains("?hub_id=")) {
            hubId = uri.toString().substring(uri.toString().indexOf("?hub_id=") + 8);
        } else {
            hubId = getCurrentHubId();
        }

        String tableName = getTableName(uri);
        String filter = tableName + ".hub_id =? ";
        // An empty hub id leaves the selection and arguments untouched. An id containing "ALL"
        // only copies the arguments. For any other id, with selection "name=?" and args ["a"], the
        // result is " ( name=? ) AND T.hub_id =? " with args ["a","h7"], where T is the table
        // name.
        if (!TextUtils.isEmpty(hubId)) {
            if(!hubId.contains("ALL")) {
                selection = selection != null ? " ( " + selection + " ) AND " + filter : filter;
            }

            // The arguments are copied into a new list, so the caller's array is never modified.
            List<String> selectionArgList = selectionArgs != null ? new ArrayList<>(Arrays.asList(selectionArgs)) : new ArrayList<String>();
            if(!hubId.contains("ALL")) {
                selectionArgList.add(hubId);
            }
            selectionArgs = selectionArgList.toArray(new String[selectionArgList
                    .size()]);
        }

        return new QueryArgs(selection, selectionArgs);
    }

    public final QueryArgs applyProductFilter(String hubProduct, String selection, String[] selectionArgs)
    {
        List<String> selectionArgList = selectionArgs != null ? new ArrayList<>(Arrays.asList(selectionArgs)) : new ArrayList<String>();
        String filter;
        // "fusion" also accepts rows with a null product. Either way the product is appended as
        // the last argument, matching the "?" that is appended last. For example, product "x" with
        // a null selection gives "product =?" and ["x"]. A null product throws here.
        if (hubProduct.equals("fusion")) {
            filter =" ( product =? OR product IS NULL ) ";
        } else {
            filter = "product =?";
        }

        selectionArgList.add(hubProduct);
        selection = selection != null ? " ( " + selection + " ) AND " + filter : filter;
        selectionArgs = selectionArgList.toArray(new String[selectionArgList
                .size()]);

        return new QueryArgs(selection, selectionArgs);
    }

    @Override
    public void notifyUriChanged(Uri uri){
        super.notifyUriChanged(uri);
        if (!uri.toString().contains("?WITHOUT_NOTIFY")) {
            if (uri.toString().contains(FileEntity.CONTENT_URI.toString()) ||
                    uri.toString().contains(FolderEntity.CONTENT_URI.toString())) {
                super.notifyUriChanged(StorageEntity.CONTENT_URI);
            }
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[]
            selectionArgs) {
        String message = "update: " + uri;

        // Hub-scoped updates get the same hub clause as queries, so rows of other hubs are
        // untouched.
        if (needsHubFilter(uri)) {
            QueryArgs args = applyHubFilter(uri, selection, selectionArgs);
            selection = args.selection;
            selectionArgs = args.selectionArgs;
        }
        return super.update(uri, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String whereClause, String[] whereArgs) {

        if (needsHubFilter(uri)) {
            // The exact file URI is handled apart from other URIs. Matching rows are first read
            // through a URI ending in an empty "?hub_id=". applyHubFilter then adds no hub clause,
            // so files of every hub that match the where clause are cleaned up.
            if (uri.equals(FileEntity.CONTENT_URI)) {
                String[] fetchedProjection = new String[]{"_id",
                        "request_translation_notification_id"};
                String uriWithHubId = FileEntity.CONTENT_URI + "?hub_id=";
                Cursor c = null;
                try {
                    c = query(Uri.parse(uriWithHubId), fetchedProjection, whereClause, whereArgs, null);
                    if(c!= null && c.moveToFirst()){
                        do {
                            // With no context the row is skipped. The continue jumps to the
                            // moveToNext condition, so the loop still advances.
                            if(getContext()==null)
                                continue;
                            FileEntity file = BaseEntity.createFromCursor(FileEntity.class, c);
                            AppHelper.deleteFileData(file, getContext().getContentResolver(), false);
                            // A broadcast goes out only when the file has a non-null, nonzero
                            // translation notification id, and carries that id as an int.
                            if (null != file.translationNotificationId &&
                                    0 != file.translationNotificationId)
                            {
                                Intent intent = new Intent("MainContentProvider_BROADCAST_STORAGE_FILE_DELETED");
                                intent.putExtra("MainContentProvider_BROADCAST_STORAGE_FILE_DELETED_ID", file
                                        .translationNotificationId.intValue());
                                android.support.v4.content.LocalBroadcastManager.getInstance(getContext())
                                        .sendBroadcast(intent);
                            }
                        }
                        while (c.moveToNext());
                    }
                }finally {
                    AppUtils.closeCursor(c);
                }
                // The delete uses the caller's clause with no hub condition, matching the rows
                // visited above.
                return super.delete(uri, whereClause, whereArgs);

            } else {
                QueryArgs args = applyHubFilter(uri, whereClause, whereArgs);
                whereClause = args.selection;
                whereArgs = args.selectionArgs;
            }
        }
        return super.delete(uri, whereClause, whereArgs);
    }

    @Override
    public Cursor querySpecific(SQLiteDatabase db, int matchIndex, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Storage codes 100 to 103 delegate to StorageQueryBuilder. Activity, comment, hub and
        // wiki codes select from their table left-joined to UserInfoEntity on the owner column.
        // selectionArgs go straight to rawQuery, so their order must match the placeholders in the
        // built SQL.
        String query = null;
        if (matchIndex >= 100 && matchIndex < 200) {
            Context context = getContext();
            ContentResolver contentResolver = getContext().getContentResolver();
            query = StorageQueryBuilder.buildQuery(matchIndex, projection, selection, sortOrder);
        } else if (matchIndex >= 200 && matchIndex < 300) {
            Context context = getContext();
            ContentResolver contentResolver = getContext().getContentResolver();
            switch (matchIndex) {
                case 200:
                    query = AppHelper.buildSelectQuery(projection, selection, sortOrder, "Activities", new String[]{AppHelper.buildLeftOuterJoin((UserInfoEntity.class.getSimpleName()), "UserInfoEntity__id", "Activities", "activity__owner_id")});
                    break;
                case 201:
                    // Comments always end up ordered by comments__DATA_MS. It is appended as a
                    // tiebreak after any caller order, so "x DESC" becomes "x DESC,
                    // comments__DATA_MS".
                    query = AppHelper.buildSelectQuery(projection, selection, sortOrder != null ? sortOrder + ", " + "comments__DATA_MS" : "comments__DATA_MS", "ActivityComments", new String[]{AppHelper.buildLeftOuterJoin((UserInfoEntity.class.getSimpleName()), "UserInfoEntity__id", "ActivityComments", "comments__OWNER_ID")});
                    break;
            }

        } else if (matchIndex >= 400 && matchIndex < 500) {
            Context context = getContext();
            ContentResolver contentResolver = getContext().getContentResolver();
            StringBuilder builder = new StringBuilder();
            switch (matchIndex) {
                case 400:
                    query = AppHelper.buildSelectQuery(projection, selection, sortOrder, HubEntity.class.getSimpleName(), new String[]{AppHelper.buildLeftOuterJoin((UserInfoEntity.class.getSimpleName()), "UserInfoEntity__id", (HubEntity.class.getSimpleName()), "USER_INFO_ID")});
                    break;
                default:
                    query = builder.toString();
                    break;

            }
        } else if (matchIndex >= 500 && matchIndex < 600) {
            Context context = getContext();
            ContentResolver contentResolver = getContext().getContentResolver();
            switch (matchIndex) {
                case 500:
                    query = AppHelper.buildSelectQuery(projection, selection, sortOrder, WikiEntity.class.getSimpleName(), new String[]{AppHelper.buildLeftOuterJoin((UserInfoEntity.class.getSimpleName()), "UserInfoEntity__id", (WikiEntity.class.getSimpleName()), "wiki__owner_id")});
                    break;
            }
        }
        String message = "For CONTENT_URI " + uri.toString() + ", Query is : " + query;
        return db.rawQuery(query, selectionArgs);
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues, SQLiteDatabase db, boolean checkForDuplicates) {
        String message = "insert: " + uri;

        // hub_id is set only when a current hub exists, even if the URI names one. The URI suffix
        // takes priority over the current hub.
        if (needsHubFilter(uri)) {
            // result is the same object as contentValues, so the put changes the caller's
            // ContentValues, and that object is what super.insert receives.
            ContentValues result = contentValues;
            if (getCurrentHubId() != null) {
                String hubId;
                if (uri.toString().contains("?hub_id=")) {
                    hubId = uri.toString().substring(uri.toString().indexOf("?hub_id=") + 8);
                    result.put("hub_id", hubId);
                } else if (getCurrentHubId() == null) {
                    String warning = "Insert to Uri: " + uri + " without specific hub and getCurrentHubId is null";
                    //how can we deal with that? we have to use the Uri or the getCurrentHub or nothing
                } else {
                    hubId = getCurrentHubId();
                    result.put("hub_id", hubId);
                }
            }
        }

        return super.insert(uri, contentValues, db, checkForDuplicates);
    }

    public final String getCurrentHubId() {
        Context context = getContext().getApplicationContext();
        // Returns the session hub's id, or null when no hub is selected.
        return context != null ? session.getHub() != null ? session.getHub().id : null : null;
    }

    /**
     * A URI needs the hub filter unless it equals one of unfilteredUris exactly.
     */
    public final boolean needsHubFilter(Uri uri) {
        for (Uri filteredUri : unfilteredUris) {
            if (uri.equals(filteredUri)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Holder pairing a selection with its arguments, so filter methods can return both together.
     */
    public class QueryArgs {
        public QueryArgs(String selection, String[] selectionArgs) {
            this.selection = selection;
            this.selectionArgs = selectionArgs;
        }

        public String selection;
        public String[] selectionArgs;
    }
}
