package app.service;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import app.download.AppUtils;
import app.util.Log;

/**
 * A service whose loadData can be skipped while its stored data is fresh enough; see doWork.
 */
abstract public class RefreshService extends BaseService {

    public boolean loggingEnabled = false;

    public class RefreshInfo {
        final public long refreshRate;
        final public Uri uri;

        /**
         * Stores the refresh rate and the uri to check
         *
         * @param refreshRate the refresh rate in milliseconds
         * @param uri         the uri in the database to check
         */
        public RefreshInfo(long refreshRate, Uri uri) {
            this.refreshRate = refreshRate;
            this.uri = uri;
        }
    }

    public RefreshService(String TAG) {
        super(TAG);
    }

    /**
     * Override this method if you want to make changes in the result bundle when the refresh
     * has been skipped.
     *
     * @param result The result to be broadcast.
     * @param action The action that the service worked on.
     * @param bundle The bundle with fetching instructions.
     */
    public void onResultReady(ServiceResult result, String action, Bundle bundle) {

        // go ahead. Override if you need to do something here
    }

    public abstract RefreshInfo getRefreshInfo(String action);

    public abstract ServiceResult loadData(String action, Bundle bundle);

    /**
     * Tells whether a refresh is needed or not for the current content provider based on the last update time column
     */
    public boolean isRefreshNeeded(String action, String lastUpdateColumnTableAlias) {
        return checkRefreshNeeded(action, lastUpdateColumnTableAlias, null, null);
    }

    /**
     * An action with no RefreshInfo always needs a refresh. Otherwise the newest last_update under
     * the uri, optionally filtered on one column, is compared with the refresh rate. Example: rate
     * 60000 and last update 90000 ms ago gives delta 90000 > 60000, so a refresh is needed.
     */
    public boolean checkRefreshNeeded(String action, String lastUpdateColumnTableAlias, String whereColumn, String whereValue) {

        boolean isRefreshNeeded = true;

        final RefreshInfo refreshData = getRefreshInfo(action);

        if (refreshData != null) {
            //in ms
            long lastUpdate = 0;

            Cursor cursor = null;
            final Uri uri = refreshData.uri;

            try {

                // The alias qualifies the column, so alias "t" gives max(t.last_update).
                String lastUpdateColumn = (lastUpdateColumnTableAlias != null) ? Log.concat(lastUpdateColumnTableAlias, ".", "last_update") : "last_update";

                final String LATEST_TIMESTAMP_ALIAS = "LATEST_TIMESTAMP_ALIAS";

                String[] projection = new String[]{String.format("max(%1$s) AS %2$s", lastUpdateColumn, LATEST_TIMESTAMP_ALIAS)};

                if (whereColumn != null && whereValue != null) {

                    // whereValue is bound as an argument, but whereColumn goes into the SQL as
                    // written.
                    String whereClause = whereColumn + " = ?";

                    String conditionMessage = "Condition for : " + whereValue;

                    cursor = getContentResolver().query(uri, projection, whereClause, new String[]{whereValue}, null);

                } else {
                    cursor = getContentResolver().query(uri, projection, null, null, null);
                }

                // lastUpdate stays 0 unless exactly one row comes back, and 0 makes delta large
                // enough to refresh.
                if (cursor != null && cursor.moveToFirst() && cursor.getCount() == 1) {
                    lastUpdate = cursor.getLong(cursor.getColumnIndex(LATEST_TIMESTAMP_ALIAS));
                }
            } finally {
                AppUtils.closeCursor(cursor);
            }

            long currentTime = System.currentTimeMillis();
            long delta = currentTime - lastUpdate;

            // The comparison is strict, so a delta equal to the rate does not refresh. A
            // last_update in the future gives a negative delta and no refresh.
            isRefreshNeeded = delta > refreshData.refreshRate;

            if (loggingEnabled) {
                String deltaMessage = "Delta :" + delta + " Refresh in : " + refreshData.refreshRate + " Needed : " + isRefreshNeeded;
            }
        }

        return isRefreshNeeded;
    }

    public boolean shouldRefresh(String action, Bundle requestBundle) {
        // By default a refresh is always done.
        return true;
    }

    @Override
    public final ServiceResult doWork(String action, Bundle requestBundle) {

        ServiceResult serviceResult;

        // shouldRefresh is consulted only when this flag is set; otherwise data always loads. A
        // null requestBundle throws here.
        if (requestBundle.getBoolean("com.evrinex.sdk.controller.service.BaseService.WANTED_REFRESH_RATE", false)) {

            if (shouldRefresh(action, requestBundle)) {
                if (loggingEnabled) {
                    Log.debug("ON: Refresh needed... ", action);
                }
                serviceResult = loadData(action, requestBundle);

            } else {
                if (loggingEnabled) {
                    Log.debug("ON: Refresh Skipped! ", action);
                }

                // A skipped refresh returns an empty result, after which onResultReady may adjust
                // it.
                serviceResult = ServiceResult.empty();
                onResultReady(serviceResult, action, requestBundle);
            }

        } else {
            if (loggingEnabled) {
                Log.debug("OFF : not AUTO ", action);
            }
            serviceResult = loadData(action, requestBundle);
        }

        return serviceResult;

    }

}
