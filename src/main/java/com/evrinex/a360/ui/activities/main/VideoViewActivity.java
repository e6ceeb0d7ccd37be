/*
 * Plays a video whose path and display name arrive as the "video_path" and "video_name" intent
 * extras, with the name shown as the action bar title. The extension after the path's last dot,
 * lowercased, decides between playback and an explanatory dialog. For playback a MediaController
 * is anchored to the VideoView. PreparedListener shows the controller once the media is prepared
 * and hides it three seconds later, and reaching the end of the video shows it again. The up arrow
 * finishes the activity.
 */
package com.evrinex.a360.ui.activities.main;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.VideoView;

import com.evrinex.bim360team.R;

import app.fileui.FileTypes;

public class VideoViewActivity extends AppCompatActivity {

    public static final String TAG = VideoViewActivity.class.getSimpleName();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final String videoPath = this.getIntent().getStringExtra("video_path");
        final String videoName = this.getIntent().getStringExtra("video_name");
        getSupportActionBar().setTitle(videoName);
        setContentView(R.layout.activity_video_view);

        // For "clip.MP4" this yields "mp4"; a path without a dot has lastIndexOf -1, so the whole
        // path is lowercased and checked as the extension.
        final String extension = videoPath.substring(videoPath.lastIndexOf(".") + 1).toLowerCase();

        // Only extensions found in FileTypes.videoExtensions are played; for any other path the
        // dialog is shown and no playback starts.
        if (FileTypes.isInExtensionMap(extension, FileTypes.videoExtensions)) {
            final VideoView videoView = (VideoView) findViewById(R.id.videoView);

            final MediaController mediaController = new MediaController(this);
            mediaController.requestFocus();
            // The listener gets both the controller and the view so it can show the controller
            // when preparation ends and post its hide task on the view.
            videoView.setOnPreparedListener(new PreparedListener(this, mediaController, videoView));

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(final MediaPlayer mp) {
                    if (mediaController != null) {
                        try {
                            // A timeout of 0 keeps the controller visible until it is hidden, so
                            // its controls stay up after the video ends.
                            mediaController.show(0);
                        } catch (final Exception e) {
                            // The failure is ignored; the message is built but not logged
                            final String message = "Open " + videoName + " failed.";
                        }
                    }
                }
            });

            // The anchor is set before attaching so the controller positions itself over the video
            // view.
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(Uri.parse(videoPath));
            // VideoView prepares the URI asynchronously and holds this start request until
            // preparation completes.
            videoView.start();
        }else{
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.video_player_dialog_content);
            builder.setCancelable(true);
            // The single button only cancels the dialog; the activity stays open behind it.
            builder.setPositiveButton(R.string.video_player_dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.cancel();
                }
            });
            builder.show();

        }

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_fragment_mainpage, menu);
        return true;
    }

    @Override
    public void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The white back arrow replaces the default up indicator, and it is applied only when an
        // action bar exists.
        final Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(drawable);
        }

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {

        // The up button enabled in onCreate arrives as android.R.id.home and simply finishes this
        // activity.
        case android.R.id.home:
            finish();
            return true;

        default:
            return super.onOptionsItemSelected(item);
        }
    }
}
