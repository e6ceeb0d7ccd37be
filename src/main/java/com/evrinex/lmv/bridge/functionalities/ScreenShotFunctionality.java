/*
 * Sends screenshot and snapshot scripts to the WebView through JsCmd, which returns nothing to the
 * caller. The resulting URL reaches listeners only when onScreenShotTaken or onSnapShotTaken is
 * called separately, and each of those relays it to every listener from getObservers().
 */
package com.evrinex.lmv.bridge.functionalities;

import com.evrinex.lmv.bridge.control.Observer;
import com.evrinex.lmv.bridge.model.JsCmd;

public class ScreenShotFunctionality extends Observer<ScreenShotFunctionality.ScreenShotListener> {
    public void getScreenShot(int width, int height) {
        JsCmd.getScreenShot(width, height);
    }

    public void getSnapShot() {
        JsCmd.getSnapShot();
    }

    public void onScreenShotTaken(String url) {
        for (ScreenShotListener listener : getObservers()) {
            listener.onScreenShotTaken(url);
        }
    }

    public void onSnapShotTaken(String url) {
        for (ScreenShotListener listener : getObservers()) {
            listener.onSnapShotTaken(url);
        }
    }

    public interface ScreenShotListener {
        void onScreenShotTaken(String url);
        void onSnapShotTaken(String url);
    }
}
