/*
 * Robolectric tests for the viewer's tools: the parts and properties panels, the contextual menu,
 * animation sheets, model messages and a part row's menu. As in MarkupTest, each test opens a
 * model through Viewing on a quiet Host, acts on views or on the page callbacks, settles, and
 * checks panels, toasts, dialogs or the scripts sent to the page. menuItem finds a contextual-menu
 * item by its icon resource, and animationOpened uploads a model with an animation sheet and opens
 * that sheet from the sheets panel. Script checks reuse MarkupTest.lastScript or
 * MarkupTest.recordScripts.
 */
package viewertest;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrinex.a360.ui.activities.viewer.ViewerActivity;
import com.evrinex.bim360team.R;
import com.evrinex.lmv.bridge.LmvWebFragment;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.animation.FusionAnimationFragment;
import app.viewer.parts.PartPropertiesFragment;
import app.viewer.parts.PartsFragment;
import host.Host;
import ui.viewer.sheets.SheetsFragment;
import host.HostAccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The viewer's tools. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostAccountManager.class)
public class ViewerToolsTest {

    @Test
    public void partsListShowsTheModelsPartsAndPropertiesShowTheSelectedOnes() {
        Viewing v = new Viewing(new Host(OpenFileTest.QUIET), "tools12@example.com");
        ViewerActivity viewer = v.ready("Plant.rvt");
        View partsTab = viewer.findViewById(R.id.viewer_docked_bar_parts);
        // The parts tab must be visible for this model before it is clicked.
        assertEquals(View.VISIBLE, partsTab.getVisibility());
        partsTab.performClick();
        v.host.settle();
        PartsFragment parts = viewer.findPanel(PartsFragment.class);
        RecyclerView list = parts.getView().findViewById(R.id.viewer_right_panel_parts_recycler_view);
        // CommentsTest.shows checks that the list has a row showing "Body1".
        assertTrue(CommentsTest.shows(list, "Body1"));

        // The page reports a selection of part 2 as a long array; the properties panel opened next
        // lists that part's properties, one of which shows "Generic".
        Viewing.page(viewer).onSelectionChanged(new long[]{2});
        v.host.settle();
        viewer.findViewById(R.id.viewer_docked_bar_properties).performClick();
        v.host.settle();
        PartPropertiesFragment properties = viewer.findPanel(PartPropertiesFragment.class);
        RecyclerView rows = properties.getView().findViewById(R.id.fragment_viewer_properties_list);
        assertTrue(CommentsTest.shows(rows, "Generic"));
    }

    @Test
    public void propertiesWithNothingSelectedAskTheUserToSelectAPart() {
        Viewing v = new Viewing(new Host(OpenFileTest.QUIET), "tools12none@example.com");
        ViewerActivity viewer = v.ready("Yard.rvt");
        // No selection has been reported, so the properties panel opens in its empty state.
        viewer.findViewById(R.id.viewer_docked_bar_properties).performClick();
        v.host.settle();
        View panel = viewer.findPanel(PartPropertiesFragment.class).getView();
        TextView message = panel.findViewById(R.id.fragment_empty_state_title);
        assertEquals(viewer.getString(R.string.properties_list_please_select_part), message.getText().toString());
        assertEquals(View.VISIBLE, message.getVisibility());
    }

    /** The contextual menu's item with the given icon. */
    static View menuItem(ViewerActivity viewer, int icon) {
        // Each sub-action item's view is a ViewGroup whose first child is an ImageView. The item
        // is matched by the resource id its drawable was created from, read through the shadow. If
        // no item matches, null is returned, and a caller that clicks the result would throw
        // NullPointerException.
        for (FloatingActionMenu.Item item : viewer.contextualMenu.itemLayout.getSubActionItems())
            if (shadowOf(((ImageView) ((ViewGroup) item.view).getChildAt(0)).getDrawable()).getCreatedFromResId() == icon)
                return item.view;
        return null;
    }

