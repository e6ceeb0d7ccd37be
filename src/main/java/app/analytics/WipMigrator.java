/*
 * Starts the Wip2 data migration through DataMigrationService unless it has already finished or
 * more than three attempts are recorded, and returns whether the request was sent. The bundle
 * listener counts an attempt each time a bundle arrives while the network is up, and it deletes V2
 * file rows once the count passes three. On success, it marks the migration complete in
 * preferences and then hands the outcome to the caller's callback.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.evrinex.a360.A360Application;
import com.evrinex.bim360team.R;
import com.evrinex.sdk.controller.service.content.DataMigrationService;
import com.evrinex.sdk.model.entities.FileEntity;

import app.account.AppHelper;
import app.database.upgrade.AppDatabaseHelper;
import app.util.Log;
import app.prefs.util.config.NetworkExecutor;
import app.service.BundleListenerBase;
import app.service.ResultCallback;

public class WipMigrator {
    public static boolean startWipMigration(final Context context, final A360Application app, final ResultCallback callback) {
        // A completed migration returns false without sending anything.
        if (app.isWip2MigrationCompleted()) {
            return false;
        }

        final int attemptsCount = app.getPrefs().getIntOrDefault(R.string.pref_wip2_migration_attempts_count, 0);
        // Counts from 0 through 3 still proceed; for example, a count of 3 starts another run,
        // while 4 stops here.
        if (attemptsCount > 3) {
            Log.w("migration attempts passed count limit : ", 3);
            return false;
        }

        // The current attempt count travels inside the migration intent.
        AppHelper.sendWithCallback(context, DataMigrationService.createMigrationIntent(context, AppDatabaseHelper.DbVersion.Wip2, attemptsCount, app.getTranslationConfig()), new BundleListenerBase() {
            @Override
            public void onBundleReceived(Bundle result) {
                // Without a network, the attempt is neither counted nor followed by any deletion.
                if (!NetworkExecutor.isNetworkAvailable(context)) {
                    return;
                }

                if (NetworkExecutor.isNetworkAvailable(app)) {
                    // Re-read rather than reusing the outer value, since the stored count may have
                    // changed since the request was sent.
                    final int attemptsCount = app.getPrefs().getIntOrDefault(R.string.pref_wip2_migration_attempts_count, 0);
                    app.getPrefs().putInt2(R.string.pref_wip2_migration_attempts_count, attemptsCount + 1);
                }

                // Once the count exceeds three, rows whose response_version equals V2's string are
                // deleted across all hubs, because the URI has no hub filter.
                if (app.getPrefs().getIntOrDefault(R.string.pref_wip2_migration_attempts_count, 0) > 3) {
                    final int deletedRowCount = context.getContentResolver().delete(FileEntity.contentUriWithoutHubFilter(), "response_version = ? ", new String[]{AppDatabaseHelper.DbVersion.V2.asString()});
                    Log.i("getMigrateDataIntent postServiceFinished - attempts passed limit - deleted ", deletedRowCount, " files");
                }
            }

            @Override
            public void onSuccess(Bundle result) {
                if (result != null) {
                    // The completion flag in the result bundle decides between success and
                    // failure.
                    if (result.getBoolean("DataMigrationService_RESULT_IS_MIGRATION_COMPLETED")) {
                        app.getPrefs().putBoolean2(R.string.pref_wip2_migration_service_completed, true);
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    } else {
                        if (callback != null) {
                            // An unfinished migration is reported with code 999 and an empty
                            // message; a null result reaches the callback not at all.
                            callback.onFailure(999, "");
                        }
                    }
                }

            }

            @Override
            public void onFailure(int onfailureErrorCode, String onfailureMsg) {
                if (callback != null) {
                    callback.onFailure(onfailureErrorCode, onfailureMsg);
                }
            }
        });

        // True means only that the migration request was sent, not that it succeeded.
        return true;
    }
}
