package files;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.evrinex.a360.ui.activities.viewpager.HowToUploadActivity;
import com.evrinex.bim360team.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.res.SessionManager;
import host.Host;
import host.HostAccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Upload a file; the uploads list with retry and cancel; how to upload. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostAccountManager.class)
public class UploadTest {

    @After
    public void serverUp() {
        Host.call("PUT", "/stub/config/env", "{\"in_maintenance\":false,\"maintenance_message\":\"\"}");
    }

    /** The user in a project's folder picks a file: it is uploaded there and listed, and shows under Uploads. */
    @Test
    public void pickedFileIsUploadedIntoTheOpenFolder() {
        Screen s = Screen.withProject("upload", "Harbour");
        s.tap("Harbour");
        s.upload(Screen.file("site plan.pdf", "%PDF-1.4 plan"));
        s.pull(s.main.findViewById(R.id.fragment_storage_swipe_container));
        assertTrue(s.shows("site plan.pdf"));
        s.main.findViewById(R.id.component_navigation_menu_action_item_uploads).performClick();
        s.host.settle();
        assertEquals("Uploads", s.title());
        assertTrue(s.shows("site plan.pdf"));
        assertFalse(s.shows("Upload failed"));
    }

    /** A photo chosen from the gallery is uploaded into the open folder. */
    @Test
    public void chosenPhotoIsUploaded() {
        Screen s = Screen.withProject("upload.photo", "Harbour");
        s.tap("Harbour");
        s.choosePhoto(Screen.file("crack.jpg", "jpeg bytes"));
        s.pull(s.main.findViewById(R.id.fragment_storage_swipe_container));
        assertTrue(s.shows("crack.jpg"));
    }

    /** The screen turns while the storage permission is asked; the user allows it and the file (or photo) picker opens. */
    @Test
    public void pickerOpensWhenStorageIsAllowedAfterTheScreenTurns() {
        Screen s = Screen.withProject("upload.turn", "Harbour");
        s.tap("Harbour");
        for (int button : new int[]{R.id.new_content_item_upload_file, R.id.new_content_item_choose_existing}) {
            s.main.findViewById(button).performClick();
            s.host.settle();
            if (button == R.id.new_content_item_upload_file)
                s.allow(s.main); // the main page asks once; allowed, it asks no more
            Activity asking = s.next();
            Activity turned = s.host.recreate(asking);
            ShadowActivity.IntentForResult asked = shadowOf(asking).getNextStartedActivityForResult();
            String[] permissions = asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            turned.onRequestPermissionsResult(asked.requestCode, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
            assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(turned).getNextStartedActivityForResult().intent.getAction());
            turned.finish();
            s.host.settle();
        }
    }

    /** Storage not yet allowed: Connect's "This device" asks on the main page; allowed, the file picked is uploaded into the folder opened. */
    @Test
    public void fileFromConnectsThisDeviceIsUploadedOnceStorageIsAllowed() {
        Screen s = Screen.withProject("upload.connect", "Harbour");
        Activity main = s.main;
        main.findViewById(R.id.component_navigation_menu_action_item_connect).performClick();
        s.host.settle();
        s.tap("This device");
        s.allow(main);
        s.main = s.pickIn(s.next(), 22, Screen.file("site plan.pdf", "%PDF-1.4 plan"));
        s.tap("Harbour");
        s.main.findViewById(R.id.fragment_new_content_storage_select).performClick();
        s.host.settle();
        s.main = main;
        main.findViewById(R.id.component_navigation_menu_action_item_home).performClick();
        s.host.settle();
        s.tap("Harbour");
        assertTrue(s.shows("site plan.pdf"));
    }

    /** Another app shares a file (a content:// URI): on the upload-to screen, under the user's hub, the user picks the project and its folder; the file is uploaded there. */
    @Test
    public void fileSharedFromAnotherAppIsUploadedIntoTheChosenFolder() {
        Screen s = Screen.withProject("upload.shared", "Harbour");
        Activity main = s.main;
        s.tap("Harbour");
        s.createFolder("Drawings");
        s.share(Screen.file("site plan.pdf", "%PDF-1.4 plan"));
        assertTrue(s.shows(SessionManager.getInstance().getHub().name));
        s.tap("Harbour");
        s.tap("Drawings");
        s.tap("Upload");
        s.main = main;
        s.tap("Drawings");
        s.pull(s.main.findViewById(R.id.fragment_storage_swipe_container));
        assertTrue(s.shows("site plan.pdf"));
    }

    /** The server is down for the upload: the uploads list marks it failed; Retry uploads it once the server is back. */
    @Test
    public void failedUploadIsRetriedFromTheUploadsList() {
        Screen s = failedUpload("upload.retry");
        s.main.findViewById(R.id.component_storage_file_cell_retry).performClick();
        s.host.settle();
        assertTrue(s.shows("site plan.pdf"));
        assertFalse(s.shows("Upload failed"));
        s.main.findViewById(R.id.component_navigation_menu_action_item_home).performClick();
        s.host.settle();
        s.tap("Harbour");
        assertTrue(s.shows("site plan.pdf"));
    }

    /** Cancel asks first; Yes takes the failed upload off the list. */
    @Test
    public void failedUploadIsCancelledAfterConfirming() {
        Screen s = failedUpload("upload.cancel");
        s.main.findViewById(R.id.component_storage_file_cell_cancel).performClick();
        s.host.settle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(s.main.getString(R.string.uploads_cancel_upload_message),
                ((android.widget.TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.findViewById(android.R.id.button1).performClick();
        s.host.settle();
        assertFalse(s.shows("site plan.pdf"));
    }

    /** An empty folder's "How do I upload?" opens the upload tutorial. */
    @Test
    public void emptyFolderShowsHowToUpload() {
        Screen s = Screen.withProject("upload.howto", "Harbour");
        s.tap("Harbour");
        s.tap("How do I upload?");
        Activity next = s.next();
        assertTrue(String.valueOf(next), next instanceof HowToUploadActivity);
    }

    static Screen failedUpload(String who) {
        Screen s = Screen.withProject(who, "Harbour");
        s.tap("Harbour");
        Host.call("PUT", "/stub/config/env", "{\"in_maintenance\":true,\"maintenance_message\":\"\"}");
        try {
            s.upload(Screen.file("site plan.pdf", "%PDF-1.4 plan"));
        } finally {
            Host.call("PUT", "/stub/config/env", "{\"in_maintenance\":false,\"maintenance_message\":\"\"}");
        }
        Dialog down = ShadowDialog.getLatestDialog();
        if (down != null && down.isShowing())
            down.dismiss();
        s.main.findViewById(R.id.component_navigation_menu_action_item_uploads).performClick();
        s.host.settle();
        assertTrue(s.shows("Upload failed"));
        return s;
    }
}
