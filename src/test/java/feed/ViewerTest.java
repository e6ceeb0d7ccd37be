/*
 * Robolectric tests that open a project file in the app after another client has uploaded it.
 * tapFile builds the account, project and file through Screens.WebUser, signs in, and taps down to
 * the file. It returns the screen started by that tap once downloads are complete. Each test then
 * waits, with bounded settle loops, for the viewer to show the image, to close on a broken one, or
 * to hand a video to the player.
 */
package feed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.evrinex.a360.ui.activities.main.ImageViewerActivity;
import com.evrinex.a360.ui.activities.main.VideoViewActivity;
import com.evrinex.bim360team.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import host.Host;
import host.HostAccountManager;

import static feed.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An image or a video file of a project, opened from the project's files. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostAccountManager.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // images are decoded for real, so a broken one fails as on a device
public class ViewerTest {
    /**
     * Host's log output goes to a stream that discards it.
     */
    final Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));

    @Before
    public void mountStorage() {
        // A device with its shared storage mounted, where the app downloads the files it opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The user uploads a file to a new project on the web, signs in to the app, opens the project and taps the file. */
    Activity tapFile(String email, String project, String name, byte[] bytes) {
        Screens.WebUser web = new Screens.WebUser(email);
        web.upload(web.project(project), name, bytes);
        Activity main = host.signIn(email);
        tap(host, main, project);
        tap(host, main, name);
        // follow is called before completeDownloads, so the returned activity is the one started
        // by the file tap, whatever it goes on to do once the file has arrived.
        Activity next = host.follow();
        host.completeDownloads();
        return next;
    }

    static byte[] png() {
        // An 8 by 8 ARGB_8888 bitmap compressed as PNG gives real image bytes; PNG is lossless, so
        // the quality of 100 is ignored.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void userOpensAnImageOfAProject() {
        Activity viewer = tapFile("viewer-image@example.com", "Gallery", "photo.png", png());
        assertTrue(String.valueOf(viewer), viewer instanceof ImageViewerActivity);
        View progress = viewer.findViewById(R.id.image_viewer_progressbar);
        // Settles at most 50 times and stops early once the progress bar leaves or the viewer
        // closes, so a load that never ends fails the asserts below instead of hanging.
        for (int i = 0; i < 50 && progress.getVisibility() == View.VISIBLE && !viewer.isFinishing(); i++)
            host.settle();
        assertEquals("photo.png", String.valueOf(((ImageViewerActivity) viewer).getSupportActionBar().getTitle()));
        // A viewer that closed itself would mean the image failed, so this is checked before the
        // progress bar.
        assertFalse(viewer.isFinishing());
        // The downloaded image is shown: the progress bar goes when the image has loaded.
        assertEquals(View.GONE, progress.getVisibility());
        assertNotNull(((ImageView) viewer.findViewById(R.id.image_viewer_image)).getDrawable());
    }

    @Test
    public void imageThatCannotBeDecodedClosesWithAMessage() {
        // Plain text under a .png name makes decoding fail, because this class decodes images for
        // real.
        Activity viewer = tapFile("viewer-broken@example.com", "Scraps", "broken.png", "not an image".getBytes());
        // Waits at most 50 settle rounds for the viewer to finish itself.
        for (int i = 0; i < 50 && !viewer.isFinishing(); i++)
            host.settle();
        assertTrue(viewer.isFinishing());
        assertEquals("The image could not be loaded.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userPlaysAVideoOfAProject() throws Exception {
        // The file is downloaded first (DownloadFileActivity), then played from its downloaded copy.
        tapFile("viewer-video@example.com", "Films", "clip.mp4", "a video's bytes".getBytes());
        // The follow inside tapFile returned the download screen; this second follow returns the
        // player it starts once the download is complete.
        VideoViewActivity player = (VideoViewActivity) host.follow();
        assertEquals("clip.mp4", String.valueOf(player.getSupportActionBar().getTitle()));
        org.robolectric.shadows.ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
        // Only the URI's path is used, read below as a file on the device.
        Uri playing = Uri.parse(video.getVideoURIString());
        // START shows the player was told to play, not only given the URI.
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals("a video's bytes", new String(java.nio.file.Files.readAllBytes(new java.io.File(playing.getPath()).toPath())));
    }
}
