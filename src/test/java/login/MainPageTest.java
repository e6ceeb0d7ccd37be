/*
 * Signs a new user in from the app's start and checks the main page. Each drawer entry shows its
 * screen and title, and sign-up through the app's own form makes a first hub and project. Picking
 * another hub from the drawer's list switches the session's hub. The checks compare title and
 * page, which read the toolbar's text and the fragment under MainPageActivity.TAG_PAGE, after each
 * settle.
 */
package login;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evrinex.a360.ui.activities.LoginActivity;
import com.evrinex.a360.ui.activities.main.MainPageActivity;
import com.evrinex.bim360team.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.io.PrintStream;

import app.connect.ConnectFragment;
import app.home.ui.HomeFragment;
import app.res.SessionManager;
import app.settings.SettingsFragment;
import app.storage.content.OfflineStorageFragment;
import app.storage.content.UploadsStorageFragment;
import app.ui.recent.RecentFilesFragment;
import host.Host;
import host.HostAccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The main page, its drawer, switching hub and the first project, from the program's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostAccountManager.class)
public class MainPageTest {
    static final PrintStream QUIET = new PrintStream(OutputStream.nullOutputStream());

    static String title(Activity main) {
        return ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString();
    }

    static Fragment page(MainPageActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag(MainPageActivity.TAG_PAGE);
    }

    @Test
    public void drawerMenuOpensEachScreen() {
        Host host = new Host(QUIET);
        MainPageActivity main = (MainPageActivity) host.signIn(SignInTest.newEmail("dee"));
        assertTrue(page(main) instanceof HomeFragment);

        // Each row holds a drawer entry's view id, the fragment class it should show and the
        // expected toolbar title; Home comes last, so the loop ends on the start screen.
        Object[][] entries = {
                {R.id.component_navigation_menu_action_item_recent, RecentFilesFragment.class, "Recent"},
                {R.id.component_navigation_menu_action_item_offline, OfflineStorageFragment.class, "Offline"},
                {R.id.component_navigation_menu_action_item_uploads, UploadsStorageFragment.class, "Uploads"},
                {R.id.component_navigation_menu_action_item_connect, ConnectFragment.class, "Connect"},
                {R.id.component_navigation_menu_action_item_home, HomeFragment.class, "Team Files"},
        };
        for (Object[] entry : entries) {
            // The drawer is opened again each round, so every entry is clicked from an open
            // drawer.
            Host.find(main.findViewById(R.id.activity_toolbar), ImageButton.class).performClick(); // the drawer button
            main.findViewById((Integer) entry[0]).performClick();
            // The checks run only after settle, so work posted by the click has run first.
            host.settle();
            assertTrue(entry[2] + ": " + page(main), ((Class<?>) entry[1]).isInstance(page(main)));
            assertEquals(entry[2], title(main));
        }

        main.findViewById(R.id.component_navigation_menu_footer_settings).performClick();
        // Settings opens as a new MainPageActivity found with follow, not as a page of the current
        // one, and its page sits in the platform fragment manager rather than the support one.
        MainPageActivity settings = (MainPageActivity) host.follow();
        assertTrue(settings.getFragmentManager().findFragmentByTag(MainPageActivity.TAG_PAGE) instanceof SettingsFragment);
        assertEquals("Settings", title(settings));
    }

    @Test
    public void signUpMakesTheFirstHubAndProjectShownOnTheMainPage() {
        Host host = new Host(QUIET);
        // signUpScreen turns the web sign-in off and first-project creation on, so this test sees
        // the app's own form and a project in the list.
        Activity login = SignInTest.signUpScreen(host);
        assertTrue(String.valueOf(login), login instanceof LoginActivity);
        SignInTest.fillSignUp(login, "Fay", "Lee", SignInTest.newEmail("fay"), "pass1234");
        host.settle();
        MainPageActivity main = host.followTo(MainPageActivity.class);

        assertEquals("Fay's Hub", ((TextView) main.findViewById(R.id.component_navigation_menu_hub_name)).getText().toString());
        assertEquals("Fay Lee", ((TextView) main.findViewById(R.id.component_navigation_menu_user_name)).getText().toString());
        TextView project = main.findViewById(R.id.component_storage_folder_cell_name);
        assertEquals("Fay's first project", project.getText().toString());
    }

    @Test
    public void switchingHubShowsTheChosenHub() {
        Host host = new Host(QUIET);
        String email = SignInTest.newEmail("eve");
        // A second hub is made over the API before sign-in, so the drawer's list has two hubs to
        // choose from.
        SignInTest.request("POST", "/api/v1/hubs/new?name=Eve+Works", SignInTest.userToken(email), null);
        MainPageActivity main = (MainPageActivity) host.signIn(email);
        String first = SessionManager.getInstance().getHub().name;

        main.findViewById(R.id.component_navigation_menu_header_text_layout).performClick();
        host.settle();
        assertTrue(main.drawerLayout.isHubsListVisible());
        String own = "E" + email.substring(1, email.indexOf('@')) + "'s Hub"; // the hub the service gave the new user
        // The hub the session starts on is not fixed, so the test picks whichever of the two is
        // not current.
        String other = first.equals(own) ? "Eve Works" : own;
        // tap's result is asserted, so a row that was not found fails here rather than at the hub
        // check below.
        assertTrue(Host.tap(main.findViewById(R.id.hubs_list), other));
        host.settle();

        assertEquals(other, SessionManager.getInstance().getHub().name);
        assertEquals(other, ((TextView) main.findViewById(R.id.component_navigation_menu_hub_name)).getText().toString());
        assertTrue(page(main) instanceof HomeFragment);
    }
}
