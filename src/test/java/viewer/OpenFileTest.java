/*
 * Drives the viewer's open path through the test host. Each test builds a Viewing for a fresh
 * account, sets the translation delay with the static Viewing.translateIn, uploads a file, signs
 * in, then opens it and inspects the ViewerActivity. The first test follows a good open up to the
 * page's load callback. The other two open a FileEntity taken from the listing before the server's
 * copy changes, then press the error dialog's positive button and expect the activity to finish.
 */
package viewertest;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.evrinex.a360.ui.activities.viewer.ViewerActivity;
import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.FileEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.io.PrintStream;

import app.viewer.LmvDelegate;
import host.Host;
import host.HostAccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A user's model opens in the viewer, which loads the file's translated sheet from the server's manifest. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostAccountManager.class)
public class OpenFileTest {
    /**
     * Shared by the other viewer tests as the Host's print stream; it writes to
     * OutputStream.nullOutputStream(), so anything printed through it is dropped.
     */
    static final PrintStream QUIET = new PrintStream(OutputStream.nullOutputStream());

    @Test
    public void uploadedModelOpensInTheViewerAndShowsItsSheet() {
        Viewing v = new Viewing(new Host(QUIET), "open11@example.com");
        Viewing.translateIn(0);
        String id = v.upload("House.rvt", "model");
        v.signIn();
        ViewerActivity viewer = v.open(id);
        assertEquals("House.rvt", viewer.getTitle().toString());
        // The sheet id is built from the file id and version: for an id of abc the first sheet is
        // s-abc-v1.
        assertEquals("s-" + id + "-v1", viewer.currentSheet.id);
        String url = shadowOf(((LmvDelegate) viewer.viewerPresenter.activeDelegate).viewerFragment.mWebView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/viewer/index.html"));
        // viewerReady and the visible dock are checked only after the test calls pageLoaded
        // itself, once the WebView has been pointed at the bundled index.html.
        v.pageLoaded(viewer);
        assertTrue(viewer.viewerReady);
        assertEquals(View.VISIBLE, viewer.dockView.getVisibility());
    }

    @Test
    public void fileDeletedBeforeItOpensIsNotAvailableIsReportedAndOkClosesTheViewer() {
        Viewing v = new Viewing(new Host(QUIET), "open11gone@example.com");
        Viewing.translateIn(0);
        String id = v.upload("Gone.rvt", "model");
        v.signIn();
        // The entity is fetched while the file still exists; opening this listed copy after the
        // DELETE is what makes the viewer find it gone.
        FileEntity listed = v.listed(id);
        v.api("DELETE", "/api/v1/files/" + id, null);
        ViewerActivity viewer = v.open(listed);
        String message = viewer.messageText.getText().toString();
        assertTrue(message, message.startsWith(viewer.getString(R.string.fetching_file_is_not_available)));
        // The error is reported to the service with the file and the code the user sees.
        String reports = "";
        // Polls at most 50 times, settling the host before each read of the stub's records, and
        // stops as soon as the file id appears.
        for (int i = 0; i < 50 && !reports.contains(id); i++) { // the report is sent off the main thread
            v.host.settle();
            reports = Host.call("GET", "/stub/records", null);
        }
        // The code the user sees is the text between the last parentheses: a message ending in
        // (E12) gives E12. Without parentheses lastIndexOf gives -1 and substring throws.
        String code = message.substring(message.lastIndexOf('(') + 1, message.lastIndexOf(')'));
        assertTrue(reports, reports.contains("\"fileId\":\"" + id + "\"") && reports.contains("\"errorCode\":\"" + code + "\""));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        v.host.settle();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void newVersionStillTranslatingOffersToNotifyAndYesClosesTheViewer() {
        Viewing v = new Viewing(new Host(QUIET), "open11busy@example.com");
        Viewing.translateIn(0);
        String id = v.upload("Busy.rvt", "model");
        v.signIn();
        FileEntity listed = v.listed(id);
        // translateIn is static, so this value holds for every later upload until the finally puts
        // it back to 0; only the second upload, made after this call, is still translating when
        // the listed entity is opened.
        Viewing.translateIn(600_000);
        try {
            v.upload("Busy.rvt", "model, version 2");
            ViewerActivity viewer = v.open(listed);
            assertEquals(viewer.getString(R.string.file_error_being_translated), viewer.messageText.getText().toString());
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            v.host.settle();
            assertEquals(viewer.getString(R.string.file_error_translation_notification_requested), ShadowToast.getTextOfLatestToast());
            assertTrue(viewer.isFinishing());
        } finally {
            Viewing.translateIn(0);
        }
    }
}
