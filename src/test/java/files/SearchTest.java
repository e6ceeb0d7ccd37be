/*
 * Robolectric tests of searching the hub's files and folders. Each test signs in through Screen,
 * creates content, opens the search activity from the toolbar, and checks which names the results
 * show. search types and submits a query and points Screen.main at the search activity, so later
 * finds and taps look at its window.
 */
package files;

import android.app.Activity;

import com.evrinex.a360.ui.activities.main.SearchStorageActivity;
import com.evrinex.bim360team.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import host.HostAccountManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search the hub's files and folders. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostAccountManager.class)
public class SearchTest {

    static SearchStorageActivity search(Screen s, String query) {
        s.tap("Search");
        // Search is a separate activity; next follows to it, and the assert message prints
        // whatever screen came instead.
        Activity next = s.next();
        assertTrue(String.valueOf(next), next instanceof SearchStorageActivity);
        SearchStorageActivity search = (SearchStorageActivity) next;
        // Passing true submits the query, as pressing search on the keyboard would.
        search.searchView.setQuery(query, true);
        s.host.settle();
        // From here on, shows and tap look at the search screen.
        s.main = search;
        return search;
    }

    /** Search from the toolbar finds the uploaded file and the folder by part of their names. */
    @Test
    public void searchFindsFilesAndFoldersByName() {
        Screen s = Screen.withProject("search", "Harbour");
        s.tap("Harbour");
        s.createFolder("Plan archive");
        s.back();
        s.upload(Screen.file("site plan.pdf", "%PDF-1.4 plan"));
        // "plan" matches both names regardless of case: "site plan.pdf" and "Plan archive".
        search(s, "plan");
        assertTrue(s.shows("site plan.pdf"));
        assertTrue(s.shows("Plan archive"));
    }

    /** Tapping a folder found opens that folder on the main page that is open beneath the search. */
    @Test
    public void folderResultOpensThatFolder() {
        Screen s = Screen.withProject("search.folder", "Harbour");
        s.tap("Harbour");
        s.createFolder("Mooring photos");
        search(s, "mooring");
        s.tap("Mooring photos");
        // The folder opens on the main page beneath the search, so main is switched to the
        // activity deliverToOpen returns before the title is read.
        s.main = s.host.deliverToOpen();
        assertEquals("Mooring photos", s.title());
    }

    /** A search with no match shows the code's no-results message. */
    @Test
    public void noMatchShowsNoResults() {
        Screen s = Screen.withProject("search.none", "Harbour");
        search(s, "zzz-nothing");
        // The project's own name must not appear for a query that does not match it.
        assertFalse(s.shows("Harbour"));
        assertTrue(s.shows(s.main.getString(R.string.nodata_mydata_no_search_results)));
    }

    /** Clearing the typed text before it is searched leaves no results for that text. */
    @Test
    public void clearingTheFieldDropsTheTypedSearch() {
        Screen s = Screen.withProject("search.cleared", "Harbour");
        s.tap("Harbour");
        s.createFolder("Mooring photos");
        s.tap("Search");
        SearchStorageActivity search = (SearchStorageActivity) s.next();
        // Passing false types the text without submitting it, and it is then cleared before any
        // search runs.
        search.searchView.setQuery("mooring", false);
        search.searchView.setQuery("", false);
        // Advancing the main looper one second runs delayed work the typing scheduled, so the
        // check sees its outcome and not a pending search.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        s.host.settle();
        s.main = search;
        assertFalse(s.shows("Mooring photos"));
    }
}
