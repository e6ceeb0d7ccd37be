/*
 * Handles a tap on one sheet row by asking the fragment's selection handler to open the sheet,
 * then updating the fragment's current or pending sheet so the list redraws. Animation sheets
 * outside the WebGL viewer take a separate path: they open only when their animation data exists,
 * and otherwise a long toast appears.
 */
package ui.viewer.sheets;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.SheetEntity;

/**
 * Listens to sheet clicks and handles situations depending on the sheet type
 * and the sheet state
 */
public class SheetClickListener implements View.OnClickListener {
    public final SheetsFragment owner;
    public final SheetEntity sheet;
    public final Context context;

    public SheetClickListener(final SheetsFragment owner,
                              final SheetEntity sheet,
                              final Context context) {
        this.owner = owner;
        this.sheet = sheet;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Checked before the general path, so in a non-WebGL viewer an animation sheet never
        // changes the last access time, the current sheet or the pending state.
        if( !owner.isWebGlViewer && sheet.isFusion360Animation() ) {
            if(sheet.isFusion360AnimationDataExists()) {
                owner.selectionHandler.handleSheetClick(sheet);
            } else {
                final Toast toast = Toast.makeText(context, R.string.fusion_animation_error, Toast.LENGTH_LONG);
                toast.show();
            }
            return;
        }
        // A true result means the view changed. The sheet's last access time is stamped through
        // the activity's content resolver, and the sheet becomes current, which also clears any
        // pending id.
        if(owner.selectionHandler.handleSheetClick(sheet)) {
            sheet.setLastAccesseToNow(owner.getActivity().getContentResolver());
            owner.selectSheet(sheet.id);
        } else if(sheet.isLmv()) {
            owner.pendingSheetId = sheet.id;
            owner.dataHelper.notifyDataSetChanged();
        }
    }
}
