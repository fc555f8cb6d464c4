/*
 * Manages one Aliyun AliPlayer behind a lazily created singleton, and reads duration and artist
 * tags from media files with MediaMetadataRetriever apart from the player. setSource or play must
 * run first: it releases any earlier player, builds a new one with this object as its listener,
 * loads the URL and prepares it. Player events flow back through the listener methods, which
 * record the playback state and the latest position and pass events on to a single PlayerCallback.
 * Control methods do nothing while no player exists, before the first source and after release.
 */
package com.my.banana.bl.aliyunplayer;

import com.my.banana.common.util.ErrorReporter;
import com.my.banana.common.util.NameGenerator;
import android.media.MediaMetadataRetriever;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.source.UrlSource;
import com.my.banana.MyApplication;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.base.Toaster;


public class AliyunPlayerManager
        implements Toaster, IPlayer.OnErrorListener,
        IPlayer.OnPreparedListener,
        IPlayer.OnCompletionListener,
        IPlayer.OnInfoListener,
        IPlayer.OnStateChangedListener,
        IPlayer.OnLoadingStatusListener {


    /**
     * Null until setSource builds a player, and null again after release; every method that uses
     * it checks for null first.
     */
    AliPlayer player = null;
    /**
     * The one callback that receives forwarded events; setListener and play replace it, and
     * release leaves it in place.
     */
    PlayerCallback listener = null;

    // last state reported by the player: 3 started, 4 paused, 5 set on release
    private int state = -1;
    private AliyunPlayerManager() {

    }
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile AliyunPlayerManager instance = null;
    private void initPlayer() {
        // The static GlobalPlayerConfig fields are reset to these values each time a player is
        // built.
        GlobalPlayerConfig.autoPlay = true;
        GlobalPlayerConfig.PlayerOptions.enableLoop = false;
        GlobalPlayerConfig.PlayerOptions.enableAccurateSeek = false;
        GlobalPlayerConfig.PlayerOptions.enableHardwareDecode = true;
        GlobalPlayerConfig.rotateMode = IPlayer.RotateMode.ROTATE_0;
        GlobalPlayerConfig.mirrorMode = IPlayer.MirrorMode.MIRROR_MODE_NONE;

        // A fresh player is built for each source; its trace id joins the device id and the
        // current user id.
        player = AliPlayerFactory.createAliPlayer(MyApplication.getInstance(),"" + NameGenerator.generateName());
        player.setTraceId(MyApplication.getAppDeviceId() + UserInfo.getInstance().userId);
        // This manager is registered for all six listener kinds it implements, so every callback
        // below comes from the current player.
        player.setOnErrorListener(this);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnInfoListener(this);
        player.setOnLoadingStatusListener(this);
        player.setOnStateChangedListener(this);
    }

    public static AliyunPlayerManager getInstance() {
        if (instance == null) {
            synchronized (AliyunPlayerManager.class) {
                if (instance == null) {
                    instance = new AliyunPlayerManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void onCompletion() {
        ErrorReporter.log("onCompletion");
        // A callback that returns true takes over completion and the player is left as it is;
        // otherwise, or with no callback, playback stops.
        if (this.listener != null && this.listener.onCompletion()) return;
        if (player != null) player.stop();
    }
    @Override
    public void onError(ErrorInfo errorInfo) {
        // The callback hears of the error before the player is stopped.
        if (listener != null) {
            listener.onError(errorInfo);
        }
        ErrorCode errorCode = errorInfo.getCode();
        String errorMsg = errorInfo.getMsg();
        ErrorReporter.log("errorCode = " + errorCode);
        ErrorReporter.log("errorMsg = " + errorMsg);
        if (player != null) player.stop();
        // Only this error code shows a toast; every other code is only logged.
        if (ErrorCode.ERROR_ARTP_UNKNOWN == errorCode) {
            toast("播放失败");
        }
    }

    private long currentPosition = 0;

    @Override
    public void onInfo(InfoBean infoBean) {
        InfoCode code = infoBean.getCode();
        String extraMsg = infoBean.getExtraMsg();
        long extraValue = infoBean.getExtraValue();
        // Only position updates are used: the extra value is the position, cached for
        // getCurrentPosition and forwarded to the callback.
        if (InfoCode.CurrentPosition == code) {
            currentPosition = extraValue;
            if (listener != null) listener.onPositionChanged(extraValue);
        }
    }

    @Override
    public void onLoadingBegin() {
        ErrorReporter.log("onLoadingBegin");
        toast("网络不佳,正在加载中");
    }

    @Override
    public void onLoadingEnd() {
        ErrorReporter.log("onLoadingEnd");
    }

    @Override
    public void onLoadingProgress(int i, float v) {
        ErrorReporter.log("percent = " + i + ";netSpeed = " + v);
    }

    @Override
    public void onPrepared() {
        ErrorReporter.log("onPrepared");
        if (this.listener != null) this.listener.onPrepared();
        // Starting here begins playback once preparation finishes, whatever auto-play flag
        // setSource gave.
        if (player != null) player.start();
    }

    @Override
    public void onStateChanged(int newState) {
        this.state = newState;
    }


    public void setListener(PlayerCallback call) {
        this.listener = call;
    }

    public synchronized void release() {
        // The state is marked first, so isPlaying and isPaused turn false even when no player
        // exists.
        state = 5;
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    public Long getDuration() {
        return player==null? 0:player.getDuration();
    }
    public boolean isPaused() {
        return this.state == 4;
    }

    /**
     * Pause, seek, then start, so playback continues from the new position whether or not it was
     * paused.
     */
    public void seekAndResume(int position) {
        if(player!=null) {
            player.pause();
            player.seekTo(position);
            player.start();
        }
    }

    public boolean isReleased() {
        return player == null;
    }
    public Long getMetadataDuration(String path) {
        try {
            // On failure getMetadata returns "", which makes parseLong throw, so an unreadable
            // file or a missing duration yields 0.
            return Long.parseLong(getMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION));
        }
        catch (NumberFormatException e){
            return 0L;
        }
    }

    /** The file's artist tag, which the media library lists as its artist; "" when there is none. */
    public String getMetadataArtist(String path) {
        return getMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST);
    }

    /** One metadata value of the file; "" for a null or empty path, an unreadable source or a missing value. */
    private String getMetadata(String path, int key) {
        String value = null;
        if(path!=null && !path.isEmpty()){
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(path);
                value = mmr.extractMetadata(key);
            }
            catch (Exception e){
                // unreadable source: no value
            }
            finally {
                // The retriever is released even when reading fails.
                try {
                    mmr.release();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return value == null ? "" : value;
    }

    public void reset() {
        if (player != null) player.reset();
    }

    public void pause() {
        if (player != null) player.pause();
    }

    /** Starts again a player that was paused; does nothing otherwise. */
    public void resume() {
        if (player != null && isPaused()) player.start();
    }

    public void play(String path, PlayerCallback listener) {
        setListener(listener);
        // setSource prepares the new player; this start follows at once, and onPrepared starts it
        // again when preparation ends.
        setSource(path, true);
        if (player != null) player.start();
    }

    synchronized public void setSource(String path, boolean appear) {
        // The previous player is stopped and released, and the cached position cleared, so
        // getCurrentPosition reports 0 until the new player sends positions.
        release();
        currentPosition = 0;
        initPlayer();
        if (player != null) {
            UrlSource source = new UrlSource();
            source.setUri(path);
            player.setDataSource(source);
            // The appear flag becomes the player's auto-play setting.
            player.setAutoPlay(appear);
            player.prepare();
        }
    }

    public boolean isPlaying() {
        return this.state == 3;
    }

    public void prepare() {
        if (player != null) player.prepare();
    }

    public void seekTo(int position) {
        if (player != null) player.seekTo(position);
    }

    public int getCurrentPosition() {
        if (player == null) return 0;
        // The cached long position is narrowed to int, so values above Integer.MAX_VALUE would
        // wrap.
        return (int) currentPosition;
    }



    /**
     * Only onCompletion must be implemented; the other events default to doing nothing.
     */
    public interface PlayerCallback {
        default void onError(ErrorInfo errorInfo) {

        }

        default void onPrepared() {

        }

        default void onPositionChanged(long position) {

        }

        default void onBufferingEnd() {
        }

        /**
         * Returning true keeps the manager from stopping the player when playback completes.
         */
        boolean onCompletion();
    }
}
