/*
 * Plays a local video in a VideoView and shows a still frame until playback renders. play sets
 * that frame as the view's background, then sets the path. The prepared listener starts playback
 * once the player is ready, and the info listener clears the background when the first video frame
 * renders.
 */
package com.my.banana.bl.tts;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.widget.VideoView;

import java.io.File;

public class VideoManager {
    private MediaMetadataRetriever mediaMetadataRetriever;
    private VideoView mVideoView;

    @SuppressLint("CheckResult")
    public VideoManager(VideoView videoView) {
        mVideoView = videoView;
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    //开始渲染后清除首帧背景
                    mVideoView.setBackgroundColor(0x00000000);
                }
                // Returns true for every info event, marking each one as handled.
                return true;
            }
        });
    }

    /**
     * A path with no file leaves the background unchanged. getFrameAtTime takes microseconds, so 1
     * asks for a frame at the very start. The retriever is released in finally even when reading
     * fails, and errors from release are ignored.
     */
    private void setBackground(String mVideoPath) {
        File file = new File(mVideoPath);
        if (file.exists()) {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetadataRetriever.setDataSource(mVideoPath);
                Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(1);
                Drawable drawable = new BitmapDrawable(null, bitmap);
                mVideoView.setBackground(drawable);
            } finally {
                try {
                    mediaMetadataRetriever.release();
                } catch (Exception ignored) {
                }
                mediaMetadataRetriever = null;
            }
        }
    }

    public void play(String videoPath) {
        setBackground(videoPath);
        mVideoView.setVideoPath(videoPath);
    }


}
