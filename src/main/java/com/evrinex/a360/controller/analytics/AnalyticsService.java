/*
 * Counts files marked ready for offline use, and how many of them were accessed recently, then
 * reports both as analytics user properties. startAnalytics and launch build and start the action
 * intent, and doWork runs the count on the service. Both properties are set for this action even
 * when the query finds nothing, in which case both are zero.
 */
package com.evrinex.a360.controller.analytics;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.evrinex.bim360team.R;
import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.sdk.model.entities.FileEntity;

import app.download.analytics.Analytics;
import app.service.BaseService;
import app.service.ServiceResult;

import java.util.ArrayList;
import java.util.Calendar;

public class AnalyticsService extends BaseService {

    public AnalyticsService() {
        super("AnalyticsService");
    }

    public static void startAnalytics(Context context) {
        final String action = getAction(context, R.string.Action_AnalyticsService, AnalyticsService.class);
        final Intent intent = new Intent(action);
        start(context, intent);
    }

    /**
     * Same as startAnalytics.
     */
    public static void launch(Context context) {
        startAnalytics(context);
    }

    @Override
    public ServiceResult doWork(String action, Bundle extras) {
        if (actionEqual(R.string.Action_AnalyticsService, action)) {
            int offlineCount = 0;
            int offlineOpenedCount = 0;
            // Only the offline flag and access time are fetched, which is all the count needs.
            final Cursor cursor = getContentResolver().query(FileEntity.CONTENT_URI, new String[]{
                            "IS_READY_FOR_OFFLINE", "LAST_ACCESSED"}, "IS_READY_FOR_OFFLINE=?",
                    new String[]{"1"}, null);
            // An empty or null cursor skips counting and leaves both totals at zero.
            if (cursor != null && cursor.moveToFirst()) {

                final ArrayList<FileEntity> offlineEntries = BaseApiEntitiesList.fillFromCursor(FileEntity.class,
                        cursor);

                if (offlineEntries != null && offlineEntries.size() > 0) {
                    offlineCount = offlineEntries.size();
                    // The 2592000000 ms window equals 30 × 86,400,000. A file accessed 31 days ago
                    // differs by 2,678,400,000, so it is not counted. A future timestamp gives a
                    // negative difference and is counted.
                    final long now = Calendar.getInstance().getTimeInMillis();
                    for (final FileEntity file : offlineEntries) {
                        // opened within the last 30 days
                        if (now - file.lastAccessed < 2592000000L) {
                            offlineOpenedCount++;
                        }
                    }
                }
            }
            Analytics.setUserProperty(this, getString(R.string.analytics_key_user_property_offline_count),
                    offlineCount);
            Analytics.setUserProperty(this, getString(R.string.analytics_key_user_property_offline_opened_count),
                    offlineOpenedCount);
        }
        // Returns an empty result for every action, including unknown ones.
        return ServiceResult.empty();
    }

}
