/*
 * Builds an explicit intent that carries a video URL. On create, the activity fills the screen
 * with a SharedVideoView and starts it; a start made before preparation only queues playback.
 */
package com.zalterix.video;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zalterix.app.NVActivity;
import com.zalterix.model.Media;

/**
 * Plays the video of its intent's "url" full screen.
 */
public class FullscreenVideoPlayerActivity extends NVActivity {
    private static final String PACKAGE = "com.zalterix.amino";

    public static Intent intent(String url) {
        // Targets the class by name inside the fixed app package.
        return new Intent().setClassName(PACKAGE, FullscreenVideoPlayerActivity.class.getName()).putExtra("url", url);
    }

    public static Intent intent(Media media) {
        // Plays the media's url whatever its type.
        return intent(media.url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedVideoView videoView = new SharedVideoView(this);
        setContentView(videoView);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
        videoView.start();
    }
}
