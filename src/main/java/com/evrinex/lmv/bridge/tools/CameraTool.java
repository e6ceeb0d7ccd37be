/*
 * Stateless pass-through from Java to JsCmd for camera control. The two camera getters and setters
 * hand their callbacks straight through, so replies arrive however JsCmd delivers them.
 */
package com.evrinex.lmv.bridge.tools;

import android.webkit.ValueCallback;

import com.evrinex.lmv.bridge.model.JsCmd;

public class CameraTool {

    public void setCurrentCamera(String camera, boolean immediate, ValueCallback callback) {
        JsCmd.setCurrentCamera(camera, immediate, callback);
    }

    public void changeToOrthographic() {
        JsCmd.changeToOrthographic();
    }

    public void changeToPerspective(){
        JsCmd.changeToPerspective();
    }

    public void getCurrentCamera(ValueCallback<String> callback) {
        JsCmd.getCurrentCamera(callback);
    }

}