    /** A long press on a part opens the contextual menu around it; its hide item hides the part and says so. */
    @Test
    public void longPressOnAPartOpensTheContextualMenuWhoseHideHidesThePart() {
        Viewing v = new Viewing(new Host(OpenFileTest.QUIET), "tools12menu@example.com");
        ViewerActivity viewer = v.ready("Mill.rvt");
        // The page reports a long press on part 2 at screen point (100, 80); the float triples and
        // the "{}" JSON are passed as the page would send them.
        Viewing.page(viewer).onTriggerContextMenu(100, 80, 2, new float[]{1, 2, 3}, new float[]{0, 0, 1}, "{}");
        v.host.settle();
        assertTrue(viewer.contextualMenu.isShown());
        // The menu records the part it opened for, and hide later sends that id.
        assertEquals(Long.valueOf(2), viewer.viewerPresenter.getViewerModel().getParts()[0]);
        menuItem(viewer, R.drawable.ic_viewer_bulb_hide_ff).performClick();
        v.host.settle();
        assertFalse(viewer.contextualMenu.isShown());
        // Hide closes the menu and sends exactly one command naming part 2.
        assertEquals("StandInViewer.hide([2])", MarkupTest.lastScript(viewer));
        assertEquals(viewer.getString(R.string.contextual_menu_hide), ShadowToast.getTextOfLatestToast());
    }

    /** Opens a model with an animation sheet and taps the sheet in the sheets panel; returns the viewer. */
    static ViewerActivity animationOpened(Viewing v) {
        Viewing.translateIn(0);
        // The uploaded text lists the model and an animation named "Exploded view"; that name
        // later labels the sheets row and the toolbar title.
        v.fileId = v.upload("Gearbox.f3d", "model\nanimation: Exploded view\n");
        v.signIn();
        ViewerActivity viewer = v.open(v.fileId);
        v.pageLoaded(viewer);
        viewer.findViewById(R.id.viewer_docked_bar_sheets).performClick();
        v.host.settle();
        ListView list = viewer.findPanel(SheetsFragment.class).getView().findViewById(R.id.viewer_right_panel_sheets);
        // Host.tap returns whether the row was tapped, so a missing row fails here and not later.
        assertTrue(Host.tap(ViewerPanelsTest.row(list, "Exploded view"), "Exploded view"));
        v.host.settle();
        return viewer;
    }

