package sync;

import android.app.Activity;

import com.evrinex.sdk.controller.service.content.StorageService;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.evrinex.sdk.model.entities.activity.BaseHubEntity;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import app.account.AppHelper;
import app.fileactions.NoOpCallback;
import app.res.SessionManager;
import host.Host;

/** A signed-in user with files of theirs on the stand-in server, listed in the app as the app lists them. */
final class Storage {
    final Host host;
    final String email, token;
    Activity main;
    String hubId, projectId, folderId;
    /** Ids of the files the test uploaded. */
    final List<String> ids = new java.util.ArrayList<>();

    /** A new user on the server, with a token for the test's own setting of the server's state. */
    Storage(Host host, String email) {
        this.host = host;
        this.email = email;
        token = (String) read(Host.call("POST", "/api/v1/login", "{\"username\":\"" + email + "\"}")).get("user_token");
    }

    /** Signs the user in from the program's start (Host.signIn); returns the main page. */
    Activity signIn() {
        return main = host.signIn(email);
    }

    /** Uploads a file into the user's project through the server's upload API; returns its id. */
    @SuppressWarnings("unchecked")
    String upload(String name, String content) {
        if (folderId == null) {
            hubId = (String) ((Map<String, Object>) ((List<Object>) read(api("GET", "/api/v1/hubs", null)).get("hubs_info")).get(0)).get("id");
            Map<String, Object> project = (Map<String, Object>) read(api("POST", "/api/v1/hubs/" + hubId + "/projects",
                    "{\"name\":\"Project " + System.nanoTime() + "\"}")).get("project_info");
            projectId = (String) project.get("id");
            folderId = (String) project.get("root_folder_id");
        }
        Map<String, Object> slot = read(api("POST", "/api/v1/folders/" + folderId + "/uploads", "{\"file_name\":\"" + name + "\"}"));
        send("PUT", (String) slot.get("url"), content);
        String complete = (String) ((Map<String, Object>) ((List<Object>) slot.get("actions")).get(0)).get("href");
        return (String) ((Map<String, Object>) read(send("POST", complete, null)).get("file_info")).get("id");
    }

    /**
     * Lists the project's folder as the app does (StorageService; the main page listed the projects at
     * sign-in); the file's row in the app's database.
     */
    FileEntity listed(String fileId) {
        AppHelper.sendWithCallback(Host.app(), StorageService.buildFolderIntent(Host.app(), "A360_Android_root_storage_ID", null, false, true), new NoOpCallback());
        host.settle();
        AppHelper.sendWithCallback(Host.app(), StorageService.buildFolderIntent(Host.app(), projectId, null, false, true), new NoOpCallback());
        host.settle();
        return row(fileId);
    }

    /** The file's row in the app's database, or null. */
    static FileEntity row(String fileId) {
        return BaseHubEntity.queryEntityById(FileEntity.class, StorageEntity.CONTENT_URI, Host.app().getContentResolver(),
                fileId, SessionManager.getInstance().getHub().id);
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
            return new ObjectMapper().readValue(json, Map.class);
        } catch (IOException e) {
            throw new IllegalStateException(json, e);
        }
    }
}
