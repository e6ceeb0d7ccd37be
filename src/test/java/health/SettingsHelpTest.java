/*
 * Robolectric test that a signed-in user who opens Settings and taps Help reaches the help web
 * page of the configured service. It follows to the settings page, finds the Help preference in
 * its list and clicks that row, then follows to the help activity. It checks that the web view
 * loaded base_url plus /help, that the server serves a help page at that path, and the activity's
 * title.
 */
package health;

import android.app.Activity;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.webkit.WebView;
import android.widget.ListView;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.ui.activities.main.HelpWebPageActivity;
import com.evrinex.a360.ui.activities.main.MainPageActivity;
import com.evrinex.bim360team.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.io.PrintStream;

import host.Host;
import host.HostAccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the main page's Settings, Help opens the help pages of the service the app is set to. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostAccountManager.class)
public class SettingsHelpTest {
    static final PrintStream QUIET = new PrintStream(OutputStream.nullOutputStream());

    @Test
    public void helpInSettingsOpensTheServicesHelpPage() {
        Host host = new Host(QUIET);
        Activity main = host.signIn("lea" + System.nanoTime() + "@example.com");
        main.findViewById(R.id.component_navigation_menu_footer_settings).performClick();
        Activity settingsPage = host.follow();
        // The settings page holds its preference fragment under MainPageActivity.TAG_PAGE.
        PreferenceFragment settings = (PreferenceFragment) settingsPage.getFragmentManager().findFragmentByTag(MainPageActivity.TAG_PAGE);
        Preference help = settings.findPreference(settingsPage.getString(R.string.pref_help));
        ListView list = settings.getView().findViewById(android.R.id.list);
        // The Help row has no view id of its own, so it is found by comparing each adapter item to
        // the Help preference object and clicked at that position.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == help)
                list.performItemClick(list.getChildAt(i), i, i);

        HelpWebPageActivity page = host.followTo(HelpWebPageActivity.class);
        assertNotNull(page);
        // base_url is read from the app's preferences, so the expected URL follows whichever
        // server the app is set to.
        String base = ((A360Application) Host.app()).getPrefs().getString(R.string.base_url);
        String url = shadowOf(Host.find(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        assertEquals(base + "/help", url);
        // The path after the base is fetched from the server directly to check that it answers
        // with a page whose heading is Help.
        assertTrue(Host.call("GET", url.substring(base.length()), null).contains("<h1>Help</h1>"));
        assertEquals(page.getString(R.string.component_tabswitcher_tab_item_help), page.getTitle().toString());
    }
}
