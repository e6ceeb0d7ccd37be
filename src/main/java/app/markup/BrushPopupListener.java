/*
 * Toggles the fragment's brush drop-down popup on each click: a click while it is showing
 * dismisses it, otherwise it opens anchored below the clicked view.
 */
package app.markup;

import android.view.View;

import app.ui.actionbar.DropDownPopup;

public class BrushPopupListener implements View.OnClickListener
{
    public final MarkupFragment fragment;

    public BrushPopupListener(MarkupFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        DropDownPopup brushPopup = fragment.brushPopup;

        if (brushPopup.isShowing())
        {
            brushPopup.dismiss();
        }
        else
        {
            brushPopup.showAsDropDown(v);
        }
    }
}
