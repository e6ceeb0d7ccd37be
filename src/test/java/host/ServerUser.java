package host;

import android.app.Activity;

import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.evrinex.sdk.model.entities.activity.BaseHubEntity;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import app.res.SessionManager;

/** A new user on the stand-in server with files of theirs, uploaded by the test, then signed in from the program's start. */
public class ServerUser {
    static final ObjectMapper JSON = new ObjectMapper();

    public final Host host;
    public final String email;
    /** The user's token on the stand-in server, for the test's own setting of the server's state. */
    public final String token;
    /**
     * The first upload sets all three, and later uploads reuse them, so all of one user's files
     * land in the same project's root folder.
     */
    public String hubId, projectId, folderId;
    /** The app's main page after sign-in. */
    public Activity main;

    public ServerUser(Host host, String email) {
        this.host = host;
        this.email = email;
        // Logging in through the server's API makes the user if new and gives the token that every
        // later request of this user sends.
        token = (String) read(Host.call("POST", "/api/v1/login", "{\"username\":\"" + email + "\"}")).get("user_token");
    }

    /** Signs the user in from the program's start (Host.signIn); returns the main page. */
    public Activity signIn() {
        return main = host.signIn(email);
    }

    /** Uploads a file into a new project of the user through the server's upload API (slot, content, completion); returns its id. */
    @SuppressWarnings("unchecked")
    public String upload(String name, String content) {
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
        // The slot's first action is its completion link; posting to it ends the upload and
        // answers with the file's info.
        String complete = (String) ((Map<String, Object>) ((List<Object>) slot.get("actions")).get(0)).get("href");
        Map<String, Object> file = (Map<String, Object>) read(send("POST", complete, null)).get("file_info");
        return (String) file.get("id");
    }

    /** The file's row in the app's database, or null. */
    public static FileEntity row(String fileId) {
        // Reads through the app's content provider under the current session's hub, so a signed-in
        // session must exist.
        return BaseHubEntity.queryEntityById(FileEntity.class, StorageEntity.CONTENT_URI, Host.app().getContentResolver(),
                fileId, SessionManager.getInstance().getHub().id);
    }

    public String api(String method, String path, String json) {
        return send(method, "http://localhost:" + Host.PORT + path, json);
    }

    public String send(String method, String url, String body) {
        return Host.send(method, url, token, body);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> read(String json) {
        try {
            return JSON.readValue(json, Map.class);
        } catch (IOException e) {
            throw new IllegalStateException(json, e);
        }
    }
}
