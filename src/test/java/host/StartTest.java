package host;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.evrinex.a360.ui.activities.launcher.A360LauncherActivity;
import com.evrinex.a360.ui.activities.viewpager.IntroductionActivity;
import com.evrinex.bim360team.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The app starts from its launcher, gets its config from the stand-in server and shows its first screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostAccountManager.class)
public class StartTest {
    /**
     * Discards all that is written to it, so what each Host prints never reaches the test output.
     */
    static final PrintStream QUIET = new PrintStream(OutputStream.nullOutputStream());

    static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @After
    public void endMaintenance() {
        // Runs even when a test fails, so no later start in the run is stopped by maintenance.
        Host.call("PUT", "/stub/config/env", "{\"in_maintenance\":false,\"maintenance_message\":\"\"}");
    }

    @Test
    public void newUserIsShownTheIntroductionWithSignIn() {
        Host host = new Host(QUIET);
        host.launch(A360LauncherActivity.class, launcherIntent());
        Activity next = host.follow();
        assertTrue(String.valueOf(next), next instanceof IntroductionActivity);
        assertEquals("Sign in", ((Button) next.findViewById(R.id.activity_introduction_login)).getText().toString());
    }

    @Test
    public void maintenanceMessageFromTheServersConfigStopsTheStart() {
        Host host = new Host(QUIET);
        Host.call("PUT", "/stub/config/env", "{\"in_maintenance\":true,\"maintenance_message\":\"Back at noon\"}");
        // The first launch's screen is not checked; it only lets the app fetch the flag.
        A360LauncherActivity launcher = host.launch(A360LauncherActivity.class, launcherIntent());
        // The first start caches the flag from the server's config; the next start shows the message.
        launcher = host.launch(A360LauncherActivity.class, launcherIntent());
        TextView message = launcher.findViewById(R.id.activity_launcher_retry_message);
        assertEquals("Back at noon", message.getText().toString());
    }
}
