/*
 * Extends ServerUser with the ids the test uploaded and two helpers that work through the app
 * rather than calling the server directly. listed drives StorageService to fill the app's database
 * and returns the file's row, and openOffline navigates the main page's Offline list into the
 * viewer. Both call host.settle after each step so the queued work has finished before any result
 * is read.
 */
package sync;

import com.evrinex.a360.ui.activities.main.MainPageActivity;
import com.evrinex.a360.ui.activities.viewer.ViewerActivity;
import com.evrinex.bim360team.R;
import com.evrinex.sdk.controller.service.content.StorageService;
import com.evrinex.sdk.model.entities.FileEntity;

import java.util.List;

import app.account.AppHelper;
import app.fileactions.NoOpCallback;
import host.Host;
import host.ServerUser;

/** A signed-in user with files of theirs on the stand-in server, listed in the app as the app lists them. */
final class Storage extends ServerUser {
    /** Ids of the files the test uploaded. */
    final List<String> ids = new java.util.ArrayList<>();

    Storage(Host host, String email) {
        super(host, email);
    }

    /**
     * Lists the project's folder as the app does (StorageService; the main page listed the projects at
     * sign-in); the file's row in the app's database.
     */
    FileEntity listed(String fileId) {
        // The root storage is listed first and the project folder second, each settled before the
        // next, so the project's files have rows by the time row is read.
        AppHelper.sendWithCallback(Host.app(), StorageService.buildFolderIntent(Host.app(), "A360_Android_root_storage_ID", null, false, true), new NoOpCallback());
        host.settle();
        AppHelper.sendWithCallback(Host.app(), StorageService.buildFolderIntent(Host.app(), projectId, null, false, true), new NoOpCallback());
        host.settle();
        return row(fileId);
    }

    /** Taps the file on the main page's Offline list and follows to the viewer it opens. */
    ViewerActivity openOffline(String name) {
        MainPageActivity page = (MainPageActivity) main;
        page.showPage(MainPageActivity.Pages.Offline);
        host.settle();
        // The tap targets the view in the page content whose text is the file name, so that name
        // must be visible on the Offline list.
        Host.tap(page.findViewById(R.id.main_page_content), name);
        return (ViewerActivity) host.follow();
    }
}
