/*
 * Builds the viewer settings dialog from its fragment arguments. It inflates the layout, shows
 * only the controls that fit a 3D or 2D sheet, and seeds them from the passed settings and saved
 * preferences. Then it attaches listeners that keep a reference to this fragment and change its
 * public fields directly. Changes reach the hosting activity, which onAttach captures as the
 * settings listener, through notifySettingsChanged, which passes the same mutated settings object
 * each time.
 */
package app.viewer.settings;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.evrinex.a360.A360Application;
import com.evrinex.bim360team.R;

import java.util.Map;

import app.download.analytics.Analytics;
import app.prefs.PreferenceStore;

@SuppressWarnings("ConstantConditions")
public class ViewerSettingsDialog extends DialogFragment {

    public final static String TAG = Class.class.getName();

    /**
     * Base analytics parameters; listeners copy this map before adding their own keys.
     */
    public Map<String, String> analyticsParams;

    public A360Application app;

    public PreferenceStore prefs;

    public interface OnSettingsChangedListener {
        void onSettingsChanged(ViewerSettings settings);
    }

    /**
     * One instance is shared and mutated in place by every listener.
     */
    public ViewerSettings settings;

    public OnSettingsChangedListener settingsListener;

    public RadioButton freeOrbitButton;

    public RadioButton constraintOrbitButton;

    public Switch viewCubeSwitch;

    public Switch walkthroughSwitch;

    public Switch gravitySwitch;

    public Switch darkBackgroundSwitch;

    public TextView focalLengthText;

    public Button focalLengthResetButton;

    /**
     * Null means no focal length was supplied, which leaves the reset button disabled.
     */
    public Double focalLength = null;

    //parent layouts for views
    public View orbitRadioGroupWrapper;
    public View viewCubeWrapper;
    public View focalLengthWrapper;
    public View walkthroughWrapper;
    public View gravityWrapper;
    public View darkBackgroundWrapper;

    public boolean is3DSheet;

    /**
     * Selects which background preference key the dark background listener writes.
     */
    public boolean isPaperSheet = false;


