/*
 * Base screen for audio tools that owns one MediaPlayer and plays files through it asynchronously.
 * playAudio resets the player, or creates one if an error or stopPlayer left it null, and
 * prepareAsync hands control to onPrepared, which starts playback. onError and onDestroy release
 * the player, and onDestroy also empties the shared temp directory. It also provides a back
 * handler, a title setter and a reusable centered warning toast, while the seek bar and completion
 * callbacks are empty here.
 */
package com.my.banana.ui.tools;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.ScreenUtil;
import com.my.banana.common.util.StoragePaths;

import java.io.IOException;

public class AudioBaseActivity extends BaseActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    {
        new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        Toast.makeText(AudioBaseActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Null after onError or stopPlayer; playAudio recreates it on demand, so other code must check
     * for null before using it.
     */
    MediaPlayer mediaPlayer;

    protected String lastPath;
    protected String lastTitle;
    protected String filePath;

    protected boolean isReady = false;
    protected boolean isPaused = false;
    protected boolean isSeeking = false;

    @Override
    public boolean isMicrophoneBusy() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the back view finishes the activity; clicks from any other view are ignored here.
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_base);
        mediaPlayer = new MediaPlayer();
    }

    @Override
    public void onCompletion(MediaPlayer player) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player before clearing StoragePaths.getTmpDir(), the same directory other
        // screens write temp files to, such as the extracted temp.mp3.
        stopPlayer();
        FileUtil.clearDirectory(StoragePaths.getTmpDir());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                // Nulling the field makes the next playAudio build a new player, since a released
                // one cannot be reused.
                mediaPlayer = null;
            }
            Toast.makeText(AudioBaseActivity.this, getString(R.string.play_error), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returning false tells MediaPlayer the error was not handled, so it also calls
        // onCompletion, which is empty here.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    public void stopPlayer() {
        // A playing player is stopped first; a paused, preparing or idle player is released as well.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            // Cleared so later calls, including a second stopPlayer, skip the released player.
            mediaPlayer = null;
        }
    }

    protected void startPicker() {

    }

    protected void setTitleText(String title) {
        TextView centerText = (TextView) findViewById(R.id.title);
        centerText.setText(title);
    }

    protected void playAudio(String input) {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            // reset returns a player in any state to idle, which setDataSource requires, so a
            // track can be swapped while another is playing.
            mediaPlayer.reset();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setDataSource(input);
            // This returns at once and onPrepared starts playback. An IOException from
            // setDataSource shows the play error message.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            Toast.makeText(AudioBaseActivity.this, getString(R.string.play_error), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    private Toast toast;
    private TextView toastText;
    private ImageView toastIcon;

    protected void showToast(String text) {
        // The toast and its views are built once and reused; later calls only change the icon and
        // the text.
        if (toast == null) {
            toast = new Toast(this);
            View toastLayout = LayoutInflater.from(this)
                    .inflate(R.layout.smssdk_error_toast_layout, null);
            toastText = (TextView) toastLayout.findViewById(R.id.tvToast);
            toast.setView(toastLayout);
            toastIcon = (ImageView) toastLayout.findViewById(R.id.img_toast);
            // Centered, then shifted up by 100 dp, since a negative y offset moves it upward.
            toast.setGravity(Gravity.CENTER, 0, ScreenUtil.dpToPx(-100.0F));
        }

        toastIcon.setBackgroundResource(R.drawable.warning);

        toastText.setText(text);
        toast.show();

    }
}
