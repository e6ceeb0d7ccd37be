/*
 * Stateless forwarder of first-person navigation commands to JsCmd. setActivate picks activate or
 * deactivate from its flag, and the joystick and gravity setters pass their values through
 * unchanged.
 */
package com.evrinex.lmv.bridge.tools;

import com.evrinex.lmv.bridge.model.JsCmd;

public class FirstPersonTool {

    public void setActivate(boolean isActive) {
        if(isActive) {
            JsCmd.activateFirstPerson();
        } else {
            JsCmd.deactivateFirstPerson();
        }
    }

    public void setJoystickPosition(int x, int y) {
        JsCmd.setJoystickPosition(x, y);
    }

    public void setJoystickSize(int width, int height) {
        JsCmd.setJoystickSize(width, height);
    }

    public void enableGravity(boolean isEnabled) {
        JsCmd.enableGravity(isEnabled);
    }

}
