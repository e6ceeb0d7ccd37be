package com.evrinex.a360.ui.activities.main;

import android.media.MediaPlayer;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Shows the playback controls with no timeout once the video is prepared. HideControllerTask hides
 * them 3000 ms later.
 */
public class PreparedListener implements MediaPlayer.OnPreparedListener {

    public final MediaController controller;
    public final VideoView view;

    public PreparedListener(final VideoViewActivity videoViewActivity
            , final MediaController ctlr
            , final VideoView videoView) {
        this.controller = ctlr;
        this.view = videoView;
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        // This will show the media controller when the video is loaded
        controller.show(0);

        // This will hide the media controller after 3 seconds
        view.postDelayed(new HideControllerTask(this), 3000);
    }
}
