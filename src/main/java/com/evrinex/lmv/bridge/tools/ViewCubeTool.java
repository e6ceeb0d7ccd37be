/*
 * Static pass-throughs to JsCmd for the view cube's visibility, margins, buttons and orientation.
 * No instance or state is kept, so calls need no ViewCubeTool object, and each argument reaches
 * JsCmd unchanged.
 */
package com.evrinex.lmv.bridge.tools;

import com.evrinex.lmv.bridge.model.JsCmd;

public class ViewCubeTool {

    public static void addViewCubeMargin(int margin) {
        JsCmd.addViewCubeMargin(margin);
    }

    public static void addViewCubeMarginRight(int newMargin) {
        JsCmd.addViewCubeMarginRight(newMargin);
    }

    public static void addViewCubeMarginTop(int newMargin) {
        JsCmd.addViewCubeMarginTop(newMargin);
    }

    public static void hideHomeButton() {
        JsCmd.hideViewCubeHomeButton();
    }

    public static void hideMenuButton() {
        JsCmd.hideViewCubeMenuButton();
    }

    public static void hideViewCube() {
        JsCmd.hideViewCube();
    }

    public static void setViewCubeView(String view) {
        JsCmd.setViewCubeView(view);
    }

    public static void showViewCube() {
        JsCmd.showViewCube();
    }

}
