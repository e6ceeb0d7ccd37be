/*
 * Stores the serialized base action and next-page action for each base action URL in a
 * content-provider table, and reads them back by that URL. Stored URLs have one leading '/'
 * removed. Saving keeps the earlier last_update unless the save is a refresh or the row is new.
 */
package com.evrinex.sdk.model.entities;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.helpers.model.db.DbPrimaryKey;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.model.entities.activity.BaseHubEntity;

import app.download.AppUtils;

public class PaginationEntity extends BaseHubEntity {
    public static final String TABLE_NAME = "PaginationEntity";
    public static final Uri CONTENT_URI = BaseEntity.formUri(TABLE_NAME, BaseHubEntity.AUTHORITY);

    public static class COLUMNS extends BaseHubEntity.COLUMNS {
        public static final String BASE_ACTION = "base_action";
        public static final String BASE_ACTION_URL = "base_action_url";
        public static final String NEXT_PAGE_ACTION = "next_page_action";
    }

    /**
     * Primary key; saveNextPageAction strips a leading '/' from it before inserting.
     */
    @DbBinder(dbName = COLUMNS.BASE_ACTION_URL)
    @DbPrimaryKey
    public String baseActionUrl;

    @DbBinder(dbName = COLUMNS.BASE_ACTION)
    public String baseAction;

    @DbBinder(dbName = COLUMNS.NEXT_PAGE_ACTION)
    public String nextPageAction;

    public PaginationEntity() {
    }

    /**
     * Null actions are stored as empty strings and non-null ones as their JSON.
     */
    public PaginationEntity(String url, NovaActions.NovaSingleAction baseAction, NovaActions.NovaSingleAction nextPageAction) {
        this.baseActionUrl = getUrlWithoutSeparator(url);
        this.baseAction = baseAction != null ? AppUtils.toJson(baseAction) : "";
        this.nextPageAction = nextPageAction != null ? AppUtils.toJson(nextPageAction) : "";
    }

    /**
     * Matches baseActionUrl exactly as passed, without stripping '/', and returns the first
     * matching row or null. The finally block closes the cursor even when row conversion throws.
     */
    public static PaginationEntity getCurrentPagination(ContentResolver contentResolver, String baseActionUrl) {
        String selection = COLUMNS.BASE_ACTION_URL + " = ? ";
        String[] selectionArgs = new String[]{baseActionUrl};

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(CONTENT_URI, null, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return BaseEntity.createFromCursor(PaginationEntity.class, cursor);
            }
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return null;
    }

    /**
     * Works like getCurrentPagination but strips the leading '/' first, so "/hubs" and "hubs" find
     * the same row.
     */
    public static PaginationEntity getNextPageAction(ContentResolver contentResolver, String baseActionUrl) {
        PaginationEntity nextPageAction = null;

        Cursor cursor = null;
        try {
            String actionUrl = getUrlWithoutSeparator(baseActionUrl);

            String selection = COLUMNS.BASE_ACTION_URL + " =? ";
            String[] selectionArgs = new String[]{actionUrl};

            cursor = contentResolver.query(CONTENT_URI, null, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                nextPageAction = BaseEntity.createFromCursor(PaginationEntity.class, cursor);
            }
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return nextPageAction;
    }

    /**
     * When a row exists it returns the stored nextPageAction text, which holds an action's JSON or
     * ""; otherwise it returns the input URL unchanged.
     */
    public static String getNextPageActionUrl(ContentResolver contentResolver, String baseActionUrl) {
        PaginationEntity pagination = PaginationEntity.getNextPageAction(contentResolver, baseActionUrl);

        if (pagination != null) {
            return pagination.nextPageAction;
        } else {
            return baseActionUrl;
        }
    }

    /**
     * Removes only a leading '/', and only once: "/hubs/list" gives "hubs/list" and "//x" gives
     * "/x". replaceFirst takes a regex, and a lone '/' matches literally.
     */
    public static String getUrlWithoutSeparator(String actionUrl) {
        if (actionUrl != null && actionUrl.startsWith("/")) {
            actionUrl = actionUrl.replaceFirst("/", "");
        }
        return actionUrl;
    }

    /**
     * The existing row is looked up before the key is normalized. A row saved earlier at time T
     * keeps T on a non-refresh save, while a refresh or a first save stamps the current time.
     */
    public static void saveNextPageAction(ContentResolver contentResolver, PaginationEntity pagination, boolean isRefresh) {
        PaginationEntity currentPagination = getCurrentPagination(contentResolver, pagination.baseActionUrl);
        pagination.last_update = isRefresh || currentPagination == null ? System.currentTimeMillis() : currentPagination.last_update;
        pagination.baseActionUrl = getUrlWithoutSeparator(pagination.baseActionUrl);
        contentResolver.insert(CONTENT_URI, pagination.toContentValues(pagination.last_update));
    }

    @Override
    public Uri contentUri() {
        return CONTENT_URI;
    }

    @Override
    public String tableName() {
        return TABLE_NAME;
    }
}