    /**
     * The argument checks below run in order, and a missing argument leaves the field at its
     * default, except that settings always gets a value.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Without this argument the viewer's defaults are used: free orbit, walkthrough off.
        if(getArguments() != null && getArguments().containsKey("ARGS_VIEWER_SETTINGS")) {
            settings = (ViewerSettings) getArguments().get("ARGS_VIEWER_SETTINGS");
        } else {
            String msg = TAG +" should be instantiated with ViewerSettingObject";
            settings = new ViewerSettings(ViewerSettings.OrbitMode.FREE, ViewerSettings.WalkthroughMode.WALKTHROUGH_OFF);
        }

        if(getArguments() != null && getArguments().containsKey("ARGS_ANALYTICS_PARAMS")) {
            analyticsParams = (Map<String, String>) getArguments().getSerializable("ARGS_ANALYTICS_PARAMS");
        } else {
            String msg = TAG + " should be instantiated with analyticsParams";
        }

        if(getArguments() != null && getArguments().containsKey("ARGS_IS_3D_SHEET")) {
            is3DSheet = getArguments().getBoolean("ARGS_IS_3D_SHEET", false);
        } else {
            String  msg = TAG + " should be instantiated with isSheet3D";
        }

        if(getArguments() != null && getArguments().containsKey("ARGS_IS_PAPER_SHEET")) {
            isPaperSheet = getArguments().getBoolean("ARGS_IS_PAPER_SHEET", false);
        }

        if(getArguments() != null && getArguments().containsKey("ARGS_FOCAL_LENGTH")) {
            // Read only when the key is present, so focalLength stays null otherwise.
            focalLength = getArguments().getDouble("ARGS_FOCAL_LENGTH");
        }


        // Uses getActivity() without a null check, so the fragment must be attached here; the
        // application provides the preference store shared with the listeners.
        app = (A360Application) getActivity().getApplicationContext();
        prefs = app.getPrefs();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.fragment_viewer_settings, null);

        freeOrbitButton = (RadioButton) v.findViewById(R.id.fragment_viewer_settings_orbit_free);
        constraintOrbitButton = (RadioButton) v.findViewById(R.id.fragment_viewer_settings_orbit_constraint);
        viewCubeSwitch = (Switch) v.findViewById(R.id.fragment_viewer_settings_viewcube);
        focalLengthText = (TextView) v.findViewById(R.id.fragment_viewer_settings_focal_length_text);
        focalLengthResetButton = (Button) v.findViewById(R.id.fragment_viewer_settings_focal_length_reset);
        walkthroughSwitch = (Switch) v.findViewById(R.id.fragment_viewer_settings_walkthrough);
        gravitySwitch = (Switch) v.findViewById(R.id.fragment_viewer_settings_gravity);
        darkBackgroundSwitch = (Switch) v.findViewById(R.id.fragment_viewer_settings_dark_background_toggle);

        //parent layouts for views
        orbitRadioGroupWrapper = v.findViewById(R.id.fragment_viewer_settings_orbit_radio_group_wrapper);
        viewCubeWrapper = v.findViewById(R.id.fragment_viewer_settings_viewcube_wrapper);
        focalLengthWrapper = v.findViewById(R.id.fragment_viewer_settings_focal_length_wrapper);
        walkthroughWrapper = v.findViewById(R.id.fragment_viewer_settings_walkthrough_wrapper);
        gravityWrapper = v.findViewById(R.id.fragment_viewer_settings_gravity_wrapper);
        darkBackgroundWrapper = v.findViewById(R.id.fragment_viewer_settings_dark_background_toggle_wrapper);    //for 2D
        
        String msg = TAG + " mIsSheet3D: " + is3DSheet;

        //hide or display views based on whether the sheet is 3D
        orbitRadioGroupWrapper.setVisibility(is3DSheet? View.VISIBLE : View.GONE);
        viewCubeWrapper.setVisibility(is3DSheet? View.VISIBLE : View.GONE);
        focalLengthWrapper.setVisibility(is3DSheet? View.VISIBLE : View.GONE);
        walkthroughWrapper.setVisibility(is3DSheet? View.VISIBLE : View.GONE);
        gravityWrapper.setVisibility(is3DSheet? View.VISIBLE : View.GONE);
        // The inverse of the lines above: dark background applies only to 2D sheets.
        darkBackgroundWrapper.setVisibility(is3DSheet? View.GONE : View.VISIBLE);

        //gravity option is always hidden
        gravityWrapper.setVisibility(View.GONE);

        // The number is truncated with intValue, for example 35.7 becomes 35 and is passed as the
        // format argument of the suffix string.
        if (focalLength!=null) {
            focalLengthText.setText(String.format("%s: %s",
                getString(R.string.viewer_focal_length_prefix),
                getString(R.string.viewer_focal_length_suffix, focalLength.intValue())));
        } else {
            focalLengthResetButton.setEnabled(false);
        }

        // Controls are seeded before the listeners are attached below, so these setChecked calls
        // do not fire any listener or analytics.
        if(null != settings) {
            ((settings.orbitMode == ViewerSettings.OrbitMode.CONSTRAINT) ? constraintOrbitButton : freeOrbitButton).setChecked(true);
            // The view cube state comes from preferences rather than settings, and it defaults to
            // shown.
            boolean showViewCube = prefs.getBooleanOrDefault(R.string.pref_show_view_cube, true);
            viewCubeSwitch.setChecked(showViewCube);
            boolean walkthroughOff = (settings.walkthroughMode == ViewerSettings.WalkthroughMode.WALKTHROUGH_OFF);
            walkthroughSwitch.setChecked(!walkthroughOff);
            // Gravity can be changed only while walkthrough is on; WalkthroughListener keeps this
            // rule when the switch changes.
            gravitySwitch.setEnabled(!walkthroughOff);
            gravitySwitch.setChecked(settings.walkthroughMode == ViewerSettings.WalkthroughMode.WALKTHROUGH_WITH_GRAVITY);

            ViewerSettings.Theme theme = settings.theme;
            // A null theme, as left by the two-argument constructor, is shown as light.
            if (theme == null || theme != ViewerSettings.Theme.DARK) {
                darkBackgroundSwitch.setChecked(false);
            } else {
                darkBackgroundSwitch.setChecked(true);
            }
        }

        //set up listeners
        OrbitModeListener orbitModeListener = new OrbitModeListener(this);
        // One instance serves both buttons, because it reads only the constraint button's state.
        freeOrbitButton.setOnClickListener(orbitModeListener);
        constraintOrbitButton.setOnClickListener(orbitModeListener);
        // A click listener, not a checked-change listener, so programmatic setChecked calls do not
        // save preferences.
        viewCubeSwitch.setOnClickListener(new ViewCubeListener(this));
        focalLengthResetButton.setOnClickListener(new FocalLengthResetListener(this));
        walkthroughSwitch.setOnCheckedChangeListener(new WalkthroughListener(this));
        gravitySwitch.setOnCheckedChangeListener(new GravityListener(this));
        darkBackgroundSwitch.setOnCheckedChangeListener(new DarkBackgroundListener(this));

        View titleView = inflater.inflate(R.layout.dialog_titled, null);
        ((TextView) titleView.findViewById(R.id.dialog_title)).setText(R.string.component_tabswitcher_tab_item_settings);

        RelativeLayout dialogBody = (RelativeLayout) titleView.findViewById(R.id.dialog_body);
        dialogBody.addView(v);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(titleView);

        if(getActivity() != null) {
            Analytics.logEventNamed(getActivity(), Analytics.Severity.DEBUG, getString(R.string.analytics_event_name_viewer_settings));
        }

        return builder.create();
    }

    /**
     * The hosting activity must implement OnSettingsChangedListener; otherwise attaching throws
     * ClassCastException naming the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            settingsListener = (OnSettingsChangedListener) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implement OnSettingsChangedListener");
        }
    }

    /**
     * Passes the shared settings object itself, so the receiver sees every later change made by
     * the listeners.
     */
    public static void notifySettingsChanged(ViewerSettingsDialog dialog) {
        if (dialog.settingsListener != null) {
            dialog.settingsListener.onSettingsChanged(dialog.settings);
        }
    }

    /*
     Derives the walkthrough mode from the walkthrough and gravity switches.
     */
    public static void updateWalkthroughMode(ViewerSettingsDialog dialog) {
        // Walkthrough off gives OFF whatever the gravity switch shows. On with gravity checked
        // gives WITH_GRAVITY, and on without it gives WITHOUT_GRAVITY.
        dialog.settings.walkthroughMode = dialog.walkthroughSwitch.isChecked() ?
                (dialog.gravitySwitch.isChecked() ? ViewerSettings.WalkthroughMode.WALKTHROUGH_WITH_GRAVITY
                        : ViewerSettings.WalkthroughMode.WALKTHROUGH_WITHOUT_GRAVITY)
                : ViewerSettings.WalkthroughMode.WALKTHROUGH_OFF;
    }

}
