/*
 * A content provider whose database helper is an LmvMainDb named "lmv_db", versioned by
 * AppUtils.getDbVersionCode. onCreate stores the provider authority in a static field before the
 * base class initialises. No provider-specific queries are added.
 */
package com.evrinex.lmv;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.evrinex.lmv.controller.content_provider.LmvMainDb;

import app.download.AppUtils;
import app.core.data.storage.provider.base.BaseContentProvider;
import app.core.data.storage.provider.base.EntityDbHelper;

public class LmvContentProvider extends BaseContentProvider
{
    /**
     * Static, so other code can build URIs without a provider reference; it is null until onCreate
     * has run.
     */
    public static String mAuthority;


    @Override
    public boolean onCreate()
    {
        // The authority is set before super.onCreate, so it is available during the base class
        // setup.
        mAuthority = getAuthority(getContext());
        return super.onCreate();
    }


    @Override
    public EntityDbHelper createDbHelper()
    {
        return new LmvMainDb(getContext(), "lmv_db", AppUtils.getDbVersionCode(getContext()));
    }


    @Override
    public Cursor querySpecific(final SQLiteDatabase db, final int uriType, final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder)
    {
        // Returns null for every uri type; this subclass adds no specific queries.
        return null;
    }
}
