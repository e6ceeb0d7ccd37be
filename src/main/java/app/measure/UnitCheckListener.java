package app.measure;

import android.widget.RadioGroup;

/**
 * Routes a checked radio button to the matching handler by page. checkedId is the option's
 * ordinal, set in createRadioButton.
 */
public class UnitCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final MeasureSettingsDialog dialog;
    public final MeasureSettingsDialog.SettingsPage page;

    public UnitCheckListener(MeasureSettingsDialog dialog, MeasureSettingsDialog.SettingsPage page){
        this.dialog = dialog;
        this.page = page;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch(page) {
            case Units:
                dialog.onUnitsSelected(checkedId);
                break;
            case Angle:
                dialog.onAngleSelected(checkedId);
                break;
            case Precision:
                dialog.onPrecisionSelected(checkedId);
        }
    }
}
