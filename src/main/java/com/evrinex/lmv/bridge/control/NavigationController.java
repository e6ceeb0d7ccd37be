/*
 * Holds the last camera state as a JSON string set from outside, and forwards the home-view
 * request to JsCmd.
 */
package com.evrinex.lmv.bridge.control;

import com.evrinex.lmv.bridge.model.JsCmd;

public class NavigationController {

    public String cameraJson;

    public void setCurrentCamera(String cameraJson) {
        this.cameraJson = cameraJson;
    }


    public String getCurrentCamera() {
        return cameraJson;
    }

    public void applyHomeView(){
        JsCmd.applyHomeView();
    }
}
