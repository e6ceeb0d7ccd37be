/*
 * Reads, sets and clears the viewer selection through JsCmd scripts. getCurrentSelection hands
 * selectionValueCallback to the script, so its result comes back later and is relayed to each
 * listener's getSelectionCallback. onSelectionChanged forwards a primitive id array, supplied by
 * some other caller, to each listener's onSelectionChanged.
 */
package com.evrinex.lmv.bridge.functionalities;

import android.webkit.ValueCallback;

import com.evrinex.lmv.bridge.control.Observer;
import com.evrinex.lmv.bridge.model.JsCmd;

public class SelectionFunctionality extends Observer<SelectionFunctionality.SelectionListener> {
    public class SelectionValueCallback implements ValueCallback<Long[]> {
        @Override
        public void onReceiveValue(Long[] idArray) {
            for (SelectionListener listener : getObservers()) {
                listener.getSelectionCallback(idArray);
            }
        }
    }
    public SelectionValueCallback selectionValueCallback = new SelectionValueCallback();

    public void clearSelection() {
        JsCmd.clearSelection();
    }

    /**
     * Returns nothing itself; the answer arrives asynchronously in
     * selectionValueCallback.onReceiveValue once the WebView has evaluated the script.
     */
    public void getCurrentSelection() {
        JsCmd.getSelection(selectionValueCallback);
    }

    public void selectObjects(long[] objectIds) {
        JsCmd.setSelection(objectIds);
    }

    public void onSelectionChanged(long[] selectedExternalIds) {
        for (SelectionListener listener : getObservers()) {
            listener.onSelectionChanged(selectedExternalIds);
        }
    }

    public interface SelectionListener {
        void getSelectionCallback(Long[] idArray);
        void onSelectionChanged(long[] idArray);
    }
}
