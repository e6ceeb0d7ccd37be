/*
 * Hides the listener's media controller when run; PreparedListener posts it on the video view
 * three seconds after the video is prepared.
 */
package com.evrinex.a360.ui.activities.main;

public class HideControllerTask implements Runnable {

    public final PreparedListener listener;

    public HideControllerTask(final PreparedListener preparedListener) {
        this.listener = preparedListener;
    }

    @Override
    public void run() {
        this.listener.controller.hide();
    }
}
