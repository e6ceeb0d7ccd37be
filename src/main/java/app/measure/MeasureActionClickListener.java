/*
 * Ends a measuring session on click: it finishes measuring on the held fragment, records the
 * measuring time, and clears the measurement, in that order.
 */
package app.measure;

import android.view.View;

import com.evrinex.a360.ui.activities.viewer.ViewerActivity;
import com.evrinex.a360.ui.fragments.measure.BaseMeasureFragment;

public class MeasureActionClickListener implements View.OnClickListener {

    public final BaseMeasureFragment fragment;

    public MeasureActionClickListener(final BaseMeasureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        BaseMeasureFragment.finishMeasuring(fragment);
        fragment.trackMeasureTime(true);
        // The cast below requires the host activity to be a ViewerActivity; any other host throws
        // ClassCastException.
        fragment.clearMeasurement();
        // The close button leaves the measure tool: the viewer takes its controls back.
        ((ViewerActivity) fragment.getActivity()).stopTool();
    }
}
