/*
 * Fills the screen with a VideoView, attaches the standard playback controls to it, and starts
 * playing the path the caller put in the "videoPath" extra. The gallery's play button sends a
 * file's absolute path in that extra, as FilesTest checks.
 */
package com.map.musicdownloaderapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import net.lidev.music.MP3LyricsFinder.R;

/**
 * Plays the video file named by the intent extra "videoPath", with the standard media controls.
 */
public class VideoPlayer extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player);
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        MediaController mediaController = new MediaController(this);
        // Anchoring places the controller's overlay over the video view.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(getIntent().getStringExtra("videoPath"));
        videoView.start();
    }
}
