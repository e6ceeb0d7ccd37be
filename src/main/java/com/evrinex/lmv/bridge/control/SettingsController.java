/*
 * Groups viewer settings into render, appearance and navigation setters, each of which forwards
 * its value to JsCmd. One instance of each group is created with the controller and exposed
 * through public fields. No setting values are stored here.
 */
package com.evrinex.lmv.bridge.control;

import android.webkit.ValueCallback;

import com.evrinex.lmv.bridge.model.JsCmd;

public class SettingsController {

    public RenderSettings renderSettings;
    public Appearance appearance;
    public Navigation navigation;

    public SettingsController() {
        renderSettings = new RenderSettings();
        appearance = new Appearance();
        navigation = new Navigation();
    }

    /**
     * These groups are inner, non-static classes, so they can only be created through a
     * SettingsController instance.
     */
    public class RenderSettings {

        public void setGroundShadow(boolean value) {
            JsCmd.setGroundShadow(value);
        }

        public void setGroundReflection(boolean value) {
            JsCmd.setGroundReflection(value);
        }

        public void setEnvironmentLighting(int index) {
            JsCmd.setEnvironmentLighting(index);
        }

        public void setSmoothNavigation(boolean value) {
            JsCmd.setSmoothNavigation(value);
        }

        public void setAmbientShadow(boolean value) {
            JsCmd.setAmbientShadow(value);
        }

    }

    public class Appearance {

        public void setSwapBlackAndWhite(boolean value) {
            JsCmd.setSwapBlackAndWhite(value);
        }

    }

    public class Navigation {

        public void setFocalLength(String value) {
            JsCmd.setFocalLength(value);
        }

        public void setOrbitPastWorldPoles(boolean value) {
            JsCmd.setOrbitPastWorldPoles(value);
        }

        /**
         * The focal length is not returned here. It is obtained through the callback handed to
         * JsCmd.
         */
        public void getFocalLength(ValueCallback callback) {
            JsCmd.getFocalLength(callback);
        }
    }
}
