/*
 * Walks a user's model from upload to a loaded viewer: ready() makes translation instant, uploads,
 * signs in, opens the model and reports the page loaded, keeping the upload's id in fileId.
 * Opening sends the project's folder fetch to the app, reads the file's row from the app's
 * database, hands it to the app's FileOpener and takes the activity that host.follow() yields.
 * pageLoaded() calls the bridge that page() reaches inside the viewer, as the web page would.
 */
package viewertest;

import com.evrinex.a360.ui.activities.viewer.ViewerActivity;
import com.evrinex.lmv.bridge.model.LmvJsCallbacks;
import com.evrinex.sdk.controller.service.content.StorageService;
import com.evrinex.sdk.model.entities.FileEntity;

import app.account.AppHelper;
import app.fileactions.FileOpener;
import app.fileactions.NoOpCallback;
import app.viewer.LmvDelegate;
import host.Host;
import host.ServerUser;

/** The steps the viewer's tests share: a signed-in user, a file of theirs on the server, the file opened as the app opens it. */
final class Viewing extends ServerUser {
    String fileId;

    /** A new user on the stand-in server; the test uploads their files, then signs them in. */
    Viewing(Host host, String email) {
        super(host, email);
    }

    /** Makes the server finish translations at once (or take the given time). */
    static void translateIn(long millis) {
        // millis goes into the JSON unquoted, so translateIn(0) sends {"translate_millis":0}.
        Host.call("PUT", "/stub/settings", "{\"translate_millis\":" + millis + "}");
    }

    /** The file as the app lists it: the file's project is fetched (StorageService) and the file read from the app's database. */
    FileEntity listed(String fileId) {
        AppHelper.sendWithCallback(Host.app(), StorageService.buildFolderIntent(Host.app(), projectId, null, false, true), new NoOpCallback());
        host.settle();
        return row(fileId);
    }

    /** Opens the file from a screen of the app with the app's FileOpener, and follows to the viewer it starts. */
    ViewerActivity open(String fileId) {
        return open(listed(fileId));
    }

    /** Opens the listed file as the file list does (FileOpener) and follows to the viewer it starts. */
    ViewerActivity open(FileEntity file) {
        new FileOpener().openFile(file, main);
        // The cast throws ClassCastException if the activity started is not a ViewerActivity.
        return (ViewerActivity) host.follow();
    }

    /** The user's model, uploaded, opened in the viewer and loaded by the page; returns the viewer. */
    ViewerActivity ready(String name) {
        // This is set before the upload, so by the time the viewer opens the model its translation
        // is already done.
        translateIn(0);
        fileId = upload(name, "model");
        signIn();
        ViewerActivity viewer = open(fileId);
        pageLoaded(viewer);
        return viewer;
    }

    /** The bridge the viewer's web page calls. */
    static LmvJsCallbacks page(ViewerActivity viewer) {
        // Throws ClassCastException when the presenter's active delegate is not an LmvDelegate.
        return ((LmvDelegate) viewer.viewerPresenter.activeDelegate).viewerFragment.mJsCallbacks;
    }

    /** The page reports the model loaded, as the web viewer does. */
    void pageLoaded(ViewerActivity viewer) {
        page(viewer).setLoadingProgress(2, 100);
        host.settle();
    }
}
