package viewertest;

import android.app.Activity;

import com.evrinex.a360.ui.activities.viewer.ViewerActivity;
import com.evrinex.lmv.bridge.model.LmvJsCallbacks;
import com.evrinex.sdk.controller.service.content.StorageService;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.evrinex.sdk.model.entities.activity.BaseHubEntity;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import app.account.AppHelper;
import app.fileactions.FileOpener;
import app.fileactions.NoOpCallback;
import app.res.SessionManager;
import app.viewer.LmvDelegate;
import host.Host;

/** The steps the viewer's tests share: a signed-in user, a file of theirs on the server, the file opened as the app opens it. */
final class Viewing {
    static final ObjectMapper JSON = new ObjectMapper();

    /** The user's token on the stand-in server, for the test's own setting of the server's state. */
    final String token;
    final Host host;
    final String email;
    String hubId, projectId, folderId, fileId;
    /** The app's main page after sign-in: the screen files are opened from. */
    Activity main;

    /** A new user on the stand-in server; the test uploads their files, then signs them in. */
    Viewing(Host host, String email) {
        this.host = host;
        this.email = email;
        token = (String) read(Host.call("POST", "/api/v1/login", "{\"username\":\"" + email + "\"}")).get("user_token");
    }

    /** Uploads a file into a new project of the user through the server's upload API (slot, content, completion); returns its id. */
    @SuppressWarnings("unchecked")
    String upload(String name, String content) {
        if (folderId == null) {
            Map<String, Object> hubs = read(api("GET", "/api/v1/hubs", null));
            hubId = (String) ((Map<String, Object>) ((List<Object>) hubs.get("hubs_info")).get(0)).get("id");
            Map<String, Object> project = (Map<String, Object>) read(api("POST", "/api/v1/hubs/" + hubId + "/projects",
                    "{\"name\":\"Project " + name + System.nanoTime() + "\"}")).get("project_info");
            projectId = (String) project.get("id");
            folderId = (String) project.get("root_folder_id");
        }
        Map<String, Object> slot = read(api("POST", "/api/v1/folders/" + folderId + "/uploads", "{\"file_name\":\"" + name + "\"}"));
        send("PUT", (String) slot.get("url"), content);
        String complete = (String) ((Map<String, Object>) ((List<Object>) slot.get("actions")).get(0)).get("href");
        Map<String, Object> file = (Map<String, Object>) read(send("POST", complete, null)).get("file_info");
        return (String) file.get("id");
    }

    /** Signs the user in from the program's start (Host.signIn); the app then lists the user's projects. */
    void signIn() {
        main = host.signIn(email);
    }

    /** Makes the server finish translations at once (or take the given time). */
    static void translateIn(long millis) {
        Host.call("PUT", "/stub/settings", "{\"translate_millis\":" + millis + "}");
    }

    /** The file as the app lists it: the file's project is fetched (StorageService) and the file read from the app's database. */
    FileEntity listed(String fileId) {
        AppHelper.sendWithCallback(Host.app(), StorageService.buildFolderIntent(Host.app(), projectId, null, false, true), new NoOpCallback());
        host.settle();
        return BaseHubEntity.queryEntityById(FileEntity.class, StorageEntity.CONTENT_URI, Host.app().getContentResolver(),
                fileId, SessionManager.getInstance().getHub().id);
    }

    /** Opens the file from a screen of the app with the app's FileOpener, and follows to the viewer it starts. */
    ViewerActivity open(String fileId) {
        return open(listed(fileId));
    }

    /** Opens the listed file as the file list does (FileOpener) and follows to the viewer it starts. */
    ViewerActivity open(FileEntity file) {
        new FileOpener().openFile(file, main);
        return (ViewerActivity) host.follow();
    }

    /** The user's model, uploaded, opened in the viewer and loaded by the page; returns the viewer. */
    ViewerActivity ready(String name) {
        translateIn(0);
        fileId = upload(name, "model");
        signIn();
        ViewerActivity viewer = open(fileId);
        pageLoaded(viewer);
        return viewer;
    }

    /** The bridge the viewer's web page calls. */
    static LmvJsCallbacks page(ViewerActivity viewer) {
        return ((LmvDelegate) viewer.viewerPresenter.activeDelegate).viewerFragment.mJsCallbacks;
    }

    /** The page reports the model loaded, as the web viewer does. */
    void pageLoaded(ViewerActivity viewer) {
        page(viewer).setLoadingProgress(2, 100);
        host.settle();
    }

    String api(String method, String path, String json) {
        return send(method, "http://localhost:" + Host.PORT + path, json);
    }

    String send(String method, String url, String body) {
        return Host.send(method, url, token, body);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> read(String json) {
        try {
            return JSON.readValue(json, Map.class);
        } catch (IOException e) {
            throw new IllegalStateException(json, e);
        }
    }
}
