/*
 * Opens a dialog listing a sheet's errors and warnings when its message indicator is tapped. The
 * title is the warning plural for the message count, and an OK button closes the dialog.
 */
package ui.viewer.sheets;

import android.view.View;

import android.support.v7.app.AlertDialog;

import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.SheetEntity;

/**
 * Shows the errors and warnings of a sheet when its message indicator is clicked.
 */
public class WarningsClickListener implements View.OnClickListener{
    public final SheetsFragment adapter;
    public final SheetEntity sheet;

    public WarningsClickListener(final SheetsFragment adapter, final SheetEntity sheet){
        this.adapter = adapter;
        this.sheet = sheet;
    }

    @Override
    public void onClick(View v) {
        // The indicator is visible only when messages is non-null with a positive count, and this
        // method reads messages on that basis.
        final AlertDialog.Builder builder = new AlertDialog.Builder(adapter.getActivity());
        final String details = sheet.messages.getErrorsAndWarningsStrings();
        builder.setMessage(details);
        final String title = adapter.getResources().getQuantityString(R.plurals.warning, sheet.messages.getCount());
        builder.setTitle(title);
        // A null listener means OK only dismisses the dialog.
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }
}
