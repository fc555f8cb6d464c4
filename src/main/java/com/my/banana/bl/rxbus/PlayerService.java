/*
 * Runs as a foreground Android service that plays audio in the background and takes its commands
 * from RxBus events on the "music" and "refresh" tags. A "play_music_pcm" event loads paths, URL,
 * position and origin, and startPlayback then picks either PcmPlayer for raw PCM files or
 * AliyunPlayerManager for MP3, encrypted or remote sources. Player callbacks post UI events back
 * on "music" only while the screen side is active (playerDestroyed false and from equal to 1);
 * otherwise playback restarts from position 0. A self-rescheduling Handler streams position
 * updates while that UI is active, and a looping silent MediaPlayer runs alongside. onStartCommand
 * registers the service on the bus, so no events arrive before it has run once.
 */
package com.my.banana.bl.rxbus;

import com.my.banana.common.util.ErrorReporter;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.aliyun.player.bean.ErrorInfo;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.banana.R;
import com.my.banana.base.download.FileDownloader;
import com.my.banana.bl.aliyunplayer.AliyunPlayerManager;
import com.my.banana.bl.db.TTSData;
import com.my.banana.bl.db.TtsDataDao;
import com.my.banana.FeatureSwitch;
import com.my.banana.util.crypto.stream.FileDecryptor;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.common.util.ThreadPool;
import com.my.player.PcmPlayer;
import com.my.player.PlaybackListener;
import com.my.player.source.PcmStream;
import com.my.utils.strings.StringUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The same instance serves as the callback for both players: it is passed to pcmPlayer.init and to
 * aliPlayer.play, so each callback must work out which player is active.
 */
public class PlayerService extends Service implements PlaybackListener, AliyunPlayerManager.PlayerCallback {
    private NotificationManager notificationManager;
    private String channelId = "serviceid";
    private String channelName = "servicename";
    /**
     * Set and cleared in pairs by onStartCommand and onDestroy, so the bus registration happens at
     * most once per service instance.
     */
    private volatile boolean registered = false;

    private MediaPlayer silentPlayer;
    String uploadId, playPath;
    int position = 0;
    /**
     * playerDestroyed is set by "activity_destroy" and cleared by "play_music_pcm". prepared is
     * set in onPrepared and decides whether releasePlayer may release the Aliyun player.
     */
    boolean playerDestroyed, prepared = false;

    private AliyunPlayerManager aliPlayer;
    private PcmPlayer pcmPlayer;
    String mp3Path, pcmPath, url;

    private Context context;
    /**
     * Only the value 1 lets the callbacks post UI events; any other value makes finished tracks
     * loop silently.
     */
    int from;
    /**
     * True sends playMp3 through the local cache file; false makes it play the sample file or the
     * URL and start downloadSource.
     */
    boolean needDownload = true;
    /**
     * Chooses which player the Handler loop, the seek events and onPlaybackStarted read positions
     * from.
     */
    boolean pcmMode = false;
    /**
     * Echoed back in every "play_start" event so the receiver can match it to the request it sent.
     */
    private int playId = 0;

    /**
     * What 1 posts "update_seekbar" every 200 ms and what 2 posts "update_dur" every 500 ms. Each
     * message re-queues itself, so both loops run until removeCallbacksAndMessages(null) clears
     * the queue. onPrepared and onPlaybackStarted start the loops.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    PcmPlayEvent pcmPlayEvent = new PcmPlayEvent("update_seekbar");
                    if (pcmMode) {
                        pcmPlayEvent.position = pcmPlayer.getCurrentPosition();
                    } else {
                        pcmPlayEvent.position = aliPlayer.getCurrentPosition();
                    }
                    RxBus.get().post("music", pcmPlayEvent);
                    Message message = handler.obtainMessage(1);
                    handler.sendMessageDelayed(message, 200);
                    break;

                case 2:
                    PcmPlayEvent event = new PcmPlayEvent("update_dur");
                    if (pcmMode) {
                        event.position = pcmPlayer.getCurrentPosition();
                    } else {
                        event.position = aliPlayer.getCurrentPosition();
                    }
                    RxBus.get().post("music", event);
                    Message message2 = handler.obtainMessage(2);
                    handler.sendMessageDelayed(message2, 500);
                    break;
            }
            // Returning false lets Handler.handleMessage run as well; the base Handler does
            // nothing there, so the result is the same.
            return false;
        }
    });

    /**
     * Set only by the "stop_play" refresh event; while it is false, onDestroy starts the service
     * again.
     */
    boolean stopRequested = false;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only ever started, never bound.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * 开启后台静默播放
     */
    private void startSilentPlay() {
        if (silentPlayer != null) {
            Log.d("ZTY", "启动后台播放音乐");
            silentPlayer.start();
        }
    }

