/*
 * Tests open a file in the viewer through Viewing, then drive the comments panel, the new-comment
 * dialog, a row's menu and the long-press menu, and compare what the app shows with what the
 * server returns from /api/v1/files/<id>/comments. Fragments are looked up by the viewer's tags:
 * TAG_PANEL for the list, TAG_DIALOG for a new comment and TAG_TOOL for the image viewer. Comments
 * that a test needs to already exist are posted straight to the server through v.api before the
 * panel opens, so the panel's first load includes them. Each UI action is followed by host.settle,
 * and list rows are built on demand through the adapter instead of being read from laid-out
 * children.
 */
package viewertest;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrinex.a360.ui.activities.viewer.ViewerActivity;
import com.evrinex.bim360team.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import app.viewer.comments.CommentsFragment;
import app.viewer.comments.ImageViewerFragment;
import app.viewer.comments.NewCommentFragment;
import host.Host;
import host.HostAccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The viewer's comments: list, post (an empty one is refused), delete after confirmation. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostAccountManager.class)
public class CommentsTest {

    /**
     * Clicks the docked bar's comments button; if the fragment under TAG_PANEL is not a
     * CommentsFragment, the assertion fails and shows it as a string.
     */
    static CommentsFragment openComments(Viewing v, ViewerActivity viewer) {
        viewer.findViewById(R.id.viewer_docked_bar_comments).performClick();
        v.host.settle();
        Fragment panel = viewer.getSupportFragmentManager().findFragmentByTag(ViewerActivity.TAG_PANEL);
        assertTrue(String.valueOf(panel), panel instanceof CommentsFragment);
        return (CommentsFragment) panel;
    }

