/*
 * Robolectric tests of the file listing, built on Screen, which signs a user in with a project and
 * drives the main screen. They tap into projects and folders, create folders, pull to refresh and
 * switch the listing style, checking titles and shown names after each step. The paging test also
 * lowers the server's page size and restores it afterwards.
 */
package files;

import android.widget.GridView;

import com.evrinex.bim360team.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.Host;
import host.HostAccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Browse the hub's projects, folders and files; pull to refresh; grid and list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostAccountManager.class)
public class BrowseTest {

    /** Pull to refresh brings a teammate's new project; the user opens it, then a folder in it, and comes back. */
    @Test
    public void userOpensAProjectThenAFolderAndComesBack() {
        Screen s = Screen.withProject("browse", "Harbour");
        assertEquals("Team Files", s.title());
        assertTrue(s.shows("Harbour"));
        s.tap("Harbour");
        assertEquals("Harbour", s.title());
        // createFolder leaves the new folder open, so back returns to the project before the
        // folder is tapped.
        s.createFolder("Drawings");
        s.back();
        s.tap("Drawings");
        assertEquals("Drawings", s.title());
        assertTrue(s.shows("This folder is empty"));
        s.back();
        assertEquals("Harbour", s.title());
        assertTrue(s.shows("Drawings"));
    }

    /** The server sends a folder's entries a page at a time: scrolling to the end of the listing loads the next page. */
    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        Screen s = Screen.withProject("browse.pages", "Harbour");
        s.tap("Harbour");
        for (String name : new String[]{"Alpha", "Bravo", "Charlie"}) {
            s.createFolder(name);
            // Each new folder opens when created; back returns to the project so the next folder
            // goes there too.
            s.back();
        }
        // Host.call is static, so this setting applies to the whole server; the finally block
        // resets it.
        Host.call("PUT", "/stub/settings", "{\"page_size\":2}");
        try {
            s.pull(s.main.findViewById(R.id.fragment_storage_swipe_container));
            // With a page size of 2 and three folders, only the first page of two shows after the
            // refresh.
            assertEquals(2, shown(s, "Alpha", "Bravo", "Charlie"));
            GridView grid = s.main.findViewById(R.id.fragment_storage_gridview_grid);
            // The app's scroll listener is private to AbsListView, so it is read by reflection and
            // called directly instead of scrolling the grid.
            java.lang.reflect.Field f = android.widget.AbsListView.class.getDeclaredField("mOnScrollListener");
            f.setAccessible(true);
            android.widget.AbsListView.OnScrollListener scroll = (android.widget.AbsListView.OnScrollListener) f.get(grid);
            int count = grid.getAdapter().getCount();
            // First visible 0, with count visible out of count total, puts the last item on
            // screen; for example with count 2, 0 + 2 reaches the total of 2.
            scroll.onScroll(grid, 0, count, count);
            // The end position is reported first and the idle state after it, in the order a
            // scroll that stops produces them.
            scroll.onScrollStateChanged(grid, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            s.host.settle();
            assertEquals(3, shown(s, "Alpha", "Bravo", "Charlie"));
        } finally {
            // Runs even when an assertion fails, so the page size of 2 does not carry over.
            Host.call("PUT", "/stub/settings", "{\"page_size\":50}");
        }
    }

    /**
     * Counts how many of the names are on screen; with Alpha and Bravo shown and Charlie not, it
     * returns 2.
     */
    static int shown(Screen s, String... names) {
        int n = 0;
        for (String name : names)
            if (s.shows(name))
                n++;
        return n;
    }

    /** A new user's hub has no projects: the data page says so. */
    @Test
    public void emptyHubShowsTheEmptyState() {
        Screen s = new Screen(Screen.QUIET);
        // nanoTime in the address gives each run a new account, whose hub starts with no projects.
        s.main = s.host.signIn("browse.empty." + System.nanoTime() + "@example.com");
        assertTrue(s.shows("This folder is empty"));
        // Passes when the grid is either missing or not shown.
        assertFalse(s.main.findViewById(R.id.fragment_storage_gridview_grid) != null
                && s.main.findViewById(R.id.fragment_storage_gridview_grid).isShown());
    }

    /** The menu switches the listing between grid (columns) and list (one column), and offers the other style. */
    @Test
    public void menuSwitchesBetweenGridAndList() {
        Screen s = Screen.withProject("browse.style", "Harbour");
        // If "Show as list" is offered, the listing is a grid now. Working from either starting
        // style keeps the test independent of the default.
        boolean grid = s.shows("Show as list");
        s.tap(grid ? "Show as list" : "Show as grid");
        // The list has one column and the grid two.
        assertEquals(grid ? 1 : 2, columns(s));
        assertTrue(s.shows(grid ? "Show as grid" : "Show as list"));
        s.tap(grid ? "Show as grid" : "Show as list");
        assertEquals(grid ? 2 : 1, columns(s));
        assertTrue(s.shows("Harbour"));
    }

    static int columns(Screen s) {
        return ((GridView) s.main.findViewById(R.id.fragment_storage_gridview_grid)).getNumColumns();
    }
}
