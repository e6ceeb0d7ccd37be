/*
 * Finds the viewer's five docked-bar tab buttons, hooks each one to the activity's docked-bar
 * listener, and keeps all but the comments button in dockedViews. toggleTab makes the chosen tab
 * the only selected one in that list, or clears them all when it was already selected.
 * setTabVisible shows or removes a tab button together with its drawer strip. setTabsClickable
 * turns clicks on or off across the list.
 */
package viewer.controls;

import android.view.View;

import com.evrinex.a360.ui.activities.viewer.ViewerActivity;
import com.evrinex.bim360team.R;

import java.util.ArrayList;

public class DockedBarController {

    public View sheetsButton;
    public View layersButton;
    public View partsButton;
    public View commentsButton;
    public View propertiesButton;

    public ViewerActivity activity;


    public DockedBarController(ViewerActivity activity) {
        this.activity = activity;
        sheetsButton = activity.findViewById(R.id.viewer_docked_bar_sheets);
        activity.assignButtonToDockedBarListener(sheetsButton);

        layersButton = activity.findViewById(R.id.viewer_docked_bar_layers);
        activity.assignButtonToDockedBarListener(layersButton);

        partsButton = activity.findViewById(R.id.viewer_docked_bar_parts);
        activity.assignButtonToDockedBarListener(partsButton);

        commentsButton = activity.findViewById(R.id.viewer_docked_bar_comments);
        activity.assignButtonToDockedBarListener(commentsButton);

        propertiesButton = activity.findViewById(R.id.viewer_docked_bar_properties);
        activity.assignButtonToDockedBarListener(propertiesButton);

        // Only buttons present in the layout are added, in the order sheets, parts, layers,
        // properties; the comments button is never added, so toggleTab and setTabsClickable leave
        // it untouched.
        if (sheetsButton != null) {
            dockedViews.add(sheetsButton);
        }

        if (partsButton != null) {
            dockedViews.add(partsButton);
        }

        if (layersButton != null) {
            dockedViews.add(layersButton);
        }

        if (propertiesButton != null) {
            dockedViews.add(propertiesButton);
        }

    }

    public enum DockedTab {
        Sheets,
        Layers,
        Parts,
        Comments,
        Properties,
    }

    /**
     * Its initializer runs before the constructor body, so the list exists when the buttons are
     * added above.
     */
    public ArrayList<View> dockedViews = new ArrayList<>();


    public void toggleTab(DockedTab tab) {
        View selected = null;

        switch (tab) {
            case Comments:
                selected = commentsButton;
                break;
            case Properties:
                selected = propertiesButton;
                break;
            case Parts:
                selected = partsButton;
                break;
            case Layers:
                selected = layersButton;
                break;
            case Sheets:
                selected = sheetsButton;
            default:
                break;
        }

        // A tab whose button is missing from the layout changes nothing.
        if (selected != null) {
            for (View button : dockedViews) {
                // Each button ends selected only if it is the chosen one and was not selected
                // before: toggling the selected Parts tab clears every button, and toggling it
                // again selects Parts alone.
                button.setSelected(selected.equals(button) && !button.isSelected());
            }
        }
    }

    public void setTabVisible(DockedTab tab, boolean isVisible) {
        switch (tab) {
            case Comments:
                setViewAndStripVisible(isVisible, commentsButton, R.id.viewer_drawer_tabs_strip_comments);
                break;

            case Properties:
                setViewAndStripVisible(isVisible, propertiesButton, R.id.viewer_drawer_tabs_strip_properties);
                break;

            case Parts:
                setViewAndStripVisible(isVisible, partsButton, R.id.viewer_drawer_tabs_strip_parts);
                break;

            case Sheets:
                setViewAndStripVisible(isVisible, sheetsButton, R.id.viewer_drawer_tabs_strip_sheets);
                break;

            case Layers:
                setViewAndStripVisible(isVisible, layersButton, R.id.viewer_drawer_tabs_strip_layers);
                break;

            default:
                break;
        }
    }

    /**
     * Only the buttons in dockedViews are affected, so the comments button keeps its clickability.
     */
    public void setTabsClickable(boolean clickable) {
        for (View v : dockedViews) {
            v.setClickable(clickable);
        }
    }

    public final void setViewAndStripVisible(boolean visible, View view, int id) {
        // Hiding uses GONE, so the tab and its strip give up their layout space; either view may
        // be missing, in which case only the other one changes.
        int visibility = visible ? View.VISIBLE : View.GONE;

        if (view != null) {
            view.setVisibility(visibility);
        }

        View tabStrip = activity.findViewById(id);
        if (tabStrip != null) {
            tabStrip.setVisibility(visibility);
        }
    }

}
