/*
 * Migrates locally stored file rows to the Wip2 database version, one hub at a time, using new IDs
 * returned by the server. A caller builds an intent with createMigrationIntent, and doWork unpacks
 * the target version and attempt count, then calls migrateVersionData. That method loads the older
 * rows sorted by hub, splits them into consecutive runs that share a hub, and passes each run to
 * migrateFilesForHub. migrateFilesForHub calls the network client, rewrites file and sheet rows,
 * deletes rows the server left out, and logs analytics. The network client is assigned in
 * onCreate, so onCreate must run before any hub is migrated.
 */
package com.evrinex.sdk.controller.service.content;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.SheetEntity;
import com.evrinex.sdk.model.responses.MigrateFileItemResponse;
import com.evrinex.sdk.model.responses.MigrateFilesResponse;

import app.account.AppHelper;
import app.download.AppUtils;
import app.download.analytics.Analytics;
import app.prefs.util.config.NetworkExecutor;
import app.service.BaseService;
import app.service.ServiceResult;
import com.evrinex.bim360team.R;
import app.res.SessionManager;
import a360.network.A360NetworkClient;
import app.database.upgrade.AppDatabaseHelper;
import app.sync.state.SyncState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Moves locally stored files to a newer database version, hub by hub.
 */

public class DataMigrationService extends BaseService {

    /**
     * Intent extra keys; the target version travels as its integer code, not as the enum.
     */
    private static final String INTENT_MIGRATE_NEW_VERSION = "DataMigrationService_INTENT_MIGRATE_NEW_VERSION";
    private static final String INTENT_FEATURE_FLAGS = "DataMigrationService_INTENT_FEATURE_FLAGS";
    private static final String INTENT_ATTEMPT_COUNT = "DataMigrationService_INTENT_ATTEMPT_COUNT";

    /**
     * Result key; the value is true only when no offline-ready file remains on an older server
     * version.
     */
    public static final String RESULT_IS_MIGRATION_COMPLETED = "DataMigrationService_RESULT_IS_MIGRATION_COMPLETED";


    public DataMigrationService() {
        super("DataMigrationService");
    }