    /**
     * Clears the Handler loops and tears down only the player of the current mode. The Aliyun
     * player is released only once onPrepared has set prepared; before that, the field is kept.
     */
    private void releasePlayer() {
        if (pcmMode) {
            handler.removeCallbacksAndMessages(null);
            if (pcmPlayer != null) {
                pcmPlayer.stop();
                pcmPlayer = null;
            }
        } else {
            handler.removeCallbacksAndMessages(null);
            if (aliPlayer != null && prepared) {
                prepared = false;
                aliPlayer.release();
                aliPlayer = null;
            }
        }
    }

    /**
     * Downloads url to play.mp3 in the temp dir. On success it stores a permanent copy in the
     * voice data dir, named from the current time in seconds (for example, 12345678 ms gives
     * ".12345mix.mp3"). It points both paths at that copy, writes it into the TTSData row for
     * uploadId and posts "refresh_data". A failure is ignored.
     */
    private void downloadSource() {
        if (StringUtil.isEmpty(url)) {
            return;
        }
        try {
            FileDownloader.getInstance().download(new URL(url)
                    , StoragePaths.getTmpDir(), "play.mp3"
                    , new FileDownloader.DownloadCallback() {
                        @Override
                        public void onProgress(int progress) {
                        }

                        @Override
                        public void onSuccess(File file) {
                            String cachePath;
                            // With the mix or PCM feature on, the MP3 is copied unchanged.
                            // Otherwise it is run through FileDecryptor into a ".mykj" file that
                            // has no leading dot.
                            if (FeatureSwitch.getInstance().isMixEnabled() || FeatureSwitch.getInstance().isPcmEnabled()) {
                                cachePath = StoragePaths.getVoiceDataDir() + "." + System.currentTimeMillis() / 1000 + "mix.mp3";
                                FileUtil.copyFile(StoragePaths.getTmpDir() + "play.mp3", cachePath);
                            } else {
                                cachePath = StoragePaths.getVoiceDataDir() + System.currentTimeMillis() / 1000 + "mix.mykj";
                                FileDecryptor.convert(StoragePaths.getTmpDir() + "play.mp3", cachePath);
                            }

                            pcmPath = cachePath;
                            mp3Path = cachePath;
                            ErrorReporter.log("uploadId = " + uploadId);
                            TTSData data = TtsDataDao.getInstance(context).findByUploadId(uploadId);
                            data.rawPcmFileName = cachePath;
                            data.mixPcmFileName = cachePath;
                            TtsDataDao.getInstance(context).update(data);

                            RxBus.get().post("music", new PcmPlayEvent("refresh_data"));
                        }

                        @Override
                        public void onFailure(Exception e) {
                        }
                    });
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始播放
     */
    private void startPlayback() {
        // Local paths win over the URL. A pcmPath ending in "pcm" selects PcmPlayer. Any other
        // local path plays through the cache (for example, mp3Path "b.mp3" with an empty pcmPath).
        // A URL alone streams it and downloads it. When all three are empty, nothing happens and
        // the mode flags keep their old values.
        if (StringUtil.isNotEmpty(mp3Path) || StringUtil.isNotEmpty(pcmPath)) {
            if (StringUtil.isNotEmpty(pcmPath) && pcmPath.endsWith("pcm")) {
                pcmMode = true;
                needDownload = false;
                playPcm();
            } else {
                pcmMode = false;
                needDownload = true;
                playMp3();
            }
        } else if (StringUtil.isNotEmpty(url)) {
            pcmMode = false;
            needDownload = false;
            playMp3();
        }
    }

    /**
     * Used only on destroy; the silent player is released afterwards by the caller.
     */
    private void stopPlayback() {
        if (silentPlayer != null) {
            Log.d("ZTY", "关闭后台播放音乐");
            silentPlayer.stop();
        }
        if (aliPlayer != null) {
            aliPlayer.release();
        }
    }

    private Notification buildNotification() {
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.mipmap.logo)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("正在运行中");
        // The channel id is set only on Android 8.0 and later, where onCreate has created that
        // channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            builder.setChannelId(channelId);
        }
        return builder.build();
    }

