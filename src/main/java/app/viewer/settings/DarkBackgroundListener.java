/*
 * Handles the 2D dark background switch. It turns the switch state into a theme and, when the
 * application is set, saves the boolean under a key chosen by whether the sheet is paper. It logs
 * an analytics event only when the theme really changes. It then writes the theme into the
 * dialog's shared settings and passes them to the settings listener.
 */
package app.viewer.settings;

import android.widget.CompoundButton;

import com.evrinex.bim360team.R;

import app.download.analytics.Analytics;
import app.prefs.PreferenceStore;
import android.support.v4.util.ArrayMap;

/**
 * Toggles between light and dark background, storing the choice
 * separately for paper sheets and regular sheets.
 */
public class DarkBackgroundListener implements CompoundButton.OnCheckedChangeListener{

    public final ViewerSettingsDialog dialog;


    public DarkBackgroundListener(ViewerSettingsDialog dialog) {
        this.dialog = dialog;
    }



    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked maps to DARK and unchecked to LIGHT, so theme is never null here.
        ViewerSettings.Theme theme = isChecked ? ViewerSettings.Theme.DARK: ViewerSettings.Theme.LIGHT;

        if (null != dialog.app) {
            PreferenceStore prefs = dialog.isPaperSheet ? dialog.prefs : dialog.prefs;
            int preferenceKey = dialog.isPaperSheet ? R.string.pref_dark_paper_sheet_background
                    : R.string.pref_dark_regular_sheet_background;

            prefs.putBoolean(preferenceKey, isChecked);


        }

        // This must run before the assignment below, because the comparison uses the old theme;
        // after the assignment the two always match and no event would be sent.
        if(theme != dialog.settings.theme) {
            ArrayMap<String, String> analyticsMap = new ArrayMap<>();
            if(null != theme){
                analyticsMap.put(dialog.getString(R.string.analytics_key_color), theme.name());
            }
            analyticsMap.put(dialog.getString(R.string.analytics_key_is_paper),dialog.getString(
                dialog.isPaperSheet ? R.string.analytics_value_yes : R.string.analytics_value_no));
            Analytics.dispatchEvent(
                dialog.getActivity(),
                Analytics.Severity.INFO,
                dialog.getString(R.string.analytics_event_name_change_background),
                false, analyticsMap);
        }
        // Notifies the listener directly, the same way ViewerSettingsDialog.notifySettingsChanged
        // does.
        dialog.settings.theme = theme;
        if (dialog.settingsListener != null) {
            dialog.settingsListener.onSettingsChanged(dialog.settings);
        }
    }

}