    /**
     * Null until onCreate copies the session manager's API client, and migrateFilesForHub depends
     * on it.
     */
    public A360NetworkClient migrationApi;
    public SessionManager appComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        getApplicationContext();
        appComponent = SessionManager.getInstance();
        migrationApi = appComponent.apiClient;
    }

    /**
     * The action string comes from a string resource and this class, and doWork matches the same
     * resource, so both sides must keep using that resource.
     */
    public static Intent createMigrationIntent(Context context, AppDatabaseHelper.DbVersion toVersion, int attemptCount, SyncState featureFlags) {
        String action = getAction(context, R.string.Action_DataMigrationService_migrate_version_data, DataMigrationService.class);

        Intent intent = new Intent(action);
        intent.putExtra(INTENT_MIGRATE_NEW_VERSION, toVersion.code);
        intent.putExtra(INTENT_FEATURE_FLAGS, featureFlags);

        intent.putExtra(INTENT_ATTEMPT_COUNT, attemptCount);

        return intent;
    }

    /**
     * Returns null rather than an empty list when the cursor is null or has no rows, so callers
     * must check for both; sorting by hub_id is what makes the grouping in migrateVersionData
     * correct.
     */
    public static ArrayList<FileEntity> getFilesToMigrate(ContentResolver contentResolver, String toVersion) {
        Cursor cursor = null;
        ArrayList<FileEntity> result = null;
        try {
            String where = "hub_id IS NOT NULL and response_version IS NOT NULL and response_version < ? ";
            String[] whereArgs = {toVersion};

            String sortOrder = "hub_id";

            cursor = contentResolver.query(FileEntity.contentUriWithoutHubFilter(), null, where, whereArgs, sortOrder);

            if ((cursor != null) && (cursor.moveToFirst()))
                result = BaseApiEntitiesList.fillFromCursor(FileEntity.class, cursor);
        } finally {
            // Runs in finally so the cursor is closed even if filling the list throws.
            AppUtils.closeCursor(cursor);
        }
        return result;
    }

    @Override
    public ServiceResult doWork(String action, Bundle data) {
        // Any other action returns null instead of a ServiceResult.
        if (actionEqual(R.string.Action_DataMigrationService_migrate_version_data, action)) {
            SyncState featureFlags = (SyncState) data.getSerializable(INTENT_FEATURE_FLAGS);
            int attemptCount = data.getInt(INTENT_ATTEMPT_COUNT);
            // Bundle.getInt yields 0 for a missing extra, so an intent built elsewhere without
            // these keys targets version 0 and skips the Wip2 branch.
            return migrateVersionData(getContentResolver(), data.getInt(INTENT_MIGRATE_NEW_VERSION), attemptCount);
        }
        return null;
    }

    public final ServiceResult migrateVersionData(ContentResolver contentResolver, int toVersion, int attemptCount) {
        // Only a Wip2 target sends files to the server; any other version goes straight to the
        // completion check below.
        if (toVersion == AppDatabaseHelper.DbVersion.Wip2.code) {
            ArrayList<FileEntity> filesToMigrate = getFilesToMigrate(contentResolver, String.valueOf(toVersion));
            // With nothing to migrate the method reports completion at once and makes no network
            // call.
            if ((filesToMigrate == null) || (filesToMigrate.size() == 0)) {
                // no files to migrate
                Bundle resultBundle = new Bundle();
                resultBundle.putBoolean(RESULT_IS_MIGRATION_COMPLETED, true);
                return new ServiceResult(resultBundle);
            }

            // Seeds the grouping with the first hub, which is the smallest hub_id because of the
            // sort order.
            String firstHubId = filesToMigrate.get(0).hubId;
            ArrayList<FileEntity> filesForHub = new ArrayList<>();

            String firstHubMessage = "First hub ------ " + firstHubId;
            int hubCount = 0;
            // files are sorted by hub, so each hub's files are migrated together
            for (FileEntity file : filesToMigrate) {
                // Example: hubs A, A, B give a group of two for A, which is sent with hubCount 0
                // when B is reached, and B is sent after the loop with hubCount 1. The query
                // excludes a null hub_id, so equals cannot be called on null here.
                if (file.hubId.equals(firstHubId)) {
                    filesForHub.add(file);
                    String addMessage = "Adding file : " + file.name;
                } else {
                    String collectedMessage = "Collected " + filesForHub.size() + " files for hub " + firstHubId;
                    // The finished group is sent before the variables are reset for the new hub.
                    migrateFilesForHub(filesForHub, firstHubId, attemptCount, hubCount);

                    String nextHubMessage = "Next hub ------ " + file.hubId;
                    // hubCount is a zero-based index of the hub within this run and is only used
                    // for analytics.
                    hubCount++;
                    firstHubId = file.hubId;
                    filesForHub = new ArrayList<>();

                    filesForHub.add(file);
                    String addMessage = "Adding 1st file : " + file.name;
                }
            }
            // Sends the last group, which the loop never reaches because no later hub triggers it.
            migrateFilesForHub(filesForHub, firstHubId, attemptCount, hubCount);
        }

        // check whether any offline file is still on an older version
        boolean isSuccess = true;
        // Queries again after migration; rows still below the target version are checked, and a
        // null result leaves isSuccess true.
        ArrayList<FileEntity> oldFiles = getFilesToMigrate(contentResolver, String.valueOf(toVersion));
        if (oldFiles != null)
            for (FileEntity file : oldFiles) {
                // an offline file still on the older server version means the migration is not completed
                if (
                        file.isOldServerVersion() &&
                                (file.isReadyForOffline)
                        ) {
                    String offlineMessage = "offline file " + file.name + " is from older version - migration not completed";
                    // One offline-ready file on an older server version is enough to report the
                    // migration as not completed; other leftover files do not change the result.
                    isSuccess = false;
                }
            }

        String resultMessage = "migration service result " + isSuccess;
        Bundle resultBundle = new Bundle();
        resultBundle.putBoolean(RESULT_IS_MIGRATION_COMPLETED, isSuccess);
        return new ServiceResult(resultBundle);
    }

    public final void migrateFilesForHub(ArrayList<FileEntity> filesForHub, String hubId, int attemptCount, int hubCount) {
        int missingFilesCount = 0;
        int filesFromRequestCount = 0;
        // -1 means no server error code, and analytics adds the error-code parameter only when
        // this value changed.
        int errorCode = -1;
        boolean isSuccess = false;

        // Keyed by local id; ids the server returns are removed, so whatever stays was not
        // returned.
        HashMap<String, FileEntity> oldMap = new HashMap<>();
        for (FileEntity item : filesForHub) {
            oldMap.put(item.id, item);
        }

        // One request per hub carries every file of that hub.
        MigrateFilesResponse result = migrationApi.migrateFiles(filesForHub, hubId);
        // A null result, a failed result, or a missing body or item list leaves isSuccess false
        // and both counts at 0.
        if ((result != null) && result.isSuccess() && (result.body != null) && (result.body.items != null)) {
            // Counts items in the response, not rows actually updated locally.
            filesFromRequestCount = result.body.items.size();
            isSuccess = true;
            for (MigrateFileItemResponse data : result.body.items) {
                String oldMessage = "File old : " + data.oldId;
                String newMessage = "File new : " + data.newId;

                String lineageOld = data.oldId;
                String lineageNew = data.newId;
                String actions = data.actionsJson;

                ContentValues values = new ContentValues();
                // The primary key itself is replaced with the new id; the update finds the row by
                // the old id in the where clause.
                values.put("_id", lineageNew);
                values.put("actions_json", actions);
                // Stamps the row with the Wip2 version string, marking it as migrated.
                values.put(
                        "response_version",
                        AppDatabaseHelper.DbVersion.Wip2.asString()
                );

                int filesAffected = getContentResolver().update(
                        FileEntity.contentUriWithoutHubFilter(),
                        values,
                        "_id = ? ",
                        new String[]{lineageOld}
                );

                // Sheets that point to the old file id are moved to the new id, keeping the link
                // after the file's _id changes; both updates match on the old id, so their order
                // does not matter.
                ContentValues sheetsValues = new ContentValues();
                sheetsValues.put("file_id", lineageNew);

                int sheetsAffected = getContentResolver().update(
                        SheetEntity.contentUriWithoutHubFilter(),
                        sheetsValues,
                        "file_id = ? ",
                        new String[]{lineageOld}
                );
                String message = filesAffected + " files updated, " + sheetsAffected + " sheets " +
                        "updated " + "for the file.";
                // Removing an old id the map does not contain has no effect.
                oldMap.remove(data.oldId);
            }
            if (oldMap.size() > 0) {
                // Records the number of unreturned files before they are deleted below.
                missingFilesCount = oldMap.size();
                // files the server did not return are deleted locally
                for (Map.Entry<String, FileEntity> entry : oldMap.entrySet()) {
                    String remainedMessage = "File remained from request : " + entry.getKey();

                    String lineageOld = entry.getKey();
                    int affected = getContentResolver().delete(
                            FileEntity.contentUriWithoutHubFilter(), "_id = ? ", new String[]
                                    {
                                            lineageOld});
                    String deletedMessage = "Deleted " + affected + " files";
                }
            }
        } else {
            // A non-null result with an error object supplies its code; a null result keeps -1.
            if ((result != null) && (result.error != null)) {
                errorCode = result.error.code;
            }
        }

        // Analytics are sent only when a network is available; otherwise nothing is recorded for
        // this hub.
        if (NetworkExecutor.isNetworkAvailable(this)) {
            android.support.v4.util.ArrayMap<String, String> analyticsParams = new android.support.v4.util.ArrayMap<>();
            analyticsParams.put(getString(R.string.analytics_key_attempts_count), String.valueOf(attemptCount));
            analyticsParams.put(
                    getString(R.string.analytics_key_status),
                    getString(isSuccess ? R.string.analytics_value_status_success : R.string
                            .analytics_value_status_failure)
            );

            if (errorCode != -1)
                analyticsParams.put(getString(R.string.analytics_key_error_code), String.valueOf(errorCode));

            analyticsParams.put(
                    getString(R.string.analytics_key_migration_count_success_files),
                    String.valueOf(filesFromRequestCount)
            );
            // Besides the raw count, the count is also passed through AppHelper.getDurationBucket.
            analyticsParams.put(
                    getString(R.string.analytics_key_migration_success_files),
                    AppHelper.getDurationBucket(filesFromRequestCount)
            );

            analyticsParams.put(
                    getString(R.string.analytics_key_migration_count_missing_files),
                    String.valueOf(missingFilesCount)
            );
            analyticsParams.put(
                    getString(R.string.analytics_key_migration_missing_files),
                    AppHelper.getDurationBucket(missingFilesCount)
            );

            // The hub index given by migrateVersionData, so the first hub reports 0.
            analyticsParams.put(
                    getString(R.string.analytics_key_migration_hub_count),
                    String.valueOf(hubCount));

            // One INFO event is logged per hub attempt, whether the migration succeeded or failed.
            Analytics.logEvent(
                    this,
                    Analytics.Severity.INFO,
                    R.string.analytics_event_name_debug_wip2_file_migration,
                    analyticsParams
            );
        }

    }
}
