/*
 * Robolectric tests of how the app shows the server's health dashboard to a user who signs in. A
 * maintenance already underway leads to a banner that back cannot close; an upcoming one leads to
 * a notice that can be turned off. maintenance writes the dashboard document with times around
 * now. The @After hook resets it to operational so other tests are unaffected. iso formats times
 * in UTC for the document, while shown formats them in the default time zone, as the messages
 * display them.
 */
package health;

import android.app.Activity;
import android.app.DialogFragment;
import android.widget.TextView;

import com.evrinex.a360.ui.activities.main.MainPageActivity;
import com.evrinex.a360.ui.fragments.healthdashboard.AlertDialogFragment;
import com.evrinex.a360.ui.fragments.healthdashboard.MessageBannerActivity;
import com.evrinex.bim360team.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import app.download.AppUtils;
import host.Host;
import host.HostAccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The service's health status, read from the stand-in server's health dashboard, as a signed-in user meets it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostAccountManager.class)
public class HealthTest {
    static final PrintStream QUIET = new PrintStream(OutputStream.nullOutputStream());
    /**
     * One hour in milliseconds.
     */
    static final long HOUR = 3600_000L;

    static String iso(long millis) {
        // Millisecond precision with a literal Z; 0 gives 1970-01-01T00:00:00.000Z.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    static String shown(long millis) {
        // Default time zone and locale; 0 gives "Jan 01 1970, 00:00" when the zone is UTC.
        return new SimpleDateFormat("MMM dd yyyy, HH:mm").format(new Date(millis));
    }

    /** Sets the health dashboard document: maintenance from start to end, last updated at updated. */
    static void maintenance(long start, long end, long updated) {
        Host.call("PUT", "/stub/health", "{\"name\":\"storage\",\"statusBadge\":\"Down\",\"statusNote\":\"Maintenance\",\"lastUpdateTime\":\""
                + iso(updated) + "\",\"upcomingMaintenance\":{\"startTime\":\"" + iso(start) + "\",\"endTime\":\"" + iso(end) + "\"}}");
    }

    @After
    public void resetHealth() {
        Host.call("PUT", "/stub/health", "{\"name\":\"storage service stand-in\",\"statusBadge\":\"Operational\",\"statusNote\":\"All systems operational\"}");
    }

    @Test
    public void duringMaintenanceASignedInUserSeesTheBannerUntilItsEnd() {
        long now = System.currentTimeMillis();
        long end = now + HOUR;
        Host host = new Host(QUIET); // starts (or waits for) this run's stand-in server
        // Maintenance began an hour ago and ends in an hour, so it is underway at sign-in; the
        // document was last updated two hours ago.
        maintenance(now - HOUR, end, now - 2 * HOUR);
        host.signIn("hal" + System.nanoTime() + "@example.com");

        // Sign-in leads to the banner activity rather than the main page, so the test follows to
        // it.
        MessageBannerActivity banner = host.followTo(MessageBannerActivity.class);
        assertNotNull(banner);
        String message = ((TextView) banner.findViewById(R.id.messageText)).getText().toString();
        assertTrue(message, message.contains("scheduled maintenance until " + shown(end)));
        // Back does not finish the banner, so it cannot be dismissed before the maintenance ends.
        banner.onBackPressed();
        assertFalse(banner.isFinishing());
    }

    @Test
    public void anUpcomingMaintenanceNoticeIsShownOnceWhenTheUserChoosesDoNotShowAgain() {
        long now = System.currentTimeMillis();
        // Maintenance starts a day ahead and lasts two hours, so it is only upcoming at sign-in.
        long start = now + 24 * HOUR, end = start + 2 * HOUR;
        Host host = new Host(QUIET); // starts (or waits for) this run's stand-in server
        maintenance(start, end, now - HOUR);
        Activity main = host.signIn("ivy" + System.nanoTime() + "@example.com");

        DialogFragment notice = (DialogFragment) main.getFragmentManager().findFragmentByTag("HealthDashboardAlertTag");
        assertTrue(String.valueOf(notice), notice instanceof AlertDialogFragment);
        String message = ((TextView) notice.getDialog().findViewById(R.id.textview_alert_message)).getText().toString();
        assertTrue(message, message.contains("from " + shown(start) + " to " + shown(end)));
        // The do-not-show row and then the positive button store false under
        // HEALTH_SHOULD_SHOW_AGAIN, which the assert reads with true as its default.
        notice.getDialog().findViewById(R.id.layout_do_not_show).performClick();
        notice.getDialog().findViewById(R.id.button_alert_positive).performClick();
        host.settle();
        assertFalse(AppUtils.getPrefs().sharedPrefs.getBoolean("HEALTH_SHOULD_SHOW_AGAIN", true));

        // The main page starts again (its Settings page): the same notice is not shown again.
        main.findViewById(R.id.component_navigation_menu_footer_settings).performClick();
        // Settings starts a new main page; with the flag false, no notice fragment is attached to
        // it.
        Activity again = host.follow();
        assertTrue(String.valueOf(again), again instanceof MainPageActivity);
        assertNull(again.getFragmentManager().findFragmentByTag("HealthDashboardAlertTag"));
    }
}
