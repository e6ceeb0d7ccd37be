package viewertest;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrinex.a360.ui.activities.viewer.ViewerActivity;
import com.evrinex.bim360team.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.viewer.parts.PartPropertiesFragment;
import app.viewer.parts.PartsFragment;
import host.Host;
import host.HostAccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 12: the viewer's tools. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostAccountManager.class)
public class ViewerToolsTest {

    @Test
    public void partsListShowsTheModelsPartsAndPropertiesShowTheSelectedOnes() {
        Viewing v = new Viewing(new Host(OpenFileTest.QUIET), "tools12@example.com");
        ViewerActivity viewer = v.ready("Plant.rvt");
        View partsTab = viewer.findViewById(R.id.viewer_docked_bar_parts);
        assertEquals(View.VISIBLE, partsTab.getVisibility());
        partsTab.performClick();
        v.host.settle();
        PartsFragment parts = viewer.findPanel(PartsFragment.class);
        RecyclerView list = parts.getView().findViewById(R.id.viewer_right_panel_parts_recycler_view);
        assertTrue(CommentsTest.shows(list, "Body1"));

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
        viewer.findViewById(R.id.viewer_docked_bar_properties).performClick();
        v.host.settle();
        View panel = viewer.findPanel(PartPropertiesFragment.class).getView();
        TextView message = panel.findViewById(R.id.fragment_empty_state_title);
        assertEquals(viewer.getString(R.string.properties_list_please_select_part), message.getText().toString());
        assertEquals(View.VISIBLE, message.getVisibility());
    }
}
