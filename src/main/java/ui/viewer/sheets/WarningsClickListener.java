package ui.viewer.sheets;

import android.view.View;

import c.b.g.a.k_2;

import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.SheetEntity;

/**
 * Shows the errors and warnings of a sheet when its message indicator is clicked.
 */
public class WarningsClickListener implements View.OnClickListener{
    public final SheetsFragment adapter;
    public final SheetEntity sheet;

    /**
     * A new listener is made on every bind, so the sheet is always the one the row shows now.
     */
    public WarningsClickListener(final SheetsFragment adapter, final SheetEntity sheet){
        this.adapter = adapter;
        this.sheet = sheet;
    }

    @Override
    public void onClick(View v) {
        final k_2.a builder = new k_2.a(adapter.getActivity());
        final String details = sheet.messages.getErrorsAndWarningsStrings();
        builder.a.h = details;
        // The title's plural form follows the message count, so one message and several get
        // different wording.
        final String title = adapter.getResources().getQuantityString(R.plurals.warning, sheet.messages.getCount());
        builder.a.f = title;
        builder.b(R.string.ok, null);
        builder.b();
    }
}
