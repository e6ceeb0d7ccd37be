/*
 * Forwards a snapshot click to onMeasurementStopped, which in MeasureFragment requests a viewer
 * snapshot that is later shared.
 */
package app.measure;

import android.view.View;

import com.evrinex.a360.ui.fragments.measure.BaseMeasureFragment;

public class MeasureSnapshotClickListener implements View.OnClickListener {
    public final BaseMeasureFragment fragment;

    public MeasureSnapshotClickListener(final BaseMeasureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onMeasurementStopped();
    }
}