    /**
     * The add button opens the new-comment fragment under TAG_DIALOG; the cast fails if something
     * else holds that tag and gives null if nothing does.
     */
    static NewCommentFragment newComment(Viewing v, ViewerActivity viewer, CommentsFragment panel) {
        panel.getView().findViewById(R.id.viewer_comments_add_comment_button).performClick();
        v.host.settle();
        return (NewCommentFragment) viewer.getSupportFragmentManager().findFragmentByTag(ViewerActivity.TAG_DIALOG);
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> serverComments(Viewing v) {
        // Reads the file's comments back from the server and casts the comments entry, unchecked,
        // to one map per comment in the server's order.
        return (List<Map<String, Object>>) Viewing.read(v.api("GET", "/api/v1/files/" + v.fileId + "/comments", null)).get("comments");
    }

    @Test
    public void commentPostedInTheViewerReachesTheServerAndTheList() {
        Viewing v = new Viewing(new Host(OpenFileTest.QUIET), "comments14@example.com");
        ViewerActivity viewer = v.ready("Tower.rvt");
        CommentsFragment panel = openComments(v, viewer);
        NewCommentFragment dialog = newComment(v, viewer, panel);
        ((EditText) dialog.getView().findViewById(R.id.fragment_dialog_viewer_comment_input)).setText("Check this beam");
        dialog.getView().findViewById(R.id.fragment_dialog_viewer_comment_post).performClick();
        v.host.settle();
        // The post is checked in three places: the server's first comment, the posted toast and a
        // bound row of the panel's list.
        assertEquals("Check this beam", serverComments(v).get(0).get("message"));
        assertEquals(viewer.getString(R.string.viewer_comment_posted), ShadowToast.getTextOfLatestToast());
        RecyclerView list = panel.getView().findViewById(R.id.viewer_comments_recycler);
        assertTrue(shows(list, "Check this beam"));
    }

    @Test
    public void emptyOrBlankCommentCannotBePosted() {
        Viewing v = new Viewing(new Host(OpenFileTest.QUIET), "comments14empty@example.com");
        ViewerActivity viewer = v.ready("Empty.rvt");
        NewCommentFragment dialog = newComment(v, viewer, openComments(v, viewer));
        TextView post = dialog.getView().findViewById(R.id.fragment_dialog_viewer_comment_post);
        EditText input = dialog.getView().findViewById(R.id.fragment_dialog_viewer_comment_input);
        // The post button must be disabled for empty input, stay disabled for whitespace only and
        // enable for real text; these checks run without settle, right after each setText.
        assertFalse(post.isEnabled());
        input.setText("   ");
        assertFalse(post.isEnabled());
        input.setText("ok");
        assertTrue(post.isEnabled());
    }

    /** Whether a row of the list shows a text: each row is bound as the list binds it. */
    @SuppressWarnings("unchecked")
    static boolean shows(RecyclerView list, String text) {
        return row(list, text) != null;
    }

    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, String text) {
        // For each position, creates a fresh view holder of that position's type, binds it and
        // searches its views, returning the first matching itemView or null. Because holders are
        // built off-screen, this works even when the RecyclerView has laid out no children.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            if (contains(row.itemView, text))
                return row.itemView;
        }
        return null;
    }

    /**
     * Unlike OfflineFilesTest.shows, visibility is not checked here; only an exact match on a
     * TextView's whole text counts.
     */
    static boolean contains(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (contains(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    /** Taps the comment's menu, its Delete item, then the confirmation's button. */
    static void deleteFromMenu(Viewing v, RecyclerView list, int button) {
        // The row is found by the fixed text "Outdated note", so this helper works only for the
        // comment that commentIsDeletedOnlyAfterTheUserConfirms posts.
        row(list, "Outdated note").findViewById(R.id.item_menu_button).performClick();
        v.host.settle();
        // The popup's list is first looked up by android.R.id.list; if the content has no view
        // with that id, Host.find searches it for a ListView.
        ListView items = (ListView) shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(android.R.id.list);
        if (items == null)
            items = Host.find(shadowOf(Host.app()).getLatestPopupWindow().getContentView(), ListView.class);
        // Clicks position 0, the Delete entry, passing a view built from the adapter because the
        // popup's rows may not be laid out.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        v.host.settle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog must show the delete message before the chosen button is pressed.
        assertEquals(Host.app().getString(R.string.comments_delete_comment_message),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(button).performClick();
        v.host.settle();
    }

    @Test
    public void commentIsDeletedOnlyAfterTheUserConfirms() {
        Viewing v = new Viewing(new Host(OpenFileTest.QUIET), "comments14delete@example.com");
        ViewerActivity viewer = v.ready("Old.rvt");
        v.api("POST", "/api/v1/files/" + v.fileId + "/comments", "{\"message\":\"Outdated note\"}");
        CommentsFragment panel = openComments(v, viewer);
        RecyclerView list = panel.getView().findViewById(R.id.viewer_comments_recycler);
        assertTrue(shows(list, "Outdated note"));

        // Pressing the negative button first must leave the comment on the server; pressing the
        // positive button afterwards removes it, so only confirming deletes.
        deleteFromMenu(v, list, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, serverComments(v).size());
        deleteFromMenu(v, list, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, serverComments(v).size());
    }

    /** A reply to a comment shows under it in the list (the service's config turns replies on). */
    @Test
    public void replyShowsUnderItsCommentInTheList() {
        Viewing v = new Viewing(new Host(OpenFileTest.QUIET), "comments14reply@example.com");
        ViewerActivity viewer = v.ready("Barn.rvt");
        // The comment and its reply exist on the server before the panel opens, so the list's
        // first load includes the reply.
        postWithReply(v, "Roof leaks", "Fixed it");
        RecyclerView list = openComments(v, viewer).getView().findViewById(R.id.viewer_comments_recycler);
        assertTrue(shows(list, "Fixed it"));
    }

    /** Tapping a comment's replies shows that comment alone with its replies; going back shows the whole list again. */
    @Test
    public void commentOpenedFromItsRepliesShowsAloneAndBackShowsTheWholeList() {
        Viewing v = new Viewing(new Host(OpenFileTest.QUIET), "comments14expand@example.com");
        ViewerActivity viewer = v.ready("Shed.rvt");
        postWithReply(v, "Door sticks", "Planed it");
        v.api("POST", "/api/v1/files/" + v.fileId + "/comments", "{\"message\":\"Paint peels\"}");
        CommentsFragment panel = openComments(v, viewer);
        RecyclerView list = panel.getView().findViewById(R.id.viewer_comments_recycler);
        // The row count of the full list is kept so it can be compared after going back.
        int rows = list.getAdapter().getItemCount();

        // Tapping the replies counter of the "Door sticks" row enters single-comment mode, where
        // its reply is listed and the other comment is not.
        row(list, "Door sticks").findViewById(R.id.viewer_comment_replies_counter_container).performClick();
        v.host.settle();
        assertTrue(panel.singleCommentMode);
        assertTrue(shows(list, "Planed it"));
        assertFalse(shows(list, "Paint peels"));

        // handleBack leaves single-comment mode, and the list returns to the same number of rows
        // as before.
        panel.handleBack();
        v.host.settle();
        assertFalse(panel.singleCommentMode);
        assertEquals(rows, list.getAdapter().getItemCount());
        assertTrue(shows(list, "Paint peels"));
    }

    /** Posts a comment on the open file through the service, then a reply to it. */
    @SuppressWarnings("unchecked")
    static void postWithReply(Viewing v, String message, String reply) {
        // The reply goes to /api/v1/comments/<id>/replies, using the id taken from the
        // comment_info that the create call returns.
        Map<String, Object> comment = (Map<String, Object>) Viewing.read(v.api("POST", "/api/v1/files/" + v.fileId + "/comments", "{\"message\":\"" + message + "\"}")).get("comment_info");
        v.api("POST", "/api/v1/comments/" + comment.get("id") + "/replies", "{\"message\":\"" + reply + "\"}");
    }

    /** A comment added from the long-press menu carries the part and the point touched; its pin is placed there in the model. */
    @Test
    public void commentFromTheLongPressMenuIsPinnedAtItsPartAndPoint() {
        Viewing v = new Viewing(new Host(OpenFileTest.QUIET), "comments14pin@example.com");
        ViewerActivity viewer = v.ready("Silo.rvt");
        // Calls the page's context-menu callback as the page would; the values 2 and {1, 2, 3}
        // passed here are the ones the assertions below expect back.
        Viewing.page(viewer).onTriggerContextMenu(100, 80, 2, new float[]{1, 2, 3}, new float[]{0, 0, 1}, "{}");
        v.host.settle();
        // Picks the add-comment item from the long-press menu by its icon.
        ViewerToolsTest.menuItem(viewer, R.drawable.ic_viewer_add_comments).performClick();
        v.host.settle();
        NewCommentFragment dialog = (NewCommentFragment) viewer.getSupportFragmentManager().findFragmentByTag(ViewerActivity.TAG_DIALOG);
        ((EditText) dialog.getView().findViewById(R.id.fragment_dialog_viewer_comment_input)).setText("Crack here");
        dialog.getView().findViewById(R.id.fragment_dialog_viewer_comment_post).performClick();
        v.host.settle();
        // The server must store the point under point_info, and the last script run in the WebView
        // must place a pin with part 2 at that same point.
        assertEquals("[{id=[1.0, 2.0, 3.0]}]", String.valueOf(serverComments(v).get(0).get("point_info")));
        assertEquals("StandInViewer.addMarkupPin(1, [2], [1.0, 2.0, 3.0])", MarkupTest.lastScript(viewer));
    }

    /** A comment that carries only an image opens it over the viewer under the image's toolbar; back returns to the model. */
    @Test
    public void imageOfAnImageOnlyCommentOpensOverTheViewerAndBackReturns() {
        Viewing v = new Viewing(new Host(OpenFileTest.QUIET), "comments14image@example.com");
        ViewerActivity viewer = v.ready("Hall.rvt");
        // The attachment URL is the thumbnail the server serves for this file on Host.PORT.
        String image = "http://localhost:" + Host.PORT + "/thumbnails/" + v.fileId + ".png";
        // The comment carries no message, only the current sheet's guid and one image attachment.
        v.api("POST", "/api/v1/files/" + v.fileId + "/comments", "{\"sheet_guid\":\"" + viewer.currentSheet.sheetGuid
                + "\",\"attachments\":[{\"id\":\"a1\",\"url\":\"" + image + "\",\"mime_type\":\"image/png\"}]}");
        RecyclerView list = openComments(v, viewer).getView().findViewById(R.id.viewer_comments_recycler);
        // The row is built and bound by position, as row does it, because a comment without text
        // cannot be found by matching text.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(1));
        list.getAdapter().bindViewHolder(row, 1); // the comment, below the list's header
        row.itemView.findViewById(R.id.viewer_comment_card).performClick();
        v.host.settle();
        // Clicking the card must open an ImageViewerFragment under TAG_TOOL that holds the
        // attachment's URL.
        ImageViewerFragment shown = (ImageViewerFragment) viewer.getSupportFragmentManager().findFragmentByTag(ViewerActivity.TAG_TOOL);
        assertEquals(image, shown.imageUrl);

        // Back must remove the tool fragment and return the action bar title to the file's name.
        viewer.onBackPressed();
        v.host.settle();
        assertNull(viewer.getSupportFragmentManager().findFragmentByTag(ViewerActivity.TAG_TOOL));
        assertEquals("Hall.rvt", viewer.getSupportActionBar().getTitle());
    }
}
