/*
 * Tests walk a signed-in user through the main page: an info-panel event opens a file's panel, its
 * offline link downloads the model, and then the Offline page, the Settings clear action and the
 * viewer are checked in turn. After each UI step, host.settle runs the pending work and
 * host.completeDownloads finishes queued downloads, so assertions only read settled state. The
 * helpers message and shows read text out of dialogs and view trees. Because shows skips views
 * that are not visible, a hidden row with a matching text does not make an assertion pass.
 */
package sync;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrinex.a360.ui.activities.main.MainPageActivity;
import com.evrinex.a360.ui.activities.viewer.ViewerActivity;
import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.FileEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;

import app.files.info.InfoPanelFragment;
import app.home.ui.HomeBus;
import app.viewer.LmvDelegate;
import app.viewer2.ViewerAssetUtils;
import host.Host;
import host.HostAccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A user makes a model available offline from its info panel, finds it in the offline list and removes it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostAccountManager.class)
public class OfflineFilesTest {
    static final PrintStream QUIET = new PrintStream(OutputStream.nullOutputStream());

    /** A user with the given files on the server, signed in, on the main page. */
    static Storage userWith(Host host, String... names) {
        // The settings PUT comes before the uploads so that it is already in effect when they
        // reach the server.
        Host.call("PUT", "/stub/settings", "{\"translate_millis\":0}");
        // nanoTime keeps each user's email unique, so tests never sign in as the same server user.
        Storage user = new Storage(host, "offline" + System.nanoTime() + "@example.com");
        // Ids are added in upload order, so ids.get(0) belongs to the first name passed.
        for (String name : names)
            user.ids.add(user.upload(name, "content of " + name));
        user.signIn();
        return user;
    }

    /** Taps the file cell's info button (which posts this event): the main page opens the file's info panel. */
    static InfoPanelFragment infoPanel(Host host, Storage user, String fileId) {
        // Listing first guarantees the file has a row; the event then carries that FileEntity,
        // read back from the database.
        FileEntity file = user.listed(fileId);
        HomeBus.bus.post(new HomeBus.BusEvent.InfoPanelEvent(HomeBus.BusEvent.InfoPanelEvent.InfoPanelAction.OpenFileInfo, file));
        host.settle();
        // The panel is read off the main page only after settle has let the event be handled.
        return ((MainPageActivity) user.main).infoPanelFragment;
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static boolean shows(View view, String text) {
        // A view that is not VISIBLE never counts, and neither do its children, even when their
        // text matches.
        if (view.getVisibility() != View.VISIBLE)
            return false;
        // The match is on the whole text and is exact, so a longer title that merely contains the
        // text does not match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    @Test
    public void aModelMadeAvailableOfflineIsListedThenRemoved() {
        Host host = new Host(QUIET);
        Storage user = userWith(host, "Tower.rvt");
        String id = user.ids.get(0);
        MainPageActivity main = (MainPageActivity) user.main;

        infoPanel(host, user, id).getView().findViewById(R.id.info_page_actions_offline_link).performClick();
        host.settle();
        host.completeDownloads();
        // The success message is checked only after the downloads complete; dismissing the dialog
        // lets the later getLatestDialog call find the Settings confirmation instead.
        assertEquals("The file is now available offline.", message(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().dismiss();

        main.showPage(MainPageActivity.Pages.Offline);
        host.settle();
        assertTrue(shows(main.findViewById(R.id.main_page_content), "Tower.rvt"));

        main.showPage(MainPageActivity.Pages.Settings);
        host.settle();
        PreferenceFragment settings = (PreferenceFragment) main.getFragmentManager().findFragmentById(R.id.main_page_content);
        Preference clear = settings.findPreference(main.getString(R.string.pref_clear_local_lmv_files));
        // Calls the preference's click listener directly instead of clicking a view, then presses
        // the positive button of the confirmation it shows.
        clear.getOnPreferenceClickListener().onPreferenceClick(clear);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        // Clearing local files must reset the row's offline flag, which in turn empties the
        // Offline page.
        assertFalse(Storage.row(id).isReadyForOffline);

        main.showPage(MainPageActivity.Pages.Offline);
        host.settle();
        assertFalse(shows(main.findViewById(R.id.main_page_content), "Tower.rvt"));
        assertTrue(shows(main.findViewById(R.id.main_page_content), "No offline files"));
    }

    /** With the network off, the model opens from the offline list: the viewer loads its model from the files of its offline folder. */
    @Test
    public void aModelMadeAvailableOfflineOpensFromItsOfflineFolderWithTheNetworkOff() {
        Host host = new Host(QUIET);
        Storage user = userWith(host, "Tower.rvt");
        String id = user.ids.get(0);
        infoPanel(host, user, id).getView().findViewById(R.id.info_page_actions_offline_link).performClick();
        host.settle();
        host.completeDownloads();
        ShadowDialog.getLatestDialog().dismiss();

        // A null active network makes the app see no connection before the file is opened from the
        // Offline list.
        shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ViewerActivity viewer = user.openOffline("Tower.rvt");
        String url = shadowOf(((LmvDelegate) viewer.viewerPresenter.activeDelegate).viewerFragment.mWebView).getLastLoadedUrl();
        // This is where the model's svf is expected inside the viewer directory. The loaded URL
        // must name it as its svf parameter and the file must exist there, which shows the model
        // came from local files.
        String svf = "OfflineFiles/urn:stub:" + id + ":v1/output/0.svf";
        assertTrue(url, url.contains("?svf=" + svf));
        assertTrue(new File(ViewerAssetUtils.getViewerDirectory(Host.app()), svf).isFile());
    }

    @Test
    public void onlyModelsOfferTheOfflineAction() {
        Host host = new Host(QUIET);
        Storage user = userWith(host, "notes.txt");
        // A file that is not a model, here a .txt, must have the offline action GONE.
        View action = infoPanel(host, user, user.ids.get(0)).getView().findViewById(R.id.info_page_actions_offline_link);
        assertEquals(View.GONE, action.getVisibility());
    }

    @Test
    public void aModelDeletedOnTheServerShowsTheFailureAndStaysOnline() {
        Host host = new Host(QUIET);
        Storage user = userWith(host, "Gone.rvt");
        String id = user.ids.get(0);
        InfoPanelFragment panel = infoPanel(host, user, id);
        // The file is deleted after the panel opened, so the panel still offers the action but the
        // download is expected to fail.
        user.api("DELETE", "/api/v1/files/" + id, null);
        panel.getView().findViewById(R.id.info_page_actions_offline_link).performClick();
        host.settle();
        host.completeDownloads();
        assertEquals("The file could not be downloaded.", message(ShadowDialog.getLatestDialog()));
        // Boolean.TRUE.equals passes for both null and false, so the check holds whether the
        // failure leaves the flag unset or sets it false.
        assertFalse(Boolean.TRUE.equals(Storage.row(id).isReadyForOffline));
    }
}
