/*
 * Chooses how a file is opened and starts the matching screen, with the shared isOpening flag
 * guarding against repeated taps. openFile and openFileOnce set the flag before starting anything.
 * start clears it only when no activity can handle the intent, and openFileOnce also clears it
 * when nothing fits. Downloaded files go through openLocalCopy, which plays videos in the app's
 * player and hands everything else to a chooser through a FileProvider content URI. Public links
 * that carry a manifest go straight to the viewer.
 */
package app.fileactions;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.evrinex.a360.actions.DownloadFileActivity;
import com.evrinex.a360.contentproviders.FileProvider;
import com.evrinex.a360.ui.activities.main.ImageViewerActivity;
import com.evrinex.a360.ui.activities.main.VideoViewActivity;
import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.responses.OpenPublicLinkResponse;

import java.io.File;

import app.fileui.FileTypes;

/**
 * Opens a file the way its type needs: models in the viewer, images in the image viewer, other
 * files from their downloaded copy (downloading them first). isOpening keeps a double tap from
 * opening the same file twice; the screens clear it when they resume.
 */
public class FileOpener {

    /** The viewer screen, started by name. */
    public static final String VIEWER_ACTIVITY = "com.evrinex.a360.ui.activities.viewer.ViewerActivity";
    /** Extra of the viewer's intent: the FileEntity to show. */
    public static final String EXTRA_FILE_ENTITY = VIEWER_ACTIVITY + ".EXTRA_FILE_ENTITY";
    /** Extra of the viewer's intent: the OpenPublicLinkResponse of a file opened through a public link. */
    public static final String EXTRA_PUBLIC_LINK_RESPONSE = VIEWER_ACTIVITY + ".EXTRA_PUBLIC_LINK_RESPONSE";

    /**
     * Set when an open begins and cleared in this class only on failure; while it is true,
     * openFile and openFileOnce return at once.
     */
    public boolean isOpening;

    /**
     * Opens the file; ignored while an earlier open is still going on.
     */
    public void openFile(FileEntity file, Activity activity) {
        if (file == null || activity == null || isOpening) {
            return;
        }
        isOpening = true;
        // setLastAccessToNow runs for every accepted open before the type is checked, including
        // opens whose start later fails.
        file.setLastAccessToNow(activity.getContentResolver());
        // The order matters: model files always go to the viewer even when a local copy exists,
        // and images use the image viewer before a local copy is considered.
        if (file.isModelFile()) {
            start(activity, createViewerIntent(activity, file, null));
        } else if (FileTypes.isImage(file)) {
            Intent intent = new Intent(activity, ImageViewerActivity.class);
            intent.putExtra(ImageViewerActivity.IMAGE_DATA_EXTRA_KEY, file);
            start(activity, intent);
        } else if (hasLocalCopy(file)) {
            openLocalCopy(file, activity);
        } else {
            start(activity, DownloadFileActivity.createIntent(activity, file));
        }
    }

    /**
     * Opens a file whose download (or translation) has just finished; called once per download.
     */
    public void openFileOnce(FileEntity file, Activity activity) {
        if (file == null || activity == null || isOpening) {
            return;
        }
        isOpening = true;
        // Unlike openFile, this prefers a local copy over the image viewer, and it does not call
        // setLastAccessToNow.
        if (file.isModelFile()) {
            start(activity, createViewerIntent(activity, file, null));
        } else if (hasLocalCopy(file)) {
            openLocalCopy(file, activity);
        } else if (FileTypes.isImage(file)) {
            Intent intent = new Intent(activity, ImageViewerActivity.class);
            intent.putExtra(ImageViewerActivity.IMAGE_DATA_EXTRA_KEY, file);
            start(activity, intent);
        } else {
            // Cleared before the toast because no screen starts, so a later tap can try again.
            isOpening = false;
            Toast.makeText(activity, R.string.file_error_unknown, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the file a public link leads to: in the viewer when the link carries a manifest,
     * otherwise like any other file.
     */
    public void openPublicLink(OpenPublicLinkResponse response, Activity activity) {
        if (response == null || response.fileInfo == null || activity == null) {
            return;
        }
        // Only a manifest routes directly to the viewer, with the response attached; without one,
        // openFile applies its usual type checks.
        if (response.manifest != null) {
            isOpening = true;
            start(activity, createViewerIntent(activity, response.fileInfo, response));
        } else {
            openFile(response.fileInfo, activity);
        }
    }

    public static Intent createViewerIntent(Activity activity, FileEntity file, OpenPublicLinkResponse publicLink) {
        Intent intent = new Intent();
        // The viewer is set by class name, so a wrong VIEWER_ACTIVITY string fails only when
        // started, with ActivityNotFoundException, which start catches.
        intent.setClassName(activity, VIEWER_ACTIVITY);
        intent.putExtra(EXTRA_FILE_ENTITY, file);
        if (publicLink != null) {
            intent.putExtra(EXTRA_PUBLIC_LINK_RESPONSE, publicLink);
        }
        return intent;
    }

    public static boolean hasLocalCopy(FileEntity file) {
        return localCopy(file) != null;
    }

    /** The file's downloaded copy: a download's (localDownloadPath) or the viewing download's (localLocation); null when none is on disk. */
    public static String localCopy(FileEntity file) {
        // localDownloadPath is checked first, so it wins when both files exist; an empty path or a
        // missing file is skipped. Example: an empty localDownloadPath and an existing
        // localLocation return localLocation.
        for (String path : new String[]{file.localDownloadPath, file.localLocation})
            if (!TextUtils.isEmpty(path) && new File(path).exists())
                return path;
        return null;
    }

    /**
     * Hands the downloaded copy to an app that can show it.
     */
    public final void openLocalCopy(FileEntity file, Activity activity) {
        // Videos play in the app's own player.
        if (FileTypes.isInExtensionMap(FileTypes.getExtension(file.name, file.mimeTypeRaw), FileTypes.videoExtensions)) {
            Intent video = new Intent(activity, VideoViewActivity.class);
            video.putExtra("video_path", localCopy(file));
            video.putExtra("video_name", file.name);
            start(activity, video);
            return;
        }
        // FileProvider turns the path into a content URI, and the read-grant flag lets the chosen
        // app open it; the chooser is titled with the file name.
        Uri uri = FileProvider.getUriForFile(activity, new File(localCopy(file)));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, FileTypes.guessMimeType(file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(activity, Intent.createChooser(intent, file.name));
    }

    public final void start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A failed start resets the guard so the user can retry, and a toast says that no app
            // can open the file.
            isOpening = false;
            Toast.makeText(activity, R.string.create_content_no_file_application_found, Toast.LENGTH_LONG).show();
        }
    }
}
