/*
 * Tests seed the app's database through its content resolver so that rows look as an older app
 * version left them. They then trigger the migration either by launching the launcher or by
 * calling the database helper's onUpgrade directly, and check the rows afterwards. Each test
 * creates its own server user, with an email made unique by nanoTime, uploads files, signs in and
 * lists the project so that the rows exist before they are edited. The launch-driven migration is
 * expected only after migrationDue clears the completed flag, so that call must come before the
 * launch.
 */
package sync;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.ui.activities.launcher.A360LauncherActivity;
import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.FileEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.io.PrintStream;

import app.database.upgrade.AppDatabaseHelper;
import app.download.AppUtils;
import host.Host;
import host.HostAccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** After a database upgrade, the next start migrates the user's stored files through the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostAccountManager.class)
public class MigrationTest {
    static final PrintStream QUIET = new PrintStream(OutputStream.nullOutputStream());

    /**
     * The cast gives access to the app's preferences and migration state, which only this
     * application class exposes here.
     */
    static A360Application app() {
        return (A360Application) Host.app();
    }

    /** Sets columns of the file's row in the app's database, as an older version of the app left them. */
    static void stored(String fileId, String column, Object value) {
        // Every value is stored in its String form, so a long timestamp or an int version code is
        // written as text. The update matches the row whose _id equals fileId through the URI
        // without the hub filter.
        ContentValues values = new ContentValues();
        values.put(column, String.valueOf(value));
        Host.app().getContentResolver().update(FileEntity.contentUriWithoutHubFilter(), values, "_id = ? ", new String[]{fileId});
    }

    /** The migration is due again, as after installing this version over one that stored V2 rows. */
    static void migrationDue() {
        // Setting the completed flag to false is what makes the next launcher start run the
        // migration again.
        app().getPrefs().putBoolean2(R.string.pref_wip2_migration_service_completed, false);
    }

    static void launch(Host host) {
        host.launch(A360LauncherActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void filesTheServerKnowsAreMigratedAndTheOthersDropped() {
        Host host = new Host(QUIET);
        Storage user = new Storage(host, "migrate" + System.nanoTime() + "@example.com");
        // Both files are uploaded before sign-in, so the listing that follows creates a row for
        // each of them.
        String kept = user.upload("kept.pdf", "kept"), gone = user.upload("gone.pdf", "gone");
        user.signIn();
        user.listed(kept);
        assertNotNull(Storage.row(gone));
        // Marks both rows with the V2 response version, the state the migration is expected to
        // pick up.
        for (String id : new String[]{kept, gone})
            stored(id, "response_version", AppDatabaseHelper.DbVersion.V2.code);
        // Deleting one file on the server while its row stays local is what makes the test expect
        // that row to be dropped instead of migrated.
        user.api("DELETE", "/api/v1/files/" + gone, null);
        migrationDue();
        launch(host);

        FileEntity migrated = Storage.row(kept);
        assertEquals(AppDatabaseHelper.DbVersion.Wip2.code, migrated.responseVersion);
        assertNull(Storage.row(gone));
        assertTrue(app().isWip2MigrationCompleted());
    }

    @Test
    public void afterFourFailedAttemptsTheMigrationIsNotSentAgain() {
        Host host = new Host(QUIET);
        Storage user = new Storage(host, "migrate" + System.nanoTime() + "@example.com");
        String file = user.upload("old.pdf", "old");
        user.signIn();
        user.listed(file);
        stored(file, "response_version", AppDatabaseHelper.DbVersion.V2.code);
        migrationDue();
        // With the attempts counter already at 4, the test expects the launch to leave the
        // completed flag false and the row still at V2.
        app().getPrefs().putInt2(R.string.pref_wip2_migration_attempts_count, 4);
        launch(host);
        assertFalse(app().isWip2MigrationCompleted());
        assertEquals(AppDatabaseHelper.DbVersion.V2.code, Storage.row(file).responseVersion);
    }

    @Test
    public void upgradingFromAnOldDatabaseDropsUnopenedFilesAndStampsTheRestV2() {
        Host host = new Host(QUIET);
        Storage user = new Storage(host, "migrate" + System.nanoTime() + "@example.com");
        String opened = user.upload("opened.pdf", "opened"), unopened = user.upload("unopened.pdf", "unopened");
        user.signIn();
        user.listed(opened);
        assertNotNull(Storage.row(unopened));
        // Only the opened file gets a LAST_ACCESSED value; the row without one is the one expected
        // to be dropped by the upgrade.
        stored(opened, "LAST_ACCESSED", System.currentTimeMillis());
        int version = AppUtils.getDbVersionCode(Host.app());
        // Opens the same database file the helper is built for and runs onUpgrade from 21400000 to
        // the installed code, so the upgrade path runs without reinstalling the app.
        SQLiteDatabase db = Host.app().openOrCreateDatabase("autodesk_db", 0, null);
        new AppDatabaseHelper(Host.app(), "autodesk_db", version).onUpgrade(db, 21400000, version);

        assertNull(Storage.row(unopened));
        FileEntity kept = Storage.row(opened);
        assertEquals(AppDatabaseHelper.DbVersion.V2.code, kept.responseVersion);
        assertNull(kept.actionsJson);
    }
}
