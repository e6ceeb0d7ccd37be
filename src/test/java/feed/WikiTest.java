/*
 * Robolectric tests of a project's wiki. openWikiFolder seeds the server through Screens.WebUser
 * with a project, one folder and the given pages. It then signs in and taps into the project's
 * wiki entry on the main screen. One test opens a page and checks the file it loads; the other
 * checks the empty message.
 */
package feed;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.evrinex.a360.ui.activities.wiki.WikiWebPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;

import app.core.common.utils.FileUtils;
import host.Host;
import host.HostAccountManager;

import static feed.Screens.shows;
import static feed.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A project's wiki pages, listed in its wiki folder and opened in the wiki page screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostAccountManager.class)
public class WikiTest {
    /**
     * Host's log output is discarded.
     */
    final Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));

    /** The user's project, with a folder in it (a project's wiki folder shows once it has entries), and its wiki pages. */
    Activity openWikiFolder(String email, String project, String... pages) {
        Screens.WebUser web = new Screens.WebUser(email);
        String id = web.project(project);
        // The project id doubles as the folder id here, so the folder goes into the project's
        // root.
        web.call("POST", "/api/v1/folders/" + id + "/folders", "{\"name\":\"Plans\"}");
        for (String page : pages)
            web.call("POST", "/api/v1/projects/" + id + "/wikis", "{\"title\":\"" + page + "\",\"content\":\"<p>Wear a helmet</p>\"}");
        Activity main = host.signIn(email);
        tap(host, main, project);
        // Both taps happen on the same main activity, which is returned for further taps.
        tap(host, main, "Wiki page");
        return main;
    }

    @Test
    public void userOpensAWikiPageOfAProject() {
        Activity main = openWikiFolder("wiki-open@example.com", "Tower", "Site rules");
        tap(host, main, "Site rules");
        WikiWebPageActivity page = (WikiWebPageActivity) host.follow();
        // Host.find locates the WebView among the page's views, and its shadow reports the last
        // URL it was given.
        String url = shadowOf(Host.find(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        assertEquals("Site rules", String.valueOf(page.getTitle()));
        // The page is fetched from the server into a file, wrapped in the app's header and footer, and shown.
        assertTrue(url, url.startsWith("file:") && url.endsWith(".html"));
        // Uri.parse(url).getPath() turns the file URL into a local path that can be read.
        assertTrue(FileUtils.readFile(Uri.parse(url).getPath()).contains("<p>Wear a helmet</p>"));
    }

    @Test
    public void projectWithoutWikiPagesSaysSo() {
        // No pages are passed, so the project holds only the folder.
        Activity main = openWikiFolder("wiki-empty@example.com", "Depot");
        assertTrue(shows(main, "This project has no wiki pages yet"));
    }
}