    /**
     * One fixed hidden file is shared by every track, so "play_music_pcm" deletes it first;
     * otherwise playMp3 would reuse the previous track's audio.
     */
    private String getCachePath() {
        return StoragePaths.getTmpDir() + ".play.mp3";
    }


    private void playMp3() {
        // Stops PCM playback before switching so that both players never sound at once.
        if (pcmPlayer != null && pcmPlayer.isPlaying()) {
            pcmPlayer.stop();
            pcmPlayer = null;
        }
        if (aliPlayer == null) {
            aliPlayer = AliyunPlayerManager.getInstance();
        }

        if (needDownload) {
            final String cachePath = getCachePath();
            // An existing cache file is reused as is; its contents are only rebuilt after the file
            // has been deleted.
            if (!new File(cachePath).exists()) {
                try {
                    // mp3Path is tried before pcmPath. A name ending in "mp3" is copied as is; any
                    // other name is decoded by FileDecryptor into the cache.
                    if (StringUtil.isNotEmpty(mp3Path) && FileUtil.isExistingFile(mp3Path)) {
                        if (mp3Path.endsWith("mp3")) {
                            FileUtil.copyFile(mp3Path, cachePath);
                        } else {
                            FileDecryptor.convert(mp3Path, cachePath);
                        }
                    } else if (FileUtil.isExistingFile(pcmPath)) {
                        if (pcmPath.endsWith("mp3")) {
                            FileUtil.copyFile(pcmPath, getCachePath());
                        } else {
                            FileDecryptor.convert(pcmPath, getCachePath());
                        }
                    } else {
                        // When neither source file exists, a toast is shown and nothing plays.
                        Toast.makeText(context, "文件丢失", Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (Exception ex) {
                    // If the copy or decode throws, the same source is copied raw as a fallback.
                    if (StringUtil.isNotEmpty(mp3Path) && FileUtil.isExistingFile(mp3Path)) {
                        FileUtil.copyFile(mp3Path, cachePath);
                    } else {
                        FileUtil.copyFile(pcmPath, cachePath);
                    }
                }
            }
            playPath = cachePath;
        } else {
            // URL mode prefers a non-empty local sample file for this URL and otherwise streams
            // the URL directly. downloadSource runs in both cases, so the file is cached for
            // later.
            File file = new File(StoragePaths.getSamplePath(url));
            if (file.exists() && file.length() > 0) {
                playPath = file.getAbsolutePath();
            } else {
                playPath = url;
            }
            downloadSource();
        }
        try {
            // Playback is asynchronous; onPrepared, onCompletion or onError follow through this
            // callback.
            aliPlayer.play(playPath, this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases any Aliyun player first. A second call while PCM is playing stops playback instead
     * of restarting it, so this method toggles.
     */
    private void playPcm() {
        if (aliPlayer != null) {
            aliPlayer.reset();
            aliPlayer.release();
            aliPlayer = null;
        }
        if (pcmPlayer == null) {
            pcmPlayer = new PcmPlayer();
            pcmPlayer.init(this);
        }
        if (pcmPlayer.isPlaying()) {
            pcmPlayer.stop();
        } else {
            // An existing mp3Path is preferred as the stream source; pcmPath is used only when
            // mp3Path is empty or missing.
            if (StringUtil.isNotEmpty(mp3Path) && FileUtil.isExistingFile(mp3Path)) {
                if (new File(mp3Path).exists())
                    playPath = mp3Path;
            } else {
                playPath = pcmPath;
            }
            // Posted on "refresh" before playback begins.
            RxBus.get().post("refresh", new RefreshEvent("loop_status"));
            try {
                // The file is read as raw PCM at 16000 Hz, mono, 16 bits per sample, starting at
                // position, which is 0 after a background loop restart.
                PcmStream source = new PcmStream(playPath, 16000, 1, 16);
                source.setPosition(position);
                pcmPlayer.play(source);
            } catch (Exception ignored) {
                // Any failure to open or start the stream is reported only through a toast.
                Toast.makeText(context, "播放错误", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onCompletion() {
        ErrorReporter.log("onCompletion() isPlayerDestroy = " + playerDestroyed + ";from = " + from);

        if (aliPlayer != null) {
            prepared = false;
            aliPlayer.reset();
            aliPlayer.release();
            aliPlayer = null;
        }
        // The same rule is used by onError, onPlaybackStopped, onPlaybackEnded and
        // onPlaybackStarted. UI events on "music" are posted only while playerDestroyed is false
        // and from is 1. In every other case playback restarts from position 0, so it loops in the
        // background.
        if (playerDestroyed || from != 1) {
            position = 0;
            startPlayback();
        } else {
            RxBus.get().post("music", new PcmPlayEvent("play_mp3_completion"));
            handler.removeCallbacksAndMessages(null);
        }
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Android requires startForeground soon after startForegroundService, which is what
        // onDestroy uses on Android 8.0 and later.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // 设置通知渠道，适用于 Android 8.0 及以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        // 启动前台服务
        startForeground(1, buildNotification());
        // 初始化后台播放器
        silentPlayer = MediaPlayer.create(getApplicationContext(), R.raw.silent);
        // The silent track is only prepared here; onStartCommand starts it.
        silentPlayer.setLooping(true);
    }

    @Override
    public void onDestroy() {
        // 停止前台服务
        stopForeground(true);
        stopSelf();
        // Stops the silent and Aliyun players, then releases the silent player and the player of
        // the current mode, and clears the Handler loops. If no "stop_play" event has arrived, it
        // starts the service again before unregistering from the bus.
        stopPlayback();
        if (silentPlayer != null) {
            silentPlayer.release();
            silentPlayer = null;
        }
        releasePlayer();
        handler.removeCallbacksAndMessages(null);
        if (!stopRequested) {
            Intent intent =
                    new Intent(getApplicationContext(),
                            PlayerService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                startForegroundService(intent);
            else
                startService(intent);
        }
        if (registered) {
            RxBus.get().unregister(this);
            registered = false;
        }
        super.onDestroy();
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        // Same teardown as onCompletion, but nothing restarts. Only the visible case is told,
        // through "play_mp3_error".
        AliyunPlayerManager.PlayerCallback.super.onError(errorInfo);
        if (aliPlayer != null) {
            prepared = false;
            aliPlayer.reset();
            aliPlayer.release();
            aliPlayer = null;
        }
        if (!(playerDestroyed || from != 1)) {
            RxBus.get().post("music", new PcmPlayEvent("play_mp3_error"));
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = {
                    @Tag("refresh")
            }
    )
    public void onMusicEvent(RefreshEvent event) {
        // "stop_play" is the only refresh action handled here; it only marks that the next destroy
        // should not restart the service.
        switch (event.action) {
            case "stop_play":
                stopRequested = true;
                break;
        }
    }

    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = {
                    @Tag("music")
            }
    )
    public void onPlayEvent(PcmPlayEvent event) {
        // All playback commands from the UI arrive here on the main thread.
        switch (event.action) {
            case "activity_destroy":
                // Stops the UI update loops but leaves playback running. Later end callbacks loop
                // the track instead of reporting.
                playerDestroyed = true;
                handler.removeCallbacksAndMessages(null);
                break;
            case "play_music_pcm":
                // Replaces the whole request state and clears the destroyed flag, so the callbacks
                // report to the UI again.
                mp3Path = event.mp3Path;
                pcmPath = event.pcmPath;
                url = event.url;
                position = event.position;
                from = event.from;
                playId = event.playId;
                playerDestroyed = false;
                File file = new File(getCachePath());
                if (file.exists()) {
                    file.delete();
                }
                startPlayback();
                break;
            case "stop_music_pcm":
                // Affects only PcmPlayer; an Aliyun player keeps running.
                if (pcmPlayer != null) {
                    RxBus.get().post("music", new PcmPlayEvent("reset_music"));
                    handler.removeCallbacksAndMessages(null);
                    pcmPlayer.release();
                    pcmPlayer = null;
                }
                break;
            case "pause_music_pcm":
                releasePlayer();
                break;

            case "stop_tracking_touch":
                // PCM streams cannot seek in place, so a new PcmStream opens at the chosen
                // position. In MP3 mode seekTo is used; if no player exists, playMp3 starts one
                // and onPrepared seeks because position is above 0.
                position = event.position;
                if (pcmMode) {
                    if (pcmPlayer != null) {
                        pcmPlayer.stop();
                    }
                    if (pcmPlayer == null) {
                        pcmPlayer = new PcmPlayer();
                        pcmPlayer.init(this);
                    }
                    try {
                        PcmStream source = new PcmStream(playPath, 16000, 1, 16);
                        source.setPosition(position);
                        pcmPlayer.play(source);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    if (aliPlayer != null) {
                        aliPlayer.seekTo(position);
                    } else {
                        playMp3();
                    }
                }
                break;
            case "lrc_click":
                position = event.position;
                if (pcmMode) {
                    if (pcmPlayer == null) {
                        pcmPlayer = new PcmPlayer();
                        pcmPlayer.init(this);
                    }
                    pcmPlayer.pause();
                    try {
                        // Starts 200 earlier than the clicked line, so 5000 becomes 4800. A
                        // position under 200 becomes negative and is passed on as is.
                        position -= 200;
                        PcmStream source = new PcmStream(playPath, 16000, 1, 16);
                        source.setPosition(position);
                        pcmPlayer.play(source);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    if (aliPlayer != null) {
                        aliPlayer.seekTo(position);
                    } else {
                        playMp3();
                    }
                }
                break;
        }
    }

    @Override
    public void onPrepared() {
        // Applies a position carried by the request, or by a seek made while no player existed,
        // once the player is ready.
        if (position > 0) {
            aliPlayer.seekTo(position);
        }
        // Only after this flag is set will releasePlayer release the Aliyun player.
        prepared = true;
        // Starts both update loops only while the UI side is listening.
        if (!playerDestroyed && from == 1) {
            PcmPlayEvent playEvent = new PcmPlayEvent("play_start");
            playEvent.playId = playId;
            playEvent.position = aliPlayer.getCurrentPosition();
            RxBus.get().post("music", playEvent);

            Message message = handler.obtainMessage(1);
            handler.sendMessageDelayed(message, 200);
            Message message2 = handler.obtainMessage(2);
            handler.sendMessageDelayed(message2, 500);
        }
    }

    @Override
    public void onBufferingEnd() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!registered) {
            RxBus.get().register(this);
            registered = true;
        }

        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                startSilentPlay();
            }
        });

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onPlaybackStopped() {
        if (!(playerDestroyed || from != 1)) {
            PcmPlayEvent finish = new PcmPlayEvent("play_stop");
            // A position at or past the duration is reported as 0, so the UI resumes from the
            // start. For example, 3000 of 10000 reports 3000, and 10000 of 10000 reports 0.
            if (pcmPlayer.getCurrentPosition() < pcmPlayer.getDuration()) {
                finish.position = pcmPlayer.getCurrentPosition();
            } else {
                finish.position = 0;
            }
            RxBus.get().post("music", finish);
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPlaybackEnded() {
        // In the visible case the UI is told the track finished. Otherwise the PCM player is
        // dropped and the track restarts from 0, which loops it.
        if (!(playerDestroyed || from != 1)) {
            RxBus.get().post("music", new PcmPlayEvent("play_finish"));
            handler.removeCallbacksAndMessages(null);
        } else {
            position = 0;
            if (pcmPlayer != null) {
                pcmPlayer.release();
            }
            pcmPlayer = null;
            startPlayback();
        }
    }

    @Override
    public void onPositionChanged(long pos) {
        // Only forwards to the interface's default implementation.
        AliyunPlayerManager.PlayerCallback.super.onPositionChanged(pos);
    }

    @Override
    public void onPlaybackStarted() {
        // Reads the start position from whichever player pcmMode selects, then starts the same two
        // update loops as onPrepared.
        if (!(playerDestroyed || from != 1)) {
            PcmPlayEvent playEvent = new PcmPlayEvent("play_start");
            if (pcmMode) {
                playEvent.playId = playId;
                playEvent.position = pcmPlayer.getCurrentPosition();
            } else {
                playEvent.playId = playId;
                playEvent.position = aliPlayer.getCurrentPosition();
            }
            RxBus.get().post("music", playEvent);

            Message message = handler.obtainMessage(1);
            handler.sendMessageDelayed(message, 200);
            Message message2 = handler.obtainMessage(2);
            handler.sendMessageDelayed(message2, 500);
        }
    }
}
