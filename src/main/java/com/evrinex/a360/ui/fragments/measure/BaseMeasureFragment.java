/*
 * Abstract base for the viewer's measuring panel. On attach it loads the stored unit, angle and
 * precision settings and posts them to the viewer bus. It then reads the analytics parameters and
 * sheet entity from the arguments, and starts measuring once the view exists. Tool buttons route
 * through selectTool, which posts a tool change when a new type is picked and calls the subclass's
 * toggleTool when the same type is picked again. Measure and share counters and a start time
 * survive recreation through the saved state and feed the done, time and clear analytics events,
 * while subclasses supply drawing, clearing and enabling.
 */
package com.evrinex.a360.ui.fragments.measure;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.ui.activities.viewer.ViewerActivity;
import com.evrinex.bim360team.R;
import com.evrinex.lmv.controller.LmvViewerBus;
import com.evrinex.sdk.model.entities.SheetEntity;

import app.measure.MeasureActionClickListener;
import app.measure.MeasureSettingsDialog;
import app.measure.MeasureSnapshotClickListener;
import viewer.screenshot.share.ScreenshotShareDialog;
import viewer.controls.ToastPresenter;
import viewer.controls.Toaster;
import app.prefs.PreferenceStore;
import app.download.analytics.Analytics;
import app.ui.fragment.BaseFragment;
import app.account.AppHelper;

import java.util.HashMap;

public abstract class BaseMeasureFragment extends BaseFragment {

    /**
     * Defaults to Distance; selectTool compares against it to tell a re-pick from a switch, and
     * analytics events read its targetResId.
     */
    public MeasureType selectedType = MeasureType.Distance;

    public View selectedToolView;

    /**
     * Set in onViewCreated from the hosting ViewerActivity's bridge; the first-creation tip and
     * selectTool cast it to ToastPresenter, so the bridge must be of that type.
     */
    public Toaster measureController;

    public MeasureSettingsDialog.AngleUnitOption angleUnit;

    public MeasureSettingsDialog.PrecisionOption precision;

    public MeasureSettingsDialog.LengthUnitOption units;

    public ImageView mButtonClear;

    public ImageView mDistanceToolView;

    public ImageView mAreaToolView;

    /**
     * Stays null when the arguments lack the key; the analytics helpers copy it into a new map
     * before adding keys.
     */
    public HashMap<String, String> analyticsParams;

    // Analytics tracking
    public long startTime;
    /**
     * Reset to zero on first creation and restored on recreation; trackMeasureDone reports it.
     */
    public int measureCount;
    /**
     * Incremented once per shareScreenshot call; the done event reports both the count and whether
     * it is above zero.
     */
    public int shareCount;
    public SheetEntity sheetEntity;

    public abstract void setControlsEnabled(boolean enabled);

    public abstract void clearMeasurement();

    public abstract void startMeasuring();

    public abstract void onMeasurementStopped();

