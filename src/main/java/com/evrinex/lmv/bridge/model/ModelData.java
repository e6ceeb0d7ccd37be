/*
 * Asks JavaScript whether the loaded model has topology and passes the string answer to every
 * registered ModelDataListener. hasTopology starts the request, and the reply arrives later
 * through the single shared GetHasTopologyCallback.
 */
package com.evrinex.lmv.bridge.model;

import android.webkit.ValueCallback;

import com.evrinex.lmv.bridge.control.Observer;

public class ModelData extends Observer<ModelData.ModelDataListener>  {

    public GetHasTopologyCallback getHasTopologyCallback = new GetHasTopologyCallback();

    public void hasTopology() {
        JsCmd.hasTopology(getHasTopologyCallback);
    }
    /*
    * For Callbacks - Bridge to JS
    * */
    public class GetHasTopologyCallback implements ValueCallback<String> {
        /**
         * Private, so only ModelData can create one; the field initializer makes the one instance
         * this class uses.
         */
        private GetHasTopologyCallback() {}

        @Override
        public void onReceiveValue(String value) {
            for (ModelDataListener listener : getObservers()) {
                listener.getHasTopologyCallback(value);
            }
        }
    }

    public interface ModelDataListener {
        void getHasTopologyCallback(String state);
    }

}
