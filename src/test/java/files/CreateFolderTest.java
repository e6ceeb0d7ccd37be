/*
 * Robolectric tests of the new-folder dialog through Screen. A created folder opens and then lists
 * in its project, a blank name keeps Create disabled, and a taken name shows an error while the
 * dialog stays open.
 */
package files;

import android.app.Dialog;
import android.widget.Button;

import com.evrinex.bim360team.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import host.HostAccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Create a folder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostAccountManager.class)
public class CreateFolderTest {

    @Test
    public void newFolderOpensAndThenShowsInTheProjectsListing() {
        Screen s = Screen.withProject("mkdir", "Harbour");
        s.tap("Harbour");
        s.createFolder("Drawings");
        assertEquals("Drawings", s.title());
        assertTrue(s.shows("This folder is empty"));
        s.back();
        assertEquals("Harbour", s.title());
        assertTrue(s.shows("Drawings"));
    }

    @Test
    public void emptyOrBlankNameLeavesCreateDisabled() {
        Screen s = Screen.withProject("mkdir.empty", "Harbour");
        s.tap("Harbour");
        Dialog dialog = s.newFolder("");
        // button1 is the dialog's positive button. It is taken once and checked again after each
        // later name is typed.
        Button create = dialog.findViewById(android.R.id.button1);
        assertFalse(create.isEnabled());
        s.newFolder("   ");
        assertFalse(create.isEnabled());
        // Surrounding spaces are accepted as long as some other text remains.
        s.newFolder(" Plans ");
        assertTrue(create.isEnabled());
    }

    @Test
    public void nameTakenIsRefusedWithTheCodesMessageAndTheDialogStaysOpen() {
        Screen s = Screen.withProject("mkdir.twice", "Harbour");
        s.tap("Harbour");
        s.createFolder("Drawings");
        s.back();
        Dialog dialog = s.newFolder("Drawings");
        // Create is pressed directly because this name is already used in the project.
        dialog.findViewById(android.R.id.button1).performClick();
        s.host.settle();
        assertEquals(s.main.getString(R.string.new_content_folder_already_exists), ShadowToast.getTextOfLatestToast());
        // The dialog stays open so the name can be changed, and the unchanged title shows the
        // listing did not move.
        assertTrue(dialog.isShowing());
        assertEquals("Harbour", s.title());
    }
}