    public abstract void toggleTool();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_measure;
    }

    @Override
    public int getMenuResId() {
        return 0;
    }

    public Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration is paired with the unregister in onDestroy, so it spans the whole fragment
        // lifetime rather than just the view's.
        super.onCreate(savedInstanceState);
        // Register the fragment with the event bus
        LmvViewerBus.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregister the fragment from event bus
        LmvViewerBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binding runs after super has inflated the layout named by getLayoutId, so the ids looked
        // up by the binding exist; the unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Uses the activity's application rather than the passed context, and casts it to
        // A360Application, so the app must be of that type.
        Context applicationContext = getActivity().getApplicationContext();
        PreferenceStore preferenceStore = ((A360Application) applicationContext).getPrefs();
        units = MeasureSettingsDialog.loadUnits(preferenceStore);
        angleUnit = MeasureSettingsDialog.loadAngle(preferenceStore);
        precision = MeasureSettingsDialog.loadPrecision(preferenceStore);
        // Post the stored measure preferences to lmv
        LmvViewerBus.MeasureEvent.postSetUnits(units.name());
        LmvViewerBus.MeasureEvent.postSetAngle(angleUnit.name());
        LmvViewerBus.MeasureEvent.postSetPrecision(precision.precisionCode);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Bundle args = getArguments();

        // The bundle itself is required and its absence throws, while a missing key only leaves
        // the matching field null.
        if (args != null) {
            analyticsParams = args.containsKey("ARGS_ANALYTICS_PARAMS") ?
                    (HashMap<String, String>) args.getSerializable("ARGS_ANALYTICS_PARAMS") : null;
            sheetEntity = args.containsKey("ARGS_SHEET_ENTITY") ?
                    (SheetEntity) args.getSerializable("ARGS_SHEET_ENTITY") : null;
        } else {
            throw new IllegalArgumentException("Must instantiate this fragment using newInstance.");
        }

        measureController = ((ViewerActivity) getActivity()).getViewerBridge();

        // Show the info tip only at first creation
        if (savedInstanceState == null) {
            ((ToastPresenter) measureController).showToast(R.string.measure, Toaster.ToastLength.SHORT);
        }

        // Set this fragment to not have the default menu
        setHasOptionsMenu(false);
        // The close button gets a MeasureActionClickListener holding this fragment, which ends the
        // session through it.
        final View.OnClickListener cancel = new MeasureActionClickListener(this);
        view.findViewById(R.id.measure_close).setOnClickListener(cancel);
        // Always disable the controls in the beginning
        setControlsEnabled(false);

        view.findViewById(R.id.measure_share).setOnClickListener(new MeasureSnapshotClickListener(this));

        view.findViewById(R.id.fragment_measure_placeholder_middle_frame).setVisibility(View.VISIBLE);
        // Analytics tracking
        long currentTime = System.currentTimeMillis();
        // A fresh start resets the counters; after recreation, a bundle holding measure count 3
        // restores 3, and a bundle missing the start time falls back to now, restarting the timer.
        if (savedInstanceState == null) {
            startTime = currentTime;
            measureCount = 0;
            shareCount = 0;
        } else {
            startTime = savedInstanceState.getLong("SAVED_INSTANCE_STATE_START_TIME", currentTime);
            measureCount = savedInstanceState.getInt("SAVED_INSTANCE_STATE_MEASURE_COUNT", 0);
            shareCount = savedInstanceState.getInt("SAVED_INSTANCE_STATE_SHARE_COUNT", 0);
        }

        // Runs last, after the controls are disabled and the counters are set, so the subclass
        // starts from a known state.
        startMeasuring();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Analytics tracking
        outState.putInt("SAVED_INSTANCE_STATE_MEASURE_COUNT", measureCount);
        outState.putInt("SAVED_INSTANCE_STATE_SHARE_COUNT", shareCount);
        outState.putLong("SAVED_INSTANCE_STATE_START_TIME", startTime);
    }

    public abstract void onClearClick();

    public void onMeasureDistance(View view) {
        selectTool(view, MeasureType.Distance);
    }

    public void onMeasureArea(View view) {
        selectTool(view, MeasureType.Area);
    }

    public void onMeasureAngle(View view) {
        selectTool(view, MeasureType.Angle);
    }

    public void onSettingsClick() {
        // The dialog receives the same analytics parameters and is shown through the activity's
        // fragment manager, not the child one.
        MeasureSettingsDialog dialog = new MeasureSettingsDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ARGS_ANALYTICS_PARAMS", analyticsParams);
        dialog.setArguments(bundle);
        dialog.show(getActivity().getSupportFragmentManager(), "MeasureSettingsFragment");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only forwards to trackMeasureDone, so callers holding the fragment can log the done event.
     */
    public static void finishMeasuring(BaseMeasureFragment fragment) {
        fragment.trackMeasureDone();
    }

    /**
     * Moves the highlight to the tapped view, then toggles or switches: with Distance selected,
     * tapping Area sets Area and posts MeasureToolArea; tapping Area again calls toggleTool and
     * posts nothing. Both paths show the current type's title toast and log a type-changed event.
     */
    public final void selectTool(View view, MeasureType type) {
        if (selectedToolView != null) {
            selectedToolView.setSelected(false);
        }
        selectedToolView = view;
        selectedToolView.setSelected(true);

        if (selectedType == type) {
            toggleTool();
        } else {
            selectedType = type;
            notifySelectTool(type);
        }
        ToastPresenter presenter = (ToastPresenter) measureController;
        presenter.showAtTop(Toast.makeText(presenter.activity, getString(selectedType.titleResId),
                Toaster.ToastLength.SHORT.length));
        logMeasureEvent(R.string.analytics_event_name_measure_type_changed, analyticsParams);
    }

    /**
     * Moves the highlight exactly as selectTool does but without toggling, posting or logging; the
     * view must not be null.
     */
    public final void setSelectedView(View view) {
        if (selectedToolView != null) {
            selectedToolView.setSelected(false);
        }
        selectedToolView = view;
        selectedToolView.setSelected(true);
    }

    public final void notifySelectTool(MeasureType type) {
        LmvViewerBus.MeasureEvent.postSelectMeasureTool(type.measureTool);
    }

    /**
     * Runs after the views are bound, so the distance button exists; it highlights that button and
     * sets the viewer to the distance tool.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setSelectedView(mDistanceToolView);
        notifySelectTool(MeasureType.Distance);
    }

    /**
     * Each constant ties together the viewer's tool, the title shown in the selection toast and
     * the value reported under the analytics type key.
     */
    public enum MeasureType {
        Distance(LmvViewerBus.MeasureEvent.MeasureTool.MeasureToolDistance,
                R.string.measure_tool_distance,
                R.string.analytics_value_measure_target_distance),
        Area(LmvViewerBus.MeasureEvent.MeasureTool.MeasureToolArea,
                R.string.measure_tool_area,
                R.string.analytics_value_measure_target_area),
        Angle(LmvViewerBus.MeasureEvent.MeasureTool.MeasureToolAngle,
                R.string.measure_tool_angle,
                R.string.analytics_value_measure_target_angle);

        public final LmvViewerBus.MeasureEvent.MeasureTool measureTool;
        public final int titleResId;
        public final int targetResId;

        MeasureType(LmvViewerBus.MeasureEvent.MeasureTool measureTool, int titleResId, int targetResId) {
            this.measureTool = measureTool;
            this.titleResId = titleResId;
            this.targetResId = targetResId;
        }
    }

    public void shareScreenshot(String fileName) {
        ScreenshotShareDialog fragment = ScreenshotShareDialog.newInstance(fileName);
        // The dialog is added with a tag and no container; commitAllowingStateLoss lets the add go
        // through even after the state has been saved.
        android.support.v4.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Add the share dialog without a container
        transaction.add(fragment, "TAG_MEASURE_SCREENSHOT_SHARE_FRAGMENT");
        transaction.commitAllowingStateLoss();

        shareCount++;

        // Analytics tracking
        HashMap<String, String> params = analyticsParams == null
                ? new HashMap<String, String>() : new HashMap<String, String>(analyticsParams);
        // The share event always reports the other-app target value.
        params.put(getString(R.string.analytics_key_target), getString(R.string.analytics_value_source_other_app));
        trackEvent(R.string.analytics_event_name_measure_share, params);

    }

    /**
     * Logs the parameters as given; unlike logMeasureEvent it adds no type key.
     */
    public final void trackEvent(int eventName, HashMap<String, String> params) {
        Analytics.logEvent(getContext(), Analytics.Severity.INFO, eventName, params);
    }


    public final void trackMeasureDone() {
        // Analytics tracking
        HashMap<String, String> params = analyticsParams == null
                ? new HashMap<String, String>() : new HashMap<String, String>(analyticsParams);
        // With four measures and no shares the event carries measures "4", did_share "false" and
        // num_of_shares "0".
        params.put(getString(R.string.analytics_key_measures), String.valueOf(measureCount));
        params.put(getString(R.string.analytics_key_did_share), String.valueOf(shareCount > 0));
        params.put(getString(R.string.analytics_key_num_of_shares), String.valueOf(shareCount));
        trackEvent(R.string.analytics_event_name_measure_done, params);
    }

    public final void trackMeasureTime(boolean shared) {
        // Analytics tracking
        HashMap<String, String> params = analyticsParams == null
                ? new HashMap<String, String>() : new HashMap<String, String>(analyticsParams);
        // Integer division truncates: a session started 95,400 ms ago gives 95, reported as "95"
        // plus the bucket AppHelper.getDurationBucket picks.
        int commandSeconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
        params.put(getString(R.string.analytics_key_time),
                AppHelper.getDurationBucket(commandSeconds));
        params.put(getString(R.string.analytics_key_time_actual), String.valueOf(commandSeconds));
        // The reason records whether the session ended by sharing or by closing.
        params.put(getString(R.string.analytics_key_reason), shared
                ? getString(R.string.analytics_value_measure_reason_share)
                : getString(R.string.analytics_value_measure_reason_close));
        trackEvent(R.string.analytics_event_name_measure_time, params);
    }

    /**
     * The source is a string resource id, resolved to its text for the source key.
     */
    public void trackClear(int source) {
        // Analytics tracking
        HashMap<String, String> params = analyticsParams == null
                ? new HashMap<String, String>() : new HashMap<String, String>(analyticsParams);
        params.put(getString(R.string.analytics_key_type), getString(selectedType.targetResId));
        params.put(getString(R.string.analytics_key_source), getString(source));
        logMeasureEvent(R.string.analytics_event_name_measure_clear, params);
    }

    public final void logMeasureEvent(int eventName, HashMap<String, String> params) {
        // Adds the selected measure type to the event parameters
        HashMap<String, String> p = params == null
                ? new HashMap<String, String>() : new HashMap<String, String>(params);
        // Copied params keep the caller's map untouched; this put overwrites any type value
        // already present with the current selection.
        p.put(getString(R.string.analytics_key_type), getString(selectedType.targetResId));
        Analytics.logEvent(getContext(), Analytics.Severity.INFO, eventName, p);
    }

}
