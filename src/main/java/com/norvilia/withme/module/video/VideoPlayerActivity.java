/*
 * Plays a single video in a VideoView with the system MediaController, taking the address and the
 * loop flag from the intent extras that the two start methods set. Playback begins only once the
 * player is prepared. It pauses when the screen leaves the foreground and stops when the screen is
 * destroyed.
 */
package com.norvilia.withme.module.video;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.model.WMPhoto;
import com.norvilia.withme.utils.StringUtil;

/**
 * Full-screen player for one video: a web address, or the local file or address of a video photo.
 */
public class VideoPlayerActivity extends BaseActivity {

    public static void start(Activity activity, String url) {
        Intent intent = new Intent(activity, VideoPlayerActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    /**
     * The local file (videoAddr) is played when there is one, else the uploaded address (videoUrl).
     */
    public static void startWithPhoto(Activity activity, WMPhoto photo, boolean loop) {
        // A null photo starts nothing.
        if (photo == null) {
            return;
        }
        Intent intent = new Intent(activity, VideoPlayerActivity.class);
        intent.putExtra("url", StringUtil.isBlank(photo.videoAddr) ? photo.videoUrl : photo.videoAddr);
        intent.putExtra("loop", loop);
        activity.startActivity(intent);
    }

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player_view);
        // The flag defaults to false, so start(activity, url), which puts no loop extra, plays the
        // video once.
        final boolean loop = getIntent().getBooleanExtra("loop", false);
        String url = getIntent().getStringExtra("url");
        videoView = findViewTyped(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is applied here on the prepared player, and playback starts right after.
                mp.setLooping(loop);
                videoView.start();
            }
        });
        // A blank or missing url leaves the view with nothing to prepare, so playback never
        // starts.
        if (!StringUtil.isBlank(url)) {
            // A leading "/" marks a local file path, which is opened as a file URI; anything else,
            // such as an http address, is parsed as given.
            videoView.setVideoURI(url.startsWith("/") ? Uri.fromFile(new java.io.File(url)) : Uri.parse(url));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        // Stops playback and releases the player before the base teardown.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
