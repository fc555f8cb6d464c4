// Stand-in for the Aliyun player SDK (com.aliyun.player): plays through android.media.MediaPlayer and reports as AliPlayer does.
package com.aliyun.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.source.UrlSource;
import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.MediaInformation;

public class AliPlayer implements IPlayer {
    private static final long POSITION_INTERVAL_MS = 500;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private String uri;
    private boolean autoPlay;
    private long duration;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnStateChangedListener onStateChangedListener;
    private final Runnable positionReporter = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null || !mediaPlayer.isPlaying()) return;
            if (onInfoListener != null) {
                InfoBean info = new InfoBean();
                info.setCode(InfoCode.CurrentPosition);
                info.setExtraValue(mediaPlayer.getCurrentPosition());
                onInfoListener.onInfo(info);
            }
            handler.postDelayed(this, POSITION_INTERVAL_MS);
        }
    };

    AliPlayer() {
        mediaPlayer.setOnPreparedListener(mp -> {
            duration = mp.getDuration();
            if (duration <= 0) duration = probeDuration(uri);
            state(prepared);
            if (onPreparedListener != null) onPreparedListener.onPrepared();
            if (autoPlay) start();
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            handler.removeCallbacks(positionReporter);
            state(completion);
            if (onCompletionListener != null) onCompletionListener.onCompletion();
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            fail("MediaPlayer error " + what + "/" + extra);
            return true;
        });
    }

    public void setTraceId(String traceId) {
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        onInfoListener = l;
    }

    public void setOnStateChangedListener(OnStateChangedListener l) {
        onStateChangedListener = l;
    }

    /** Local files play without buffering, so no loading status is reported. */
    public void setOnLoadingStatusListener(OnLoadingStatusListener l) {
    }

    public void setDataSource(UrlSource source) {
        uri = source.getUri();
        try {
            mediaPlayer.setDataSource(uri);
            state(initalized);
        } catch (Exception e) {
            fail(String.valueOf(e.getMessage()));
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void prepare() {
        try {
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            fail("prepare in wrong state");
        }
    }

    public void start() {
        try {
            mediaPlayer.start();
            state(started);
            handler.removeCallbacks(positionReporter);
            handler.post(positionReporter);
        } catch (IllegalStateException ignored) {
            // not prepared yet: autoPlay starts it once prepared
        }
    }

    public void pause() {
        try {
            mediaPlayer.pause();
            state(paused);
        } catch (IllegalStateException ignored) {
        }
    }

    public void stop() {
        handler.removeCallbacks(positionReporter);
        try {
            mediaPlayer.stop();
            state(stopped);
        } catch (IllegalStateException ignored) {
        }
    }

    public void seekTo(long position) {
        try {
            mediaPlayer.seekTo((int) position);
        } catch (IllegalStateException ignored) {
        }
    }

    public void reset() {
        handler.removeCallbacks(positionReporter);
        mediaPlayer.reset();
        duration = 0;
        state(idle);
    }

    public void release() {
        handler.removeCallbacks(positionReporter);
        mediaPlayer.release();
    }

    public long getDuration() {
        return duration;
    }

    private void state(int newState) {
        if (onStateChangedListener != null) onStateChangedListener.onStateChanged(newState);
    }

    private void fail(String message) {
        handler.removeCallbacks(positionReporter);
        state(error);
        if (onErrorListener != null) {
            ErrorInfo info = new ErrorInfo();
            // Every failure carries ERROR_UNKNOWN in this stub, whereas AliPlayer reports a
            // specific ErrorCode for each cause.
            info.setCode(ErrorCode.ERROR_UNKNOWN);
            info.setMsg(message);
            onErrorListener.onError(info);
        }
    }

    private static long probeDuration(String uri) {
        MediaInformation info = uri == null ? null : FFprobe.getMediaInformation(uri);
        try {
            return info == null || info.getDuration() == null ? 0 : (long) (Double.parseDouble(info.getDuration()) * 1000);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
