/*
 * Implements the measure tool on top of BaseMeasureFragment by posting requests on LmvViewerBus
 * and reacting to its events. Clearing and switching type both post clear-and-reactivate for the
 * selected tool but log different analytics sources; stopping requests a snapshot, which is shared
 * once SnapshotTaken arrives.
 */
package app.measure;

import android.view.View;

import com.evrinex.a360.ui.fragments.measure.BaseMeasureFragment;
import com.evrinex.bim360team.R;
import com.evrinex.lmv.controller.LmvViewerBus;

import com.squareup.otto.Subscribe;

public class MeasureFragment extends BaseMeasureFragment {

    @Override
    public void startMeasuring() {
        // The area tool shows only for a non-null 2D sheet; otherwise GONE hides it and frees its
        // layout space.
        if (sheetEntity != null && sheetEntity.is2D()) mAreaToolView.setVisibility(View.VISIBLE);
        else mAreaToolView.setVisibility(View.GONE);
    }

    @Override
    public void clearMeasurement() {
        LmvViewerBus.MeasureEvent.postDeselectMeasureTool();
    }

    @Override
    public void onClearClick() {
        LmvViewerBus.MeasureEvent.postClearMeasurementAndReactivateTool(selectedType.measureTool);
        trackClear(R.string.analytics_value_measure_clear_source_clear_button);
    }

    @Override
    public void toggleTool() {
        LmvViewerBus.MeasureEvent.postClearMeasurementAndReactivateTool(selectedType.measureTool);
        trackClear(R.string.analytics_value_measure_clear_source_measure_type_button);
    }

    @Override
    public void setControlsEnabled(boolean enable) {
        // Intentionally empty
    }

    @Subscribe
    public void onMeasureEvent(LmvViewerBus.MeasureEvent event) {
        // Only SnapshotTaken is handled; other measure actions pass through unchanged.
        switch (event.action) {
            case SnapshotTaken: {
                shareScreenshot(event.snapshotPath);
                break;
            }
        }
    }

    @Override
    public void onMeasurementStopped() {
        LmvViewerBus.MeasureEvent.postRequestSnapshot();
    }

}
