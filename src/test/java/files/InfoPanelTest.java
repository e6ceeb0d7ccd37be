package files;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.evrinex.bim360team.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.Host;
import host.HostAccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A file's details and its actions in the info panel. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostAccountManager.class)
public class InfoPanelTest {

    static Screen withFile(String who) {
        return withFile(who, "site plan.pdf", "%PDF-1.4 plan");
    }

    /** The user's project folder with the file uploaded, and the file's info panel open. */
    static Screen withFile(String who, String name, String content) {
        Screen s = Screen.withProject(who, "Harbour");
        s.tap("Harbour");
        s.upload(Screen.file(name, content));
        s.pull(s.main.findViewById(R.id.fragment_storage_swipe_container));
        s.main.findViewById(R.id.component_storage_file_cell_info).performClick();
        s.host.settle();
        return s;
    }

    static String text(Screen s, int id) {
        return ((TextView) s.main.findViewById(id)).getText().toString();
    }

    /** The panel tells the file's details (no site rows); Delete asks, then removes the file from the folder. */
    @Test
    public void detailsThenDeleteAfterConfirming() {
        Screen s = withFile("info.delete");
        assertEquals("PDF file", text(s, R.id.info_page_overview_detail_type));
        assertEquals("Harbour", text(s, R.id.info_page_overview_detail_location_folder));
        assertEquals("site plan.pdf", text(s, R.id.info_page_overview_detail_model_name));
        // An ordinary file shows none of a site's rows.
        for (int row : new int[]{R.id.info_page_external_actions, R.id.info_page_overview_detail_user_name_container,
                R.id.info_page_overview_detail_server_url_container})
            assertEquals(android.view.View.GONE, s.main.findViewById(row).getVisibility());
        s.main.findViewById(R.id.info_page_actions_storage_delete_wrapper).performClick();
        s.host.settle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(s.main.getString(R.string.delete_content_storage_confirm_delete_item, "site plan.pdf"),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.findViewById(android.R.id.button1).performClick();
        s.host.settle();
        s.pull(s.main.findViewById(R.id.fragment_empty_state_swipe_refersh));
        assertFalse(s.shows("site plan.pdf"));
        assertTrue(s.shows("This folder is empty"));
    }

    /** Download saves the file's content on the device and tells the user it is downloading. */
    @Test
    public void downloadSavesTheFile() throws Exception {
        Screen s = withFile("info.download");
        org.robolectric.Shadows.shadowOf(Host.app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        s.main.findViewById(R.id.info_page_actions_download).performClick();
        s.host.settle();
        assertEquals(s.main.getString(R.string.info_panel_downloading_file_download_process), ShadowToast.getTextOfLatestToast());
        s.host.completeDownloads();
        android.app.DownloadManager manager = (android.app.DownloadManager) Host.app().getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        android.app.DownloadManager.Request request = shadowOf(manager).getRequest(1);
        assertEquals(android.app.DownloadManager.STATUS_SUCCESSFUL, shadowOf(request).getStatus());
        assertEquals("%PDF-1.4 plan", new String(java.nio.file.Files.readAllBytes(
                new java.io.File(shadowOf(request).getDestination().getPath()).toPath()), "UTF-8"));
    }

    /** Open in downloads the file and opens it; after the folder is refreshed, Open in opens the kept copy: no second download. */
    @Test
    public void openInKeepsItsDownloadWhenTheFolderIsRefreshed() {
        Screen s = withFile("info.openin");
        shadowOf(Host.app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        s.main.findViewById(R.id.info_page_actions_open_in).performClick();
        s.host.settle();
        s.host.completeDownloads();
        android.app.DownloadManager manager = (android.app.DownloadManager) Host.app().getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        int downloads = shadowOf(manager).getRequestCount();
        s.pull(s.main.findViewById(R.id.fragment_storage_swipe_container));
        s.main.findViewById(R.id.component_storage_file_cell_info).performClick();
        s.host.settle();
        s.main.findViewById(R.id.info_page_actions_open_in).performClick();
        s.host.settle();
        assertEquals(downloads, shadowOf(manager).getRequestCount());
    }

    /** Public link: the dialog shows the file's link, which opens on the server; switching it off takes it away. */
    @Test
    public void publicLinkIsSharedAndWithdrawn() {
        Screen s = withFile("info.link");
        Dialog dialog = linkSwitchedOn(s);
        String url = ((TextView) dialog.findViewById(R.id.fragment_public_link_url_text_view)).getText().toString();
        String path = url.replaceFirst("^https?://[^/]+", "");
        assertTrue(url, path.startsWith("/public/"));
        assertTrue(Host.call("GET", path, null).contains("site plan.pdf"));
        dialog.findViewById(R.id.fragment_public_link_enable_switch).performClick();
        s.host.settle();
        assertFalse(Host.call("GET", path, null).contains("site plan.pdf"));
    }

    /** Public link of a text file: the user switches the link off, turns downloads off and switches it on again; its page says downloads are disabled. */
    @Test
    public void publicLinkWithDownloadSwitchedOff() {
        Screen s = withFile("info.nodownload", "notes.txt", "site notes");
        Dialog dialog = linkSwitchedOn(s);
        dialog.findViewById(R.id.fragment_public_link_enable_switch).performClick();
        s.host.settle();
        Switch download = dialog.findViewById(R.id.fragment_public_link_enable_download);
        assertTrue(download.isChecked());
        download.performClick();
        dialog.findViewById(R.id.fragment_public_link_enable_switch).performClick();
        s.host.settle();
        String url = ((TextView) dialog.findViewById(R.id.fragment_public_link_url_text_view)).getText().toString();
        assertTrue(Host.call("GET", url.replaceFirst("^https?://[^/]+", ""), null).contains("Download is disabled"));
    }

    /** Opens the file's public link dialog from the info panel and switches the link on; returns the dialog. */
    static Dialog linkSwitchedOn(Screen s) {
        s.main.findViewById(R.id.info_page_actions_public_link).performClick();
        s.host.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Switch enable = dialog.findViewById(R.id.fragment_public_link_enable_switch);
        if (!enable.isChecked()) {
            enable.performClick();
            s.host.settle();
        }
        return dialog;
    }

    /**
     * A link protected with a password on the web opens in the app from its link: the app asks for the
     * password; a wrong one is refused with the code's message and asked again; the right one goes on to the main page.
     */
    @Test
    public void protectedPublicLinkAsksForThePassword() throws Exception {
        Screen s = withFile("info.password");
        s.main = s.host.launch(com.evrinex.a360.ui.activities.launcher.A360LauncherActivity.class, protectedLink(s));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(s.main.getString(R.string.public_link_enter_password_title), ((TextView) ask.findViewById(R.id.alertTitle)).getText().toString());
        ((EditText) ask.findViewById(R.id.PasswordText)).setText("guess");
        ask.findViewById(android.R.id.button1).performClick();
        s.host.settle();
        assertEquals(s.main.getString(R.string.public_link_wrong_password_message), ShadowToast.getTextOfLatestToast());
        ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ((EditText) ask.findViewById(R.id.PasswordText)).setText("open sesame");
        ask.findViewById(android.R.id.button1).performClick();
        s.host.settle();
        assertEquals(1, ShadowToast.shownToastCount());
        Intent next = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(com.evrinex.a360.ui.activities.main.MainPageActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Rotating while the app asks a protected link's password: the right password in the dialog shown leaves no other password dialog, and goes on to the main page. */
    @Test
    public void protectedPublicLinkPasswordAfterRotating() throws Exception {
        Screen s = withFile("info.rotate");
        s.main = s.host.launch(com.evrinex.a360.ui.activities.launcher.A360LauncherActivity.class, protectedLink(s));
        s.main = s.host.recreate(s.main);
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.PasswordText)).setText("open sesame");
        ask.findViewById(android.R.id.button1).performClick();
        // While the password is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse(d.isShowing() && d.findViewById(R.id.PasswordText) != null);
        s.host.settle();
        assertEquals(com.evrinex.a360.ui.activities.main.MainPageActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Switches the file's public link on from its info panel, the owner sets its password on the web; the link's intent, marked protected. */
    static Intent protectedLink(Screen s) throws Exception {
        String fileId = ((com.evrinex.a360.ui.activities.main.MainPageActivity) s.main).infoPanelFragment.storageEntity.id;
        Dialog dialog = linkSwitchedOn(s);
        String share = ((TextView) dialog.findViewById(R.id.fragment_public_link_url_text_view)).getText().toString().replaceFirst("^.*/public/", "");
        // The owner sets the password on the web.
        java.net.HttpURLConnection web = (java.net.HttpURLConnection) new java.net.URL("http://localhost:" + Host.PORT + "/api/v1/files/" + fileId + "/public-link").openConnection();
        web.setRequestMethod("PUT");
        web.setRequestProperty("Authorization", app.res.SessionManager.getInstance().getAccountInfo().getUserTokenWithPrefix());
        web.setRequestProperty("Content-Type", "application/json");
        web.setDoOutput(true);
        web.getOutputStream().write("{\"password\":\"open sesame\"}".getBytes("UTF-8"));
        assertEquals(200, web.getResponseCode());
        return new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("evrinexteam://open?public=" + share + "&protected=1&hub="
                + app.res.SessionManager.getInstance().getHub().id));
    }

    /** A file of owner, uploaded and shared through the service's API (downloads on or off); the intent of its public link. */
    static Intent sharedLink(host.ServerUser owner, String name, boolean download) {
        String fileId = owner.upload(name, "content of " + name);
        String url = (String) host.ServerUser.read(owner.api("POST", "/api/v1/files/" + fileId + "/public-link", "{\"is_download_enabled\":" + download + "}")).get("public_url");
        return new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("evrinexteam://open?public=" + url.replaceFirst("^.*/public/", "") + "&hub=" + owner.hubId));
    }

    /** A signed-in user opens another user's public link: the app goes on to the main page, which opens the viewer on the link's file. */
    @Test
    public void signedInUserOpensAnotherUsersPublicLink() {
        Host host = new Host(Screen.QUIET);
        Host.call("PUT", "/stub/settings", "{\"translate_millis\":0}");
        Intent link = sharedLink(new host.ServerUser(host, "info.owner." + System.nanoTime() + "@example.com"), "tower.dwg", false);
        host.signIn("info.guest." + System.nanoTime() + "@example.com");
        host.launch(com.evrinex.a360.ui.activities.launcher.A360UrlSchemeLauncherActivity.class, link);
        com.evrinex.a360.ui.activities.viewer.ViewerActivity viewer = host.followTo(com.evrinex.a360.ui.activities.viewer.ViewerActivity.class);
        assertEquals("tower.dwg", viewer.file.name);
    }

    /** Signed out, a public link to a file that isn't a model, with downloads on, downloads the file and opens it. */
    @Test
    public void signedOutPublicLinkDownloadsItsFile() throws Exception {
        Host host = new Host(Screen.QUIET);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        host.launch(com.evrinex.a360.ui.activities.launcher.A360UrlSchemeLauncherActivity.class, sharedLink(new host.ServerUser(host, "info.notes." + System.nanoTime() + "@example.com"), "notes.txt", true));
        host.followTo(com.evrinex.a360.actions.DownloadFileActivity.class);
        host.completeDownloads();
        android.app.DownloadManager.Request request = shadowOf((android.app.DownloadManager) Host.app().getSystemService(android.content.Context.DOWNLOAD_SERVICE)).getRequest(1);
        assertEquals("content of notes.txt", new String(java.nio.file.Files.readAllBytes(new java.io.File(shadowOf(request).getDestination().getPath()).toPath()), "UTF-8"));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(Host.app()).getNextStartedActivity().getAction());
    }

    /** Share link hands the file's permalink to the system's share sheet. */
    @Test
    public void shareLinkSendsThePermalink() {
        Screen s = withFile("info.share");
        s.main.findViewById(R.id.info_page_actions_share_link).performClick();
        s.host.settle();
        Intent sent = shadowOf(Host.app()).getNextStartedActivity();
        while (sent != null && !Intent.ACTION_SEND.equals(sent.getAction()))
            sent = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals("site plan.pdf", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        String link = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link, link.matches("https?://[^/]+/f/.+"));
    }

    /** Invite to project: Invite stays off until the address is an e-mail; one of the project's members is told so; a valid one is invited. */
    @Test
    public void inviteToProjectChecksTheEmail() {
        Screen s = Screen.withProject("info.invite", "Harbour");
        s.main.findViewById(R.id.component_storage_folder_cell_info).performClick();
        s.host.settle();
        s.main.findViewById(R.id.info_page_actions_invite_to_project).performClick();
        s.host.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText email = dialog.findViewById(R.id.invite_to_project_email_edit_text);
        Button invite = ((android.support.v7.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE);
        email.setText("bob at example");
        assertFalse(invite.isEnabled());
        email.setText(app.res.SessionManager.getInstance().getAccountInfo().userInfo.email);
        invite.performClick();
        s.host.settle();
        assertEquals(s.main.getString(R.string.info_panel_overview_invite_to_project_failed_user_already_exist), ShadowToast.getTextOfLatestToast());
        email.setText("bob." + System.nanoTime() + "@example.com");
        assertTrue(invite.isEnabled());
        invite.performClick();
        s.host.settle();
        assertEquals(s.main.getString(R.string.info_panel_overview_invite_to_project_invitation_sent), ShadowToast.getTextOfLatestToast());
    }
}
