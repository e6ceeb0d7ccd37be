/*
 * Robolectric tests of the Recent page. Each test signs a fresh user into a project through Screen
 * and drives the UI by tapping views. It then checks which file names the Recent list shows.
 * openRecent is the shared step: it switches the navigation menu to Recent and confirms the
 * toolbar title before any assertion reads the list.
 */
package files;

import com.evrinex.bim360team.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.HostAccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Recent files. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostAccountManager.class)
public class RecentTest {

    static void openRecent(Screen s) {
        s.main.findViewById(R.id.component_navigation_menu_action_item_recent).performClick();
        // The host settles after the click so the page switch is complete before the toolbar title
        // is compared.
        s.host.settle();
        assertEquals("Recent", s.title());
    }

    /** A file the user opened shows under Recent; one never opened does not. */
    @Test
    public void openedFileShowsInRecent() {
        Screen s = Screen.withProject("recent", "Harbour");
        s.tap("Harbour");
        s.upload(Screen.file("site plan.pdf", "%PDF-1.4 plan"));
        s.upload(Screen.file("notes.txt", "notes"));
        // The storage list is refreshed after both uploads so their names are on screen; otherwise
        // the tap below would throw an AssertionError for missing text.
        s.pull(s.main.findViewById(R.id.fragment_storage_swipe_container));
        s.tap("site plan.pdf");
        // Going Home first makes the Recent page open anew from the menu after the file was
        // viewed.
        s.main.findViewById(R.id.component_navigation_menu_action_item_home).performClick();
        s.host.settle();
        openRecent(s);
        assertTrue(s.shows("site plan.pdf"));
        // notes.txt was uploaded but never tapped, so its absence shows that only opening a file,
        // not uploading it, puts it under Recent.
        assertFalse(s.shows("notes.txt"));
    }

    /** Nothing opened yet: Recent shows the code's empty message. */
    @Test
    public void nothingOpenedShowsNoRecentFiles() {
        // A new user who has opened nothing, so the Recent list has no entries.
        Screen s = Screen.withProject("recent.none", "Harbour");
        openRecent(s);
        assertTrue(s.shows(s.main.getString(R.string.nodata_recent_grid_empty)));
    }
}
