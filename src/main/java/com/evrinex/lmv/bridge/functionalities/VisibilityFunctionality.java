/*
 * Turns show and hide requests for objects and layers into the matching JsCmd visibility scripts,
 * choosing the show or the hide script from a boolean flag. It keeps no state and reads nothing
 * back from the viewer.
 */
package com.evrinex.lmv.bridge.functionalities;

import com.evrinex.lmv.bridge.model.JsCmd;

public class VisibilityFunctionality {

    public void showAllLayers() {
        JsCmd.showAllLayers();
    }

    public void showAllObjects() {
        JsCmd.showAllObjects();
    }

    public void hideObjects(long[] objectIds) {
        JsCmd.hide(objectIds);
    }

    public void setLayerVisibility(long[] layerIndexes, boolean value) {
        if (value) {
            JsCmd.showLayer(layerIndexes);
        }
        else {
            JsCmd.hideLayer(layerIndexes);
        }
    }

    public void showObjects(long[] objectIds) {
        JsCmd.show(objectIds);
    }

    /**
     * visible is a boxed Boolean, so a null value throws NullPointerException when it is unboxed
     * in the if.
     */
    public void setObjectsVisibility(long[] objectIds, Boolean visible) {
        if (visible) {
            JsCmd.show(objectIds);
        }
        else {
            JsCmd.hide(objectIds);
        }
    }

}
