/*
 * Exercises the viewer's screenshot flow. screenshot() picks the menu item, checks that a
 * getScreenShot script was sent, feeds PNG back through the page's onScreenShotTaken callback and
 * returns the share dialog kept under TAG_DIALOG. share() taps the dialog's first target and
 * returns the stream URI of the ACTION_SEND intent it starts. The second test sends the image
 * through MarkupActivity first and expects the dialog to switch to the saved markup file.
 */
package viewertest;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evrinex.a360.ui.activities.markup.MarkupActivity;
import com.evrinex.a360.ui.activities.viewer.ViewerActivity;
import com.evrinex.bim360team.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

import host.Host;
import host.HostAccountManager;
import viewer.screenshot.share.ScreenshotShareDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The viewer's screenshot, shared to another app as it is or after the user marks it up (the image markup screen). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostAccountManager.class)
public class ScreenshotTest {
    /**
     * Image payload handed to the page callbacks here and in ViewerPanelsTest's measure share; the
     * tests check only that a file exists at the dialog's path afterwards.
     */
    static final String PNG = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";

    /** The user takes a screenshot from the viewer's menu; the page sends it and the share dialog opens on it. */
    static ScreenshotShareDialog screenshot(Viewing v, ViewerActivity viewer) {
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.viewer_menu_screenshot));
        v.host.settle();
        assertTrue(MarkupTest.lastScript(viewer), MarkupTest.lastScript(viewer).contains("getScreenShot"));
        Viewing.page(viewer).onScreenShotTaken(PNG);
        v.host.settle();
        return (ScreenshotShareDialog) viewer.getSupportFragmentManager().findFragmentByTag(ViewerActivity.TAG_DIALOG);
    }

    /** Taps the dialog's first share target (the app's own upload screen takes images); returns the image the app it started was handed. */
    static Uri share(Viewing v, ScreenshotShareDialog dialog) {
        // Position 0 is clicked with no row view; the intent must name the package of adapter item
        // 0, so the target is the one the list holds first.
        dialog.listView.performItemClick(null, 0, 0);
        v.host.settle();
        Intent send = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(dialog.adapter.items.get(0).activityInfo.packageName, send.getPackage());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void screenshotFromTheMenuIsSharedToTheChosenApp() {
        Viewing v = new Viewing(new Host(OpenFileTest.QUIET), "shot12@example.com");
        ScreenshotShareDialog dialog = screenshot(v, v.ready("Tower.rvt"));
        assertTrue(new File(dialog.filePath).exists());
        assertTrue(dialog.adapter.getCount() > 0);
        // The stream URI's last segment must be the saved file's name, which ties the shared image
        // to dialog.filePath.
        assertEquals(new File(dialog.filePath).getName(), share(v, dialog).getLastPathSegment());
    }

    @Test
    public void markedUpScreenshotIsSharedInsteadOfTheOriginal() throws InterruptedException {
        Viewing v = new Viewing(new Host(OpenFileTest.QUIET), "shot13markup@example.com");
        ScreenshotShareDialog dialog = screenshot(v, v.ready("Bridge.rvt"));
        String original = dialog.filePath;
        dialog.getView().findViewById(R.id.fragment_viewer_screenshot_markup).performClick();
        MarkupActivity markup = (MarkupActivity) v.host.follow();
        // The markup screen must be started on the screenshot file itself, not on a copy at
        // another path.
        assertEquals(original, markup.getIntent().getStringExtra("ARGS_EXISTING_FILE_URL"));

        View canvas = markup.findViewById(R.id.markup_image);
        long t = SystemClock.uptimeMillis();
        // Down at (10,10), a move to (40,40) 10 ms later and up at 20 ms make one stroke on the
        // canvas, so there is markup to post.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 40, 40, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 40, 40, 0));
        // Sleeps to just past the next whole second: at 1,300 ms the sleep is 1001 - 300 = 701 ms,
        // landing at 2,001 ms, so the posted file cannot share the original's second.
        Thread.sleep(1001 - System.currentTimeMillis() % 1000); // saved images are named by the second: the user draws a while
        markup.findViewById(R.id.markup_post).performClick();
        v.host.settle();
        assertTrue(markup.isFinishing());
        // The dialog is checked only after the host returns the finished activity's results; by
        // then it must point at a new file that exists and is the one share() sends.
        v.host.returnResults();

        assertNotEquals(original, dialog.filePath);
        assertTrue(new File(dialog.filePath).exists());
        assertEquals(new File(dialog.filePath).getName(), share(v, dialog).getLastPathSegment());
    }
}
