/*
 * Tests the viewer's side panels and tools through the host. drawing() uploads a file whose
 * content lines name sheets and layers and opens it fully loaded, while model tests use v.ready.
 * Actions are driven by clicks or menu selections, each followed by a host settle. They are
 * checked through lastScript, the last command sent to the page, along with preferences read
 * through prefs() and toasts. settings() opens the viewer settings dialog only after answering the
 * page's focal-length query, and row() finds list rows by their text so they can be tapped.
 */
package viewertest;

import android.app.Dialog;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.ui.activities.viewer.ViewerActivity;
import com.evrinex.bim360team.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.measure.MeasureFragment;
import app.measure.MeasureSettingsDialog;
import app.prefs.PreferenceStore;
import app.viewer.LmvDelegate;
import app.viewer.settings.ViewerSettingsDialog;
import host.Host;
import host.HostAccountManager;
import ui.viewer.sheets.SheetsFragment;
import viewer.layers.LayerListFragment;
import viewer.screenshot.share.ScreenshotShareDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static viewertest.MarkupTest.lastScript;

/** The viewer's panels and tools: sheets, layers, viewer settings, view cube, measure. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostAccountManager.class)
public class ViewerPanelsTest {

    /** A drawing with two layouts besides its model sheet and two layers, opened in the viewer and loaded by the page. */
    static ViewerActivity drawing(Viewing v, String name) {
        // The delay is set to 0 before uploading; each content line names a sheet or a layer, and
        // the order of those lines is what later assertions rely on.
        Viewing.translateIn(0);
        v.fileId = v.upload(name, "sheet: Ground floor\nsheet: Roof\nlayer: Walls\nlayer: Doors\n");
        v.signIn();
        ViewerActivity viewer = v.open(v.fileId);
        v.pageLoaded(viewer);
        return viewer;
    }

    /** The row of a list panel that shows text; null if none. */
    static View row(ListView list, String text) {
        // Each row is asked for with a null convertView and is not attached to the list; the first
        // row containing the text wins, and a null result makes callers fail on their next call.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (CommentsTest.contains(row, text))
                return row;
        }
        return null;
    }

    static PreferenceStore prefs() {
        // Casts the host's application, so it throws ClassCastException unless the app under test
        // is an A360Application.
        return ((A360Application) Host.app()).getPrefs();
    }

    /** The viewer's settings dialog, opened from its menu once the page answers its focal length (24, as index.html's). */
    static Dialog settings(Viewing v, ViewerActivity viewer) {
        // The menu click alone does not produce the dialog: it sends the focal-length query, and
        // the test answers through the last evaluated script's callback with 24 before looking the
        // dialog up.
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.viewer_menu_settings));
        assertEquals("StandInViewer.getFocalLength()", lastScript(viewer));
        shadowOf(((LmvDelegate) viewer.viewerPresenter.activeDelegate).viewerFragment.mWebView).getLastEvaluatedJavascriptCallback().onReceiveValue("24");
        v.host.settle();
        return ((ViewerSettingsDialog) viewer.getSupportFragmentManager().findFragmentByTag(ViewerActivity.TAG_DIALOG)).getDialog();
    }

    @Test
    public void sheetsPanelListsTheFilesSheetsAndATapShowsTheChosenSheet() {
        Viewing v = new Viewing(new Host(OpenFileTest.QUIET), "panels12sheets@example.com");
        ViewerActivity viewer = drawing(v, "Site.dwg");
        View tab = viewer.findViewById(R.id.viewer_docked_bar_sheets);
        assertEquals(View.VISIBLE, tab.getVisibility());
        tab.performClick();
        v.host.settle();
        ListView list = viewer.findPanel(SheetsFragment.class).getView().findViewById(R.id.viewer_right_panel_sheets);
        // Three rows: the model sheet plus the Ground floor and Roof sheets named in drawing().
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(Host.tap(row(list, "Roof"), "Roof"));
        v.host.settle();
        assertEquals("Roof", viewer.currentSheet.title);
        // Roof is the second sheet line in the upload and its URL carries the encoded path /2.f2d;
        // the active delegate's fragment must be loading that same URL.
        assertTrue(viewer.currentSheet.getFileUrl(), viewer.currentSheet.getFileUrl().contains("%2F2.f2d"));
        LmvDelegate shown = (LmvDelegate) viewer.viewerPresenter.activeDelegate;
        assertEquals(viewer.currentSheet.getFileUrl(), shown.viewerFragment.getArguments().getString("com.evrinex.lmv.bridge.LmvFragment.url"));
    }

    @Test
    public void layersPanelListsTheDrawingsLayersAndHidesOrIsolatesTheTappedOne() {
        Viewing v = new Viewing(new Host(OpenFileTest.QUIET), "panels12layers@example.com");
        ViewerActivity viewer = drawing(v, "Plan.dwg");
        viewer.findViewById(R.id.viewer_docked_bar_layers).performClick();
        v.host.settle();
        LayerListFragment layers = viewer.findPanel(LayerListFragment.class);
        assertEquals(View.VISIBLE, layers.listView.getVisibility());
        row(layers.listView, "Walls").findViewById(R.id.layer_object_visibility).performClick();
        // Layers are addressed by 1-based position in the upload: Walls, the first layer line, is
        // sent as [1], and Doors below it as [2].
        assertEquals("StandInViewer.hideLayer([1])", lastScript(viewer));

        View isolate = layers.getView().findViewById(R.id.viewer_layer_and_object_isolate);
        assertFalse(isolate.isEnabled()); // nothing to isolate until a layer is chosen
        // Tapping the row itself, not its visibility icon, is what enables isolate.
        row(layers.listView, "Doors").performClick();
        assertTrue(isolate.isEnabled());
        isolate.performClick();
        assertEquals("StandInViewer.isolateLayer([2])", lastScript(viewer));
    }

    @Test
    public void settingsChangesReachTheModelAndTheSavedPreferences() {
        Viewing v = new Viewing(new Host(OpenFileTest.QUIET), "panels12settings@example.com");
        ViewerActivity viewer = v.ready("Hall.rvt");
        Dialog dialog = settings(v, viewer);
        assertFalse(dialog.findViewById(R.id.fragment_viewer_settings_dark_background_toggle).isShown()); // a paper background only
        dialog.findViewById(R.id.fragment_viewer_settings_walkthrough).performClick();
        assertEquals("StandInViewer.setSetting('firstPerson', true)", lastScript(viewer));

        // Reset sends the 24 the page answered in settings(), and the label is left holding the
        // bare prefix with no number after it.
        dialog.findViewById(R.id.fragment_viewer_settings_focal_length_reset).performClick();
        v.host.settle();
        assertEquals("StandInViewer.setFocalLength(24)", lastScript(viewer));
        assertEquals(viewer.getString(R.string.viewer_focal_length_prefix),
                ((TextView) dialog.findViewById(R.id.fragment_viewer_settings_focal_length_text)).getText().toString());
    }

    @Test
    public void viewCubeTurnsTheModelToTheChosenViewAndTheSettingsHideIt() {
        Viewing v = new Viewing(new Host(OpenFileTest.QUIET), "panels12cube@example.com");
        ViewerActivity viewer = v.ready("Tower.rvt");
        View cube = viewer.findViewById(R.id.viewcube_overlay);
        assertEquals(View.VISIBLE, cube.getVisibility());
        cube.performClick();
        v.host.settle();
        Menu views = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        // Six views in the cube's popup; the item is triggered by its id, 4, not by its position.
        assertEquals(6, views.size());
        views.performIdentifierAction(4, 0); // Top
        assertEquals("StandInViewer.setSetting('viewCubeView', 'top')", lastScript(viewer));
        assertEquals("Top view", ShadowToast.getTextOfLatestToast());

        settings(v, viewer).findViewById(R.id.fragment_viewer_settings_viewcube).performClick();
        v.host.settle();
        // The default passed is true, so this passes only if the toggle wrote false; the cube must
        // also end up GONE, not INVISIBLE.
        assertFalse(prefs().getBoolean(R.string.pref_show_view_cube, true));
        assertEquals(View.GONE, cube.getVisibility());
    }

    @Test
    public void measureFromTheMenuTakesTheChosenUnitsAndSharesTheMeasuredView() {
        Viewing v = new Viewing(new Host(OpenFileTest.QUIET), "panels12measure@example.com");
        ViewerActivity viewer = v.ready("Beam.rvt");
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.viewer_menu_measure));
        v.host.settle();
        MeasureFragment measure = (MeasureFragment) viewer.getSupportFragmentManager().findFragmentByTag(ViewerActivity.TAG_TOOL);
        // Opening the tool alone selects distance measuring, before any tool button is pressed.
        assertEquals("StandInViewer.setSetting('measureType', 'distance')", lastScript(viewer));
        assertEquals(View.GONE, measure.mAreaToolView.getVisibility()); // areas are measured on drawings
        measure.getView().findViewById(R.id.measure_tool_angle).performClick();
        v.host.settle();
        assertEquals("StandInViewer.setSetting('measureType', 'angle')", lastScript(viewer));

        measure.getView().findViewById(R.id.measure_settings).performClick();
        v.host.settle();
        Dialog units = ((MeasureSettingsDialog) viewer.getSupportFragmentManager().findFragmentByTag("MeasureSettingsFragment")).getDialog();
        units.findViewById(R.id.fragment_measure_settings_units_wrapper).performClick();
        ((RadioButton) units.findViewById(MeasureSettingsDialog.LengthUnitOption.Meters.ordinal())).performClick();
        assertEquals("StandInViewer.setSetting('units', 'm')", lastScript(viewer));
        assertEquals("Meters", prefs().getString(R.string.pref_measure_units));

        measure.getView().findViewById(R.id.measure_share).performClick();
        v.host.settle();
        // Sharing asks the page for a snapshot; the share dialog exists only after onSnapShotTaken
        // answers, and it lives in the measure fragment's child manager, not the activity's.
        assertTrue(lastScript(viewer), lastScript(viewer).contains("getSnapShot"));
        Viewing.page(viewer).onSnapShotTaken(ScreenshotTest.PNG);
        v.host.settle();
        ScreenshotShareDialog share = (ScreenshotShareDialog) measure.getChildFragmentManager().findFragmentByTag("TAG_MEASURE_SCREENSHOT_SHARE_FRAGMENT");
        assertTrue(new File(share.filePath).exists());

        measure.getView().findViewById(R.id.measure_close).performClick();
        v.host.settle();
        // After closing, no TAG_TOOL fragment may remain and the dock must be visible again.
        assertNull(viewer.getSupportFragmentManager().findFragmentByTag(ViewerActivity.TAG_TOOL));
        assertEquals(View.VISIBLE, viewer.dockView.getVisibility());
    }

    /** On a drawing the settings offer only its background, and measuring offers areas. */
    @Test
    public void drawingsTakeADarkBackgroundAndAreaMeasures() {
        Viewing v = new Viewing(new Host(OpenFileTest.QUIET), "panels12paper@example.com");
        ViewerActivity viewer = drawing(v, "Floor.dwg");
        Dialog dialog = settings(v, viewer);
        assertFalse(dialog.findViewById(R.id.fragment_viewer_settings_walkthrough).isShown());
        dialog.findViewById(R.id.fragment_viewer_settings_dark_background_toggle).performClick();
        assertEquals("StandInViewer.setSetting('swapBlackAndWhite', true)", lastScript(viewer));
        // The default passed is false, so the assertion proves the toggle stored true.
        assertTrue(prefs().getBoolean(R.string.pref_dark_paper_sheet_background, false));
        dialog.dismiss();

        Menu menu = new RoboMenu(viewer);
        // onCreateOptionsMenu must fill the RoboMenu first, since onPrepareOptionsMenu works on
        // the items it added; only then is the measure item's enabled state checked.
        viewer.onCreateOptionsMenu(menu);
        viewer.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.viewer_menu_measure).isEnabled());
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.viewer_menu_measure));
        v.host.settle();
        MeasureFragment measure = (MeasureFragment) viewer.getSupportFragmentManager().findFragmentByTag(ViewerActivity.TAG_TOOL);
        assertEquals(View.VISIBLE, measure.mAreaToolView.getVisibility());
        measure.mAreaToolView.performClick();
        assertEquals("StandInViewer.setSetting('measureType', 'area')", lastScript(viewer));
    }
}