    /** An animation sheet tapped in the sheets panel plays over the viewer under its own toolbar; back returns to the model. */
    @Test
    public void animationSheetPlaysOverTheViewerAndBackReturnsToTheModel() {
        Viewing v = new Viewing(new Host(OpenFileTest.QUIET), "tools12anim@example.com");
        ViewerActivity viewer = animationOpened(v);
        FusionAnimationFragment animation = (FusionAnimationFragment) viewer.getSupportFragmentManager().findFragmentByTag(ViewerActivity.TAG_TOOL);
        assertTrue(animation.refreshEnded);
        assertEquals("Exploded view", viewer.getSupportActionBar().getTitle());
        String page = shadowOf(animation.lmvFragment.mWebView).getLastLoadedUrl();
        // The animation runs in its own web view, which loads the bundled viewer page from the
        // assets.
        assertTrue(page, page.startsWith("file:///android_asset/viewer/index.html"));

        // Back removes the animation tool and restores the file name as the title.
        viewer.onBackPressed();
        v.host.settle();
        assertNull(viewer.getSupportFragmentManager().findFragmentByTag(ViewerActivity.TAG_TOOL));
        assertEquals("Gearbox.f3d", viewer.getSupportActionBar().getTitle());
        // The screenshot command reaching the model's web view shows that commands are routed to
        // the model's page again.
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.viewer_menu_screenshot)); // the model's page takes the viewer's commands again
        assertTrue(MarkupTest.lastScript(viewer), MarkupTest.lastScript(viewer).contains("getScreenShot"));
    }

    /** On a device whose numbers take a decimal comma, the user seeks and plays the animation: the page gets the time with a point. */
    @Test
    public void animationTimeReachesThePageWithADecimalPointUnderACommaLocale() {
        Viewing v = new Viewing(new Host(OpenFileTest.QUIET), "tools12animde@example.com");
        ViewerActivity viewer = animationOpened(v);
        LmvWebFragment page = ((FusionAnimationFragment) viewer.getSupportFragmentManager().findFragmentByTag(ViewerActivity.TAG_TOOL)).lmvFragment;
        // The page must report the animation as ready before the animation tool is driven.
        page.mJsCallbacks.animationReady();
        v.host.settle();
        // The default locale is saved and restored in finally, so tests that run later keep it
        // even if an assertion here fails.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            page.animationTool.goToTime(1.5);
            // Under Locale.GERMANY, locale-sensitive formatting would write 1.5 as "1,50"; the
            // page must get "1.50", with a point and two decimals.
            assertEquals("StandInViewer.setSetting('animationTime', 1.50)", shadowOf(page.mWebView).getLastEvaluatedJavascript());
            page.animationTool.playAnimation();
            // Play sends the current time, which is the 1.5 set just above, in the same format.
            assertEquals("StandInViewer.playAnimation(1.50)", shadowOf(page.mWebView).getLastEvaluatedJavascript());
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * A model translated with a warning offers the model's messages; the user reads the warning in their dialog.
     * Errors take precedence: a model whose translation failed with an error shows the error's text as the viewer's
     * message (not the bare "translation failed"), and no warnings item.
     */
    @Test
    public void modelMessagesShowWarningsOnRequestAndErrorsAtOnce() {
        Viewing v = new Viewing(new Host(OpenFileTest.QUIET), "tools12warn@example.com");
        Viewing.translateIn(0);
        v.fileId = v.upload("Tower.rvt", "model\nwarning: Some links could not be found\n");
        // The second file has both an error and a warning, to show that the error wins; both files
        // are uploaded before signing in.
        String failing = v.upload("Bridge.rvt", "model\nerror: The model has no views\nwarning: Some links could not be found\n");
        v.signIn();
        ViewerActivity viewer = v.open(v.fileId);
        v.pageLoaded(viewer);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.viewer_model_messages_button).getVisibility());
        Menu menu = viewer.toolbar.getMenu();
        assertTrue(menu.findItem(R.id.viewer_menu_warnings).isVisible());
        // performIdentifierAction returns true only when the warnings item was handled.
        assertTrue(menu.performIdentifierAction(R.id.viewer_menu_warnings, 0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(android.R.id.message);
        // The dialog shows the warning's text exactly as it was uploaded.
        assertEquals("Some links could not be found", text.getText().toString());

        // The failing model is opened without pageLoaded; its error is shown in the viewer's
        // message view.
        viewer = v.open(failing);
        TextView message = viewer.findViewById(R.id.viewer_message_text);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("The model has no views", message.getText().toString());
        // The warnings item stays hidden even though this file also has a warning.
        assertFalse(viewer.toolbar.getMenu().findItem(R.id.viewer_menu_warnings).isVisible());
    }

    /** A part row's menu in the parts panel: Isolate isolates that part in the model and says so. */
    @Test
    public void partRowsMenuIsolatesThePart() {
        Viewing v = new Viewing(new Host(OpenFileTest.QUIET), "tools12row@example.com");
        ViewerActivity viewer = v.ready("Press.rvt");
        viewer.findViewById(R.id.viewer_docked_bar_parts).performClick();
        v.host.settle();
        RecyclerView list = viewer.findPanel(PartsFragment.class).getView().findViewById(R.id.viewer_right_panel_parts_recycler_view);
        // Each part row has its own menu button, which opens a popup menu.
        CommentsTest.row(list, "Body1").findViewById(R.id.item_menu_button).performClick();
        v.host.settle();
        // The popup's ListView is found inside the content view of the latest popup window.
        ListView items = Host.find(shadowOf(Host.app()).getLatestPopupWindow().getContentView(), ListView.class);
        // The isolate entry is found by its item id, not by a fixed position, so the test does not
        // depend on the order of the menu entries.
        int isolate = 0;
        while (((MenuItem) items.getAdapter().getItem(isolate)).getItemId() != R.id.actions_menu_isolate)
            isolate++;
        // Recording starts only after the popup is open, so scripts.get(0) is the command sent by
        // the isolate click.
        List<String> scripts = MarkupTest.recordScripts(viewer);
        // The click is made with the row view from the adapter, at the isolate position, with id
        // 0.
        items.performItemClick(items.getAdapter().getView(isolate, null, items), isolate, 0);
        v.host.settle();
        assertEquals("StandInViewer.isolate([2])", scripts.get(0));
        assertEquals(viewer.getString(R.string.contextual_menu_isolate), ShadowToast.getTextOfLatestToast());
    }
}
