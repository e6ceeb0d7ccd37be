/*
 * Robolectric tests for markup drawn over the model in the viewer and for the separate image
 * markup screen. Each viewer test builds a Viewing on a quiet Host, opens a model with ready, and
 * enters markup through startMarkup. It then plays the page's side by calling LmvJsCallbacks
 * methods directly. After each step it calls host.settle so posted work runs before the
 * assertions. Scripts sent to the page are read either as the last one the delegate's web view
 * evaluated (lastScript) or as the whole ordered list captured by recordScripts, while the last
 * test launches MarkupActivity on a PNG file and drives touches on its canvas.
 */
package viewertest;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.evrinex.a360.ui.activities.markup.DrawableImageView;
import com.evrinex.a360.ui.activities.markup.MarkupActivity;
import com.evrinex.a360.ui.activities.viewer.ViewerActivity;
import com.evrinex.bim360team.R;
import com.evrinex.lmv.bridge.model.JsCmd;
import com.evrinex.lmv.bridge.model.LmvJsCallbacks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.markup.ViewerMarkupFragment;
import app.viewer.LmvDelegate;
import host.Host;
import host.HostAccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Markup drawn over the model in the viewer, undone and redone, and saved with a comment. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostAccountManager.class)
public class MarkupTest {

    /**
     * Selects the markup menu item, settles, and requires the fragment under TAG_TOOL to be a
     * ViewerMarkupFragment. The assertion message is that fragment's string form, or "null", so a
     * failure shows what held the slot instead.
     */
    static ViewerMarkupFragment startMarkup(Viewing v, ViewerActivity viewer) {
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.viewer_menu_markup));
        v.host.settle();
        Fragment tool = viewer.getSupportFragmentManager().findFragmentByTag(ViewerActivity.TAG_TOOL);
        assertTrue(String.valueOf(tool), tool instanceof ViewerMarkupFragment);
        return (ViewerMarkupFragment) tool;
    }

    /**
     * Only the most recent script is visible here, so earlier commands sent in the same step are
     * lost; recordScripts covers that case. The cast requires the presenter's active delegate to
     * be an LmvDelegate.
     */
    static String lastScript(ViewerActivity viewer) {
        return shadowOf(((LmvDelegate) viewer.viewerPresenter.activeDelegate).viewerFragment.mWebView).getLastEvaluatedJavascript();
    }

    /** From now on, what the page is sent (the viewer's commands), in order. */
    static List<String> recordScripts(ViewerActivity viewer) {
        List<String> scripts = new ArrayList<>();
        // Points the static JsCmd.mWebView at an anonymous WebView whose evaluateJavascript only
        // appends to the list and never forwards the script. After this call, commands sent
        // through JsCmd land in the list in the order they were sent.
        JsCmd.mWebView = new WeakReference<WebView>(new WebView(viewer) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> callback) {
                // The callback is ignored, so a command that waits for a result from the page
                // never gets one.
                scripts.add(script);
            }
        });
        return scripts;
    }

    @Test
    public void arrowDrawnOverTheModelIsSavedAsACommentWithItsMarkup() {
        Viewing v = new Viewing(new Host(OpenFileTest.QUIET), "markup13@example.com");
        ViewerActivity viewer = v.ready("Deck.rvt");
        ViewerMarkupFragment markup = startMarkup(v, viewer);
        View undo = markup.getView().findViewById(R.id.markup_undo);
        View post = markup.getView().findViewById(R.id.markup_post);
        // Post starts disabled because nothing has been drawn yet.
        assertFalse(post.isEnabled());

        markup.getView().findViewById(R.id.markup_tools_arrow).performClick();
        v.host.settle();
        assertTrue(lastScript(viewer), lastScript(viewer).contains("ARROW"));
        LmvJsCallbacks page = Viewing.page(viewer);
        // The page reports its history as two strings; the first one turning "true" is what
        // enables undo and post, as the assertions below show.
        page.onMarkupHistoryChanged("true", "false"); // the user drew an arrow on the page
        v.host.settle();
        assertTrue(undo.isEnabled());
        assertTrue(post.isEnabled());

        post.performClick();
        v.host.settle();
        // Post does not upload by itself: it asks the page for the markup with saveMarkup, and the
        // comment is created only when the page answers.
        assertTrue(lastScript(viewer), lastScript(viewer).contains("saveMarkup"));
        // The page's answer is JSON with svg, cameraJson and a screenshot data URL, passed as one
        // string exactly as the page would send it.
        page.onMarkupCreated("{\"svg\":\"<svg xmlns='http://www.w3.org/2000/svg'><path d='M0 0L9 9'/></svg>\",\"cameraJson\":\"{}\","
                + "\"screenshot\":\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==\"}");
        v.host.settle();
        // Exactly one comment must reach the host's server, and it must carry a markup field.
        List<Map<String, Object>> comments = CommentsTest.serverComments(v);
        assertEquals(1, comments.size());
        assertNotNull(comments.get(0).get("markup"));
    }

    @Test
    public void closingDrawnMarkupAsksFirstAndKeepsItUntilTheUserDiscards() {
        Viewing v = new Viewing(new Host(OpenFileTest.QUIET), "markup13discard@example.com");
        ViewerActivity viewer = v.ready("Ramp.rvt");
        ViewerMarkupFragment markup = startMarkup(v, viewer);
        Viewing.page(viewer).onMarkupHistoryChanged("true", "false");
        v.host.settle();

        // Close is clicked while the history reports a drawing, so a confirmation dialog opens
        // instead of closing at once.
        markup.getView().findViewById(R.id.markup_close).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(viewer.getString(R.string.markup_discard_message), ((android.widget.TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // The positive button keeps the markup, and the tool fragment stays attached.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Keep editing
        v.host.settle();
        assertNotNull(viewer.getSupportFragmentManager().findFragmentByTag(ViewerActivity.TAG_TOOL));

        markup.getView().findViewById(R.id.markup_close).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // Discard
        v.host.settle();
        assertNull(viewer.getSupportFragmentManager().findFragmentByTag(ViewerActivity.TAG_TOOL));
    }

    /** The user starts a markup: the page is told to clear its undo history, not to redo. */
    @Test
    public void startingAMarkupClearsThePagesUndoHistory() {
        Viewing v = new Viewing(new Host(OpenFileTest.QUIET), "markup13clear@example.com");
        ViewerActivity viewer = v.ready("Deck.rvt");
        // Recording has to start before startMarkup so the commands sent while entering markup are
        // captured.
        List<String> scripts = recordScripts(viewer);
        startMarkup(v, viewer);
        assertTrue(scripts.toString(), scripts.contains("StandInViewer.clearUndo()"));
        assertFalse(scripts.toString(), scripts.contains("StandInViewer.redoAction()"));
    }

    /** The image markup screen (MarkupActivity, started with the image in ARGS_EXISTING_FILE_URL, as the screenshot dialog's Markup button does: ScreenshotTest). */
    @Test
    public void imageMarkupUndoesAndRedoesAStrokeAndAMissingImageClosesTheScreen() throws Exception {
        Host host = new Host(OpenFileTest.QUIET);
        // Writes a 200×100 ARGB_8888 bitmap to the app's cache dir as a PNG; PNG is lossless, so
        // the quality argument of 100 has no effect.
        File image = new File(Host.app().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MarkupActivity screen = host.launch(MarkupActivity.class,
                new Intent(Host.app(), MarkupActivity.class).putExtra("ARGS_EXISTING_FILE_URL", image.getPath()));
        DrawableImageView canvas = screen.findViewById(R.id.markup_image);
        // All three events share down time t, and their event times step by 10 ms, making one
        // stroke from (10, 10) to (40, 40).
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 40, 40, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 40, 40, 0));
        // One finished stroke is enough to make undo available.
        assertTrue(canvas.canUndo());
        screen.findViewById(R.id.markup_undo).performClick();
        // Undoing the only stroke empties the undo side and makes redo available.
        assertFalse(canvas.canUndo());
        assertTrue(canvas.canRedo());
        screen.findViewById(R.id.markup_redo).performClick();
        assertTrue(canvas.canUndo());

        // With no image extra, the screen finishes itself and shows the open-file error toast.
        MarkupActivity empty = host.launch(MarkupActivity.class, new Intent(Host.app(), MarkupActivity.class));
        assertTrue(empty.isFinishing());
        assertEquals(empty.getString(R.string.markup_open_file_error), ShadowToast.getTextOfLatestToast());
    }
}
