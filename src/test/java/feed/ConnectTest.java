/*
 * Robolectric tests of the Connect page, driven through the shared Host. Each test signs in its
 * own email, opens Connect from the drawer, taps a row by its text, and then checks either what
 * starts next with host.follow() or what the page shows. HostAccountManager is installed as a
 * shadow for every test.
 */
package feed;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageButton;

import com.evrinex.a360.ui.activities.newContent.NewContentPickFileActivity;
import com.evrinex.a360.ui.activities.newContent.NewContentUploadFileActivity;

import com.evrinex.bim360team.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import host.Host;
import host.HostAccountManager;

import static feed.Screens.shows;
import static feed.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Connect page lists the places a file can be picked from, and opens the picker of the one tapped or signs in to a site. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostAccountManager.class)
public class ConnectTest {
    /**
     * Host output goes to a null stream, so anything it prints is discarded.
     */
    final Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));

    Activity openConnect(String email) {
        return open(host.signIn(email), R.id.component_navigation_menu_action_item_connect);
    }

    /** Opens the main page's page of the drawer's menu item. */
    Activity open(Activity main, int item) {
        // Opens the drawer through the toolbar's ImageButton and then clicks the item;
        // host.settle() runs before the page is handed back to the caller.
        Host.find(main.findViewById(R.id.activity_toolbar), ImageButton.class).performClick(); // the drawer button
        main.findViewById(item).performClick();
        host.settle();
        return main;
    }

    @Test
    public void userPicksAFileFromThisDevice() {
        // The storage permission is granted before Connect opens; appThatIsNotInstalledSaysSo runs
        // without it.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = openConnect("connect-device@example.com");
        assertTrue(shows(main, "Dropbox") && shows(main, "Box"));
        tap(host, main, "This device");
        Activity picker = host.follow();
        assertTrue(String.valueOf(picker), picker instanceof NewContentPickFileActivity);
        // A second tap on the same row must start the picker again, not just the first tap.
        tap(host, main, "This device");
        assertTrue(host.follow() instanceof NewContentPickFileActivity);
    }

    /** A file picked in Dropbox (request 22) comes back to the main page, which offers it for upload. */
    @Test
    public void fileFromDropboxIsOfferedForUpload() throws Exception {
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers a fake app that answers a GET_CONTENT intent for any type with the OPENABLE
        // and DEFAULT categories. Without such an entry, the Dropbox row shows the not-installed
        // toast, as appThatIsNotInstalledSaysSo checks.
        ResolveInfo dropbox = new ResolveInfo();
        dropbox.activityInfo = new ActivityInfo();
        dropbox.activityInfo.packageName = "com.dropbox.android";
        dropbox.activityInfo.name = "com.dropbox.android.Picker";
        dropbox.activityInfo.exported = true;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE).addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(pick, dropbox);
        Activity main = openConnect("connect-dropbox@example.com");
        tap(host, main, "Dropbox");
        // A real temporary file stands for the picked document; its file: URI goes back to the
        // main page as the RESULT_OK result for the intent the page started.
        File file = Files.createTempFile("plan", ".pdf").toFile();
        shadowOf(main).receiveResult(shadowOf(Host.app()).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        host.settle();
        Activity upload = host.follow();
        assertEquals(file.getPath(), upload.getIntent().getStringExtra(NewContentUploadFileActivity.EXTRA_FILE_PATH));
    }

    /** A site is a project of the site's user (here with a file): the user signs in to "Plant" from Connect, then opens it on Home. */
    @Test
    public void userSignsInToASiteAndOpensItsFolder() {
        // The site is the owner's project "Plant", which holds pump.pdf and is set up on the web
        // side before the app user signs in.
        Screens.WebUser owner = new Screens.WebUser("connect-site-owner@example.com");
        owner.upload(owner.project("Plant"), "pump.pdf", "pump".getBytes());
        Activity main = openConnect("connect-site@example.com");
        tap(host, main, "Site storage");
        Activity login = host.follow();
        ((EditText) login.findViewById(R.id.external_site_login_site_name)).setText("Plant");
        ((EditText) login.findViewById(R.id.external_site_login_user_name)).setText(owner.email);
        ((EditText) login.findViewById(R.id.external_site_login_password)).setText("secret");
        // The login form takes the project name as the site name and the owner's email as the user
        // name.
        tap(host, login, "Sign in");
        host.returnResults();
        // open() returns the same main activity, so opening Home, tapping "Plant" and checking for
        // pump.pdf all act on main.
        tap(host, open(main, R.id.component_navigation_menu_action_item_home), "Plant");
        assertTrue(shows(main, "pump.pdf"));
    }

    @Test
    public void appThatIsNotInstalledSaysSo() {
        // No resolve entry is registered here, so the Dropbox row finds no app to handle the pick.
        Activity main = openConnect("connect-missing@example.com");
        tap(host, main, "Dropbox");
        assertEquals("Dropbox is not installed on this device.", ShadowToast.getTextOfLatestToast());
    }
}
