/*
 * Forwards show-all, isolate, focus and layer-isolation requests to JsCmd, which runs the matching
 * scripts in the WebView. Any Long[] of object ids delivered to isolationValueCallback is passed
 * on to every listener from getObservers().
 */
package com.evrinex.lmv.bridge.functionalities;

import android.webkit.ValueCallback;

import com.evrinex.lmv.bridge.control.Observer;
import com.evrinex.lmv.bridge.model.JsCmd;

public class IsolationFunctionality extends Observer<IsolationFunctionality.IsolationListener> {
    /**
     * This is an inner, non-static class so onReceiveValue can reach the enclosing object's
     * observers. Its private constructor makes isolationValueCallback the only instance.
     */
    public class IsolationValueCallback implements ValueCallback<Long[]> {
        private IsolationValueCallback() {}

        @Override
        public void onReceiveValue(Long[] idArray) {
            for (IsolationListener listener : getObservers()) {
                listener.getIsolationCallback(idArray);
            }
        }
    }
    public IsolationValueCallback isolationValueCallback = new IsolationValueCallback();

    public void showAll() {
        JsCmd.showAll();
    }

    public void isolate(long[] objectIds) {
        JsCmd.isolate(objectIds);
    }

    public void focus(long[] objectIds) {
        JsCmd.focus(objectIds);
    }

    public void isolateLayer(long[] layerIndexes) {
        JsCmd.isolateLayer(layerIndexes);
    }

    public interface IsolationListener {
        void getIsolationCallback(Long[] idArray);
    }
}
