/*
 * Robolectric tests launch the launcher activity through a Host whose server config is set by PUT
 * calls, then check which files end up on shared storage. The config's expansion_pack_main_version
 * decides whether a launch starts the expansion downloader and which obb file it writes. The
 * @Before mounts external storage so that obb paths can be created, and the @After puts the
 * version back to 0 so that a later test starts with no pack configured.
 */
package sync;

import android.content.Intent;
import android.os.Environment;

import com.evrinex.a360.ui.activities.launcher.A360LauncherActivity;
import com.evrinex.a360.utils.expansion.A360ExpansionDownloaderService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;

import app.ui.util.ViewUtils;
import app.viewer2.ViewerAssetUtils;
import host.Host;
import host.HostAccountManager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher fetches the expansion pack its config names and unpacks it on the next start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostAccountManager.class)
public class ExpansionFilesTest {
    /**
     * Each Host is given this stream, which discards whatever is written to it.
     */
    static final PrintStream QUIET = new PrintStream(OutputStream.nullOutputStream());

    static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * Builds the path the test expects the pack at: with version 7 and package p, this is
     * Android/obb/p/main.7.p.obb under external storage.
     */
    static File obb(int version) {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/obb/" + Host.app().getPackageName() + "/main." + version + "." + Host.app().getPackageName() + ".obb");
    }

    @Before
    public void mountSharedStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void noExpansionPack() {
        Host.call("PUT", "/stub/config/version", "{\"expansion_pack_main_version\":0}");
    }

    @Test
    public void launcherDownloadsThePackAndUnpacksItOnTheNextStart() {
        Host host = new Host(QUIET);
        Host.call("PUT", "/stub/config/version", "{\"expansion_pack_main_version\":7}");
        host.launch(A360LauncherActivity.class, launcherIntent()); // stores the server's config
        host.launch(A360LauncherActivity.class, launcherIntent()); // pack missing: the downloader runs
        assertTrue(obb(7).isFile());
        host.launch(A360LauncherActivity.class, launcherIntent()); // pack present: unpacked
        assertTrue(new File(ViewUtils.getSampleDesignsDir(Host.app()), "index.html").isFile());
    }

    @Test
    public void withoutAPackVersionNoDownloadStarts() {
        Host host = new Host(QUIET);
        host.launch(A360LauncherActivity.class, launcherIntent());
        Intent started;
        // Drains every service started during the launch and fails, naming the class, if any of
        // them is the expansion downloader; the loop ends when the shadow returns null.
        while ((started = shadowOf(Host.app()).getNextStartedService()) != null)
            assertFalse(started.getComponent().getClassName(),
                    A360ExpansionDownloaderService.class.getName().equals(started.getComponent().getClassName()));
        host.launch(A360LauncherActivity.class, launcherIntent());
        // With the version left at 0, no main.0 obb may appear even after a second launch, while
        // the viewer's own assets are still unpacked.
        assertFalse(obb(0).exists());
        assertTrue(new File(ViewerAssetUtils.getViewerDirectory(Host.app()), "index.html").isFile()); // the viewer's assets unpacked at start
    }
}
