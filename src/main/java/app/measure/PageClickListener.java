/*
 * Opens one fixed settings page when its view is clicked; showPage attaches one to each non-root
 * row on Home.
 */
package app.measure;

import android.view.View;

public class PageClickListener implements View.OnClickListener {
    public final MeasureSettingsDialog dialog;
    public final MeasureSettingsDialog.SettingsPage page;

    public PageClickListener(MeasureSettingsDialog dialog, MeasureSettingsDialog.SettingsPage page){
        this.dialog = dialog;
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        dialog.openPage(page);
    }
}
