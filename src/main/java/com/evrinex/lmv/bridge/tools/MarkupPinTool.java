/*
 * Sends markup pin commands to JavaScript through JsCmd and relays pin selection changes back to
 * listeners. Commands go out directly, with no local state. Selection changes arrive from
 * LmvJsCallbacks on the main thread and are forwarded, with the selected id unchanged, to every
 * registered MarkupPinListener.
 */
package com.evrinex.lmv.bridge.tools;

import com.evrinex.lmv.bridge.control.Observer;
import com.evrinex.lmv.bridge.model.JsCmd;

public class MarkupPinTool extends Observer<MarkupPinTool.MarkupPinListener> {

    public void addMarkupPin(int markupId, long[] dbIds, float[] offset) {
        JsCmd.addMarkupPin(markupId, dbIds, offset);
    }

    public void clearMarkupPinSelection() {
        JsCmd.clearMarkupPinSelection();
    }

    public void hideAllPins(boolean mode) {
        JsCmd.hideAllPins(mode);
    }

    public void removeMarkupPinById(int pinId) {
        JsCmd.removeMarkupPinById(pinId);
    }

    public void selectMarkupPinById(int pinId) {
        JsCmd.selectMarkupPinById(pinId);
    }

    /*
    * For Callbacks - Bridge from JS
    * */
    public void onMarkupPinSelectionChanged(int selectedId) {
        for (MarkupPinListener listener : getObservers()) {
            listener.onMarkupPinSelectionChanged(selectedId);
        }
    }

    public interface MarkupPinListener {
        void onMarkupPinSelectionChanged(int selectedId);
    }

}
