/*
 * Parses the received value as an integer, adds the stored offset and, if the owner reports the
 * result in range, writes it to the navigation settings and posts a focal-length-changed event;
 * for example, "35" with offset 5 gives 40.
 */
package app.viewer.focal;

import android.webkit.ValueCallback;

import com.evrinex.lmv.controller.LmvViewerBus;

public class FocalLengthCallback implements ValueCallback
{
    public final LmvViewerFragment owner;
    public final int focalOffset;

    public FocalLengthCallback(LmvViewerFragment owner, int offset) {
        this.owner = owner;
        focalOffset = offset;
    }

    @Override
    public void onReceiveValue(Object value) {

        int valueInMM = Integer.parseInt((String) value) + focalOffset;
        if (owner.isInRange(valueInMM)) {
            owner.settingsController.navigation.setFocalLength(String.valueOf(valueInMM));
            LmvViewerBus.FocalLengthEvent.postFocalLengthChanged(valueInMM);
        }
    }
}
