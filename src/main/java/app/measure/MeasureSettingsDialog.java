/*
 * Presents a dialog for choosing the measure tool's length unit, angle unit and decimal precision.
 * It has a Home page that links to one radio-list page per setting. onCreateDialog loads the three
 * current choices from preferences into selections, builds the dialog shell and shows Home.
 * showPage swaps page views into bodyLayout, inflating each page once and caching it in pageViews.
 * Checking a radio button goes through UnitCheckListener to an on...Selected handler, which
 * updates selections, posts the choice on the viewer bus, saves it by constant name and logs an
 * analytics event.
 */
package app.measure;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v7.app.AlertDialog;

import app.download.analytics.Analytics;
import app.prefs.PreferenceStore;
import com.evrinex.a360.A360Application;
import com.evrinex.bim360team.R;
import com.evrinex.lmv.controller.LmvViewerBus;

import java.util.HashMap;
import java.util.Map;

public class MeasureSettingsDialog extends android.support.v4.app.DialogFragment {

    /**
     * Length units offered on the Units page, with a display label and an analytics label for
     * each. The constant name is what gets saved and read back with valueOf, so renaming a
     * constant makes previously saved values fail to load. Declaration order only sets the list
     * order and each button's id.
     */
    public enum LengthUnitOption {
        DecimalFeet(R.string.measure_tool_settings_unit_decimal_feet, R.string.analytics_value_measure_unit_decimal_feet),
        FeetAndFractionInches(R.string.measure_tool_settings_unit_feet_and_fraction_inches, R.string.analytics_value_measure_unit_feet_and_fraction_inches),
        FeetAndDecimalInches(R.string.measure_tool_settings_unit_feet_and_decimal_inches, R.string.analytics_value_measure_unit_feet_and_decimal_inches),
        DecimalInches(R.string.measure_tool_settings_unit_decimal_inches, R.string.analytics_value_measure_unit_decimal_inches),
        FractionInches(R.string.measure_tool_settings_unit_fraction_inches, R.string.analytics_value_measure_unit_fraction_inches),
        Meters(R.string.measure_tool_settings_unit_meters, R.string.analytics_value_measure_unit_meters),
        Centimeters(R.string.measure_tool_settings_unit_centimeters, R.string.analytics_value_measure_unit_centimeters),
        Millimeters(R.string.measure_tool_settings_unit_millimeters, R.string.analytics_value_measure_unit_millimeters);

        /**
         * Label shown on the radio button and as the Home page summary.
         */
        public int labelRes;

        /**
         * String sent as the changed value in the analytics event.
         */
        public int analyticsRes;

        private LengthUnitOption(int labelRes, int analyticsRes) {
            this.labelRes = labelRes;
            this.analyticsRes = analyticsRes;
        }
    }

    /**
     * Angle units offered on the Angle page; saved and restored by name, like LengthUnitOption.
     */
    public enum AngleUnitOption {
        DecimalDegrees(R.string.measure_tool_settings_angle_decimal_degrees, R.string.analytics_value_measure_angle_decimal_degrees),
        MinutesAndSecondsDegrees(R.string.measure_tool_settings_angle_minutes_and_seconds_degrees, R.string.analytics_value_measure_angle_minutes_and_seconds_degrees),
        Radians(R.string.measure_tool_settings_angle_radians, R.string.analytics_value_measure_angle_radians);

        public int labelRes;

        public int analyticsRes;

        private AngleUnitOption(int labelRes, int analyticsRes) {
            this.labelRes = labelRes;
            this.analyticsRes = analyticsRes;
        }
    }

    /**
     * Precision choices, each carrying its display text, the number of decimals posted to the
     * viewer, and an analytics label. For example, P001 shows "0.01", posts 2 and is saved as
     * "P001".
     */
    public enum PrecisionOption {
        P0("0", 0, R.string.analytics_value_measure_precision_0),
        P01("0.1", 1, R.string.analytics_value_measure_precision_01),
        P001("0.01", 2, R.string.analytics_value_measure_precision_001),
        P0001("0.001", 3, R.string.analytics_value_measure_precision_0001),
        P00001("0.0001", 4, R.string.analytics_value_measure_precision_00001),
        P000001("0.00001", 5, R.string.analytics_value_measure_precision_000001);

        public String value;

        public int precisionCode;

        public int analyticsRes;

        private PrecisionOption(String value, int precisionCode, int analyticsRes) {
            this.value = value;
            this.precisionCode = precisionCode;
            this.analyticsRes = analyticsRes;
        }
    }

