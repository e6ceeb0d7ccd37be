/*
 * Robolectric tests of the activity feed against the stub server. A Screens.WebUser creates
 * projects, posts, comments and invitations through web.call, and the same email then signs in to
 * the app through Host. Each test checks the feed, the post page or the comment editor, and for
 * comments also the server's own list. Maintenance mode is a server-wide stub setting, so
 * endMaintenance runs after every test.
 */
package feed;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.evrinex.a360.ui.activities.postpage.NewActivityCommentActivity;
import com.evrinex.a360.ui.activities.postpage.PostPageActivity;
import com.evrinex.bim360team.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;

import host.Host;
import host.HostAccountManager;

import static feed.Screens.shows;
import static feed.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The activity feed of the user's hub, a post's page and a comment on it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostAccountManager.class)
public class FeedTest {
    static final PrintStream QUIET = new PrintStream(OutputStream.nullOutputStream());
    final Host host = new Host(QUIET);
    /**
     * Set by openCommentEditor, so tests can check the post page after the editor has closed.
     */
    PostPageActivity post;

    @After
    public void endMaintenance() {
        // Resets the stub's maintenance flag and message, so a test that switched maintenance on
        // cannot affect the next one.
        Host.call("PUT", "/stub/config/env", "{\"in_maintenance\":false,\"maintenance_message\":\"\"}");
    }

    /** The user posts in a new project on the web, signs in to the app, opens the post from the feed and taps Comment. */
    EditText openCommentEditor(Screens.WebUser web, String subject) {
        // The subject is spliced into the JSON text unescaped, so it must not contain a quote or a
        // backslash; the project name uses it too, as "Bridge " plus the subject.
        String project = web.project("Bridge " + subject);
        web.call("POST", "/api/v1/projects/" + project + "/posts", "{\"subject\":\"" + subject + "\",\"content\":\"Meeting at nine\"}");
        Activity main = host.signIn(web.email);
        // Opens the feed and then the post by its subject; host.follow() returns the started post
        // page and, after Comment, the editor.
        tap(host, main, "Activity");
        tap(host, main, subject);
        post = (PostPageActivity) host.follow();
        tap(host, post, "Comment");
        NewActivityCommentActivity editor = (NewActivityCommentActivity) host.follow();
        return editor.findViewById(R.id.fragment_new_comment_content);
    }

    List<?> serverComments(Screens.WebUser web, String subject) {
        // Reads activity_info.entries from the hub's activities and returns the comments of the
        // first entry with this subject, so subjects must be unique within a hub; if nothing
        // matches, the test fails.
        for (Object a : (List<?>) ((Map<?, ?>) web.call("GET", "/api/v1/hubs/" + web.hubId + "/activities", null).get("activity_info")).get("entries"))
            if (subject.equals(((Map<?, ?>) a).get("subject")))
                return (List<?>) ((Map<?, ?>) a).get("comments");
        throw new AssertionError("no activity " + subject);
    }

    @Test
    public void userCommentsOnAPostFromTheFeed() {
        Screens.WebUser web = new Screens.WebUser("feed-comment@example.com");
        EditText comment = openCommentEditor(web, "Kickoff");
        comment.setText("I'll be there");
        tap(host, (Activity) comment.getContext(), "Post");

        assertTrue(((Activity) comment.getContext()).isFinishing());
        assertTrue(shows(post, "1 comment"));
        assertTrue(shows(post, "I'll be there"));
        // The expected name is the part of the email before @, with a capital first letter.
        assertEquals("Feed-comment", ((TextView) post.findViewById(R.id.subitem_list_activities_comment_username)).getText().toString());
        // The comment must also be stored on the server, as the post's first comment.
        assertEquals("I'll be there", ((Map<?, ?>) serverComments(web, "Kickoff").get(0)).get("content"));
    }

    @Test
    public void postIsOffForABlankOrOverlongComment() {
        EditText comment = openCommentEditor(new Screens.WebUser("feed-blank@example.com"), "Blank");
        android.view.View postButton = ((Activity) comment.getContext()).findViewById(R.id.fragment_new_comment_post);
        // Whitespace alone disables Post, and so do 12001 characters, while exactly 12000 enables
        // it again, which puts the limit at 12000.
        comment.setText("   ");
        assertFalse(postButton.isEnabled());
        comment.setText(new String(new char[12001]).replace('\0', 'a'));
        assertFalse(postButton.isEnabled());
        comment.setText(new String(new char[12000]).replace('\0', 'a'));
        assertTrue(postButton.isEnabled());
    }

    @Test
    public void commentTheServerRejectsIsNotKept() {
        Screens.WebUser web = new Screens.WebUser("feed-rejected@example.com");
        EditText comment = openCommentEditor(web, "Rejected");
        comment.setText("Lost words");
        // Maintenance is switched on only around the Post tap, so the server rejects that one
        // request.
        Host.call("PUT", "/stub/config/env", "{\"in_maintenance\":true,\"maintenance_message\":\"Back soon\"}");
        tap(host, (Activity) comment.getContext(), "Post");
        // Maintenance is turned off again before the checks, so serverComments can read the
        // server.
        endMaintenance();

        assertFalse(shows(post, "Lost words"));
        assertTrue(serverComments(web, "Rejected").isEmpty());
    }

    @Test
    public void projectsFeedShowsOnlyThatProjectsPosts() {
        Screens.WebUser web = new Screens.WebUser("feed-project@example.com");
        // Each of two projects gets one post; selecting Harbour before opening Activity must keep
        // the Airport post out of the feed.
        web.call("POST", "/api/v1/projects/" + web.project("Harbour") + "/posts", "{\"subject\":\"Harbour news\",\"content\":\"Tide at six\"}");
        web.call("POST", "/api/v1/projects/" + web.project("Airport") + "/posts", "{\"subject\":\"Airport news\",\"content\":\"Gate open\"}");
        Activity main = host.signIn(web.email);
        tap(host, main, "Harbour");
        tap(host, main, "Activity");
        assertTrue(shows(main, "Harbour news"));
        assertFalse(shows(main, "Airport news"));
    }

    @Test
    public void feedRowPreviewsThePostsComments() {
        Screens.WebUser web = new Screens.WebUser("feed-preview@example.com");
        Map<?, ?> post = (Map<?, ?>) web.call("POST", "/api/v1/projects/" + web.project("Depot") + "/posts", "{\"subject\":\"Depot news\",\"content\":\"Doors\"}").get("activity_info");
        web.call("POST", "/api/v1/activities/" + post.get("id") + "/comments", "{\"content\":\"Bring the keys\"}");
        Activity main = host.signIn(web.email);
        tap(host, main, "Activity");
        assertTrue(shows(main, "Bring the keys"));
    }

    @Test
    public void feedShowsAnInvitation() {
        Screens.WebUser web = new Screens.WebUser("feed-invite@example.com");
        web.call("POST", "/api/v1/projects/" + web.project("Pier") + "/invitations", "{\"invites\":[{\"id\":\"feed-guest@example.com\"}]}");
        Activity main = host.signIn(web.email);
        tap(host, main, "Activity");
        // The row names the inviter by the capitalised part of the email before @, followed by the
        // invitee's email.
        assertTrue(shows(main, "Feed-invite invited feed-guest@example.com"));
    }

    @Test
    public void newUsersFeedSaysThereIsNoActivityYet() {
        // A user whose email was never used on the web side sees the empty-feed text.
        Activity main = host.signIn("feed-empty@example.com");
        tap(host, main, "Activity");
        assertTrue(shows(main, "No activity yet"));
    }
}