    /**
     * Pages the dialog can show. Only Home is the root, so it has no back arrow and no row of its
     * own, hence its zero ids. For the other pages, wrapperId is the row on the Home layout that
     * opens the page and descriptionId is the TextView on that row that shows the current choice.
     */
    public static enum SettingsPage {
        Home(true, R.string.measure_tool_settings, 0, 0),
        Units(false, R.string.measure_tool_settings_units, R.id.fragment_measure_settings_units_wrapper, R.id.fragment_measure_settings_units_description),
        Angle(false, R.string.measure_tool_settings_angle, R.id.fragment_measure_settings_angle_wrapper, R.id.fragment_measure_settings_angle_description),
        Precision(false, R.string.measure_tool_settings_precision, R.id.fragment_measure_settings_precision_wrapper, R.id.fragment_measure_settings_precision_description);

        public boolean isRoot;

        public int titleRes;

        public int wrapperId;

        public int descriptionId;

        private SettingsPage(boolean isRoot, int titleRes, int wrapperId, int descriptionId) {
            this.isRoot = isRoot;
            this.titleRes = titleRes;
            this.wrapperId = wrapperId;
            this.descriptionId = descriptionId;
        }
    }

    /**
     * Extra analytics parameters passed in the arguments, or null when none were given; copied
     * into every event this dialog logs.
     */
    public HashMap<String, String> analyticsParams;
    public PreferenceStore preferences;
    /**
     * Current choice per setting page, keyed Units, Angle and Precision with values of the
     * matching option enum; Home reads all three, so they must be filled before Home is shown.
     */
    public Map<MeasureSettingsDialog.SettingsPage, Object> selections;
    /**
     * Inflated page views, cached so each page is built once and keeps its radio state for the
     * life of the dialog.
     */
    public Map<MeasureSettingsDialog.SettingsPage, View> pageViews;
    public Toolbar toolbar;
    public RelativeLayout bodyLayout;
    /**
     * Back-arrow handler on sub-pages; always returns to Home, which refreshes its summaries.
     */
    public final View.OnClickListener homeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MeasureSettingsDialog.this.openPage(MeasureSettingsDialog.SettingsPage.Home);
        }

    };

    public void openPage(MeasureSettingsDialog.SettingsPage page) {
        this.showPage(page);
    }

    /**
     * Clearing bodyLayout first matters because cached views are re-added; a view still attached
     * to its old parent cannot be added again.
     */
    public final void showPage(MeasureSettingsDialog.SettingsPage page) {
        this.bodyLayout.removeAllViews();
        this.toolbar.setTitle(this.getString(page.titleRes));
        if(!page.isRoot) {
            this.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            this.toolbar.setNavigationOnClickListener(this.homeClickListener);
        } else {
            this.toolbar.setNavigationIcon(null);
        }

        // A page is inflated only on its first visit; later visits reuse the cached view.
        View content = this.pageViews.get(page);
        if(content == null) {
            if(page == MeasureSettingsDialog.SettingsPage.Home) {
                content = this.getActivity().getLayoutInflater().inflate(R.layout.fragment_measure_settings, null);
                MeasureSettingsDialog.SettingsPage[] pages;
                int count = (pages = MeasureSettingsDialog.SettingsPage.values()).length;

                // Wires each non-root row on Home to open its page; the root is skipped since it
                // has no wrapper row.
                for(int i = 0; i < count; ++i) {
                    MeasureSettingsDialog.SettingsPage p = pages[i];
                    if(!p.isRoot) {
                        content.findViewById(p.wrapperId).setOnClickListener(new PageClickListener(this, p));
                    }
                }
            } else {
                content = this.getActivity().getLayoutInflater().inflate(R.layout.fragment_measure_settings_page, null);
                // Full width, height wrapped to content.
                content.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
                RadioGroup group = (RadioGroup)content.findViewById(R.id.fragment_measure_settings_radio_group);
                switch(page) {
                    case Units:
                        LengthUnitOption[] units;
                        int unitCount = (units = MeasureSettingsDialog.LengthUnitOption.values()).length;
                        LengthUnitOption unit = (LengthUnitOption)this.selections.get(MeasureSettingsDialog.SettingsPage.Units);

                        for(int i = 0; i < unitCount; ++i) {
                            MeasureSettingsDialog.LengthUnitOption option = units[i];
                            // The ordinal becomes the button id, which UnitCheckListener passes
                            // back as the index into values(); the button matching the current
                            // selection starts checked.
                            group.addView(this.createRadioButton(option.ordinal(), this.getString(option.labelRes), option == unit));
                        }
                        break;
                    case Angle:
                        AngleUnitOption[] angles;
                        int angleCount = (angles = MeasureSettingsDialog.AngleUnitOption.values()).length;
                        AngleUnitOption angle = (AngleUnitOption)this.selections.get(MeasureSettingsDialog.SettingsPage.Angle);

                        for(int i = 0; i < angleCount; ++i) {
                            MeasureSettingsDialog.AngleUnitOption option = angles[i];
                            group.addView(this.createRadioButton(option.ordinal(), this.getString(option.labelRes), option == angle));
                        }
                        break;
                    case Precision:
                        MeasureSettingsDialog.PrecisionOption[] precisions;
                        int precisionCount = (precisions = MeasureSettingsDialog.PrecisionOption.values()).length;
                        MeasureSettingsDialog.PrecisionOption selected = (MeasureSettingsDialog.PrecisionOption)this.selections.get(MeasureSettingsDialog.SettingsPage.Precision);

                        for(int i = 0; i < precisionCount; ++i) {
                            MeasureSettingsDialog.PrecisionOption option = precisions[i];
                            group.addView(this.createRadioButton(option.ordinal(), option.value, option == selected));
                        }
                }

                // Attached only after the buttons are added and pre-checked, so the initial
                // checked state does not trigger a save or an analytics event.
                group.setOnCheckedChangeListener(new UnitCheckListener(this, page));
            }

            this.pageViews.put(page, content);
        }

        // Home summaries are refreshed on every show, not only on inflation, so a choice made on a
        // sub-page appears when the user returns.
        if(page == MeasureSettingsDialog.SettingsPage.Home) {
            LengthUnitOption lengthUnit = (LengthUnitOption)this.selections.get(MeasureSettingsDialog.SettingsPage.Units);
            ((TextView)content.findViewById(MeasureSettingsDialog.SettingsPage.Units.descriptionId)).setText(lengthUnit.labelRes);
            AngleUnitOption angleUnit = (AngleUnitOption)this.selections.get(MeasureSettingsDialog.SettingsPage.Angle);
            ((TextView)content.findViewById(MeasureSettingsDialog.SettingsPage.Angle.descriptionId)).setText(angleUnit.labelRes);
            PrecisionOption precision = (PrecisionOption)this.selections.get(MeasureSettingsDialog.SettingsPage.Precision);
            ((TextView)content.findViewById(MeasureSettingsDialog.SettingsPage.Precision.descriptionId)).setText(precision.value);
        }

        this.bodyLayout.addView(content);
    }

    /**
     * Builds one radio item from its layout. The id is the option's ordinal, which is only unique
     * within a single page's group.
     */
    public final RadioButton createRadioButton(int index, String text, boolean checked) {
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        RadioButton button = (RadioButton)inflater.inflate(R.layout.fragment_measure_settings_radio_item, null);
        button.setId(index);
        button.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        button.setText(text);
        button.setChecked(checked);
        return button;
    }

    /**
     * Returns DecimalInches when nothing has been saved yet. A stored name that matches no
     * constant makes valueOf throw IllegalArgumentException.
     */
    public static LengthUnitOption loadUnits(PreferenceStore preferences) {
        String tool = preferences.getString(R.string.pref_measure_units);
        return tool != null?MeasureSettingsDialog.LengthUnitOption.valueOf(tool):MeasureSettingsDialog.LengthUnitOption.DecimalInches;
    }

    /**
     * Defaults to DecimalDegrees when no angle has been saved.
     */
    public static AngleUnitOption loadAngle(PreferenceStore preferences) {
        String angle = preferences.getString(R.string.pref_measure_angle);
        return angle != null?MeasureSettingsDialog.AngleUnitOption.valueOf(angle):MeasureSettingsDialog.AngleUnitOption.DecimalDegrees;
    }

    /**
     * Defaults to P0001, four decimals, when no precision has been saved.
     */
    public static MeasureSettingsDialog.PrecisionOption loadPrecision(PreferenceStore preferences) {
        String precision = preferences.getString(R.string.pref_measure_precision);
        return precision != null?MeasureSettingsDialog.PrecisionOption.valueOf(precision):MeasureSettingsDialog.PrecisionOption.P0001;
    }

    /**
     * type is the resource for the setting category and is logged under the value key, while value
     * is the option's analytics resource and is logged under the changed key. The base parameters
     * are copied so the shared map is not altered.
     */
    public final void trackUnitsChanged(int type, int value) {
        HashMap params = this.analyticsParams != null?new HashMap(this.analyticsParams):new HashMap();
        params.put(this.getString(R.string.analytics_key_value), this.getString(type));
        params.put(this.getString(R.string.analytics_key_changed), this.getString(value));
        Analytics.logEvent(this.getContext(), Analytics.Severity.INFO, R.string.analytics_event_name_measure_units_changed, params);
    }

    /**
     * index is the checked button id, i.e. the ordinal. Selections is updated first so Home shows
     * the new unit. The viewer receives the constant name, and the same name is stored for
     * loadUnits.
     */
    public final void onUnitsSelected(int index) {
        LengthUnitOption unit = LengthUnitOption.values()[index];
        this.selections.put(MeasureSettingsDialog.SettingsPage.Units, unit);
        LmvViewerBus.MeasureEvent.postSetUnits(unit.name());
        this.preferences.putString(R.string.pref_measure_units, unit.name());
        this.trackUnitsChanged(R.string.analytics_value_measure_units, unit.analyticsRes);
    }

    /**
     * Same sequence as onUnitsSelected, for the angle unit.
     */
    public final void onAngleSelected(int index) {
        AngleUnitOption angleUnit = AngleUnitOption.values()[index];
        this.selections.put(MeasureSettingsDialog.SettingsPage.Angle, angleUnit);
        LmvViewerBus.MeasureEvent.postSetAngle(angleUnit.name());
        this.preferences.putString(R.string.pref_measure_angle, angleUnit.name());
        this.trackUnitsChanged(R.string.analytics_value_measure_angle, angleUnit.analyticsRes);
    }

    /**
     * Unlike the unit handlers, the viewer receives the numeric decimal count, while preferences
     * still store the constant name.
     */
    public final void onPrecisionSelected(int index) {
        PrecisionOption precisionOption = MeasureSettingsDialog.PrecisionOption.values()[index];
        this.selections.put(MeasureSettingsDialog.SettingsPage.Precision, precisionOption);
        LmvViewerBus.MeasureEvent.postSetPrecision(precisionOption.precisionCode);
        this.preferences.putString(R.string.pref_measure_precision, precisionOption.name());
        this.trackUnitsChanged(R.string.analytics_value_measure_precision, precisionOption.analyticsRes);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = this.getArguments();
        // The fragment depends on its arguments bundle, so a missing bundle aborts creation.
        if(args == null) {
            throw new IllegalArgumentException("Must instantiate this fragment using newInstance.");
        } else {
            this.analyticsParams = args.containsKey("ARGS_ANALYTICS_PARAMS")?(HashMap)args.getSerializable("ARGS_ANALYTICS_PARAMS"):null;
            A360Application application = (A360Application)this.getActivity().getApplicationContext();
            this.preferences = application.getPrefs();
            this.selections = new HashMap();
            // Selections must be loaded before showPage(Home) below, which reads all three entries
            // to fill the summaries.
            this.selections.put(MeasureSettingsDialog.SettingsPage.Units, loadUnits(this.preferences));
            this.selections.put(MeasureSettingsDialog.SettingsPage.Angle, loadAngle(this.preferences));
            this.selections.put(MeasureSettingsDialog.SettingsPage.Precision, loadPrecision(this.preferences));
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            View header = this.getActivity().getLayoutInflater().inflate(R.layout.fragment_navigatable_dialog, null);
            this.toolbar = (Toolbar)header.findViewById(R.id.navigatable_dialog_toolbar);
            this.bodyLayout = (RelativeLayout)header.findViewById(R.id.navigatable_dialog_body);
            builder.setView(header);
            // Created before the first showPage call, which reads and fills this cache.
            this.pageViews = new HashMap();
            this.showPage(SettingsPage.Home);
            Dialog dialog = builder.create();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Positions the dialog window using gravity 48 and a vertical offset of 200.
            layoutParams.gravity = 48;
            layoutParams.y = 200;
            window.setAttributes(layoutParams);
            // The angle setting is hidden
            header.findViewById(R.id.fragment_measure_settings_angle_wrapper).setVisibility(View.GONE);
            // The lookup above finds the angle row only because showPage(Home) already attached
            // the Home view under header. Since that view is cached, the row stays hidden on later
            // visits to Home.
            return dialog;
        }
    }
}
