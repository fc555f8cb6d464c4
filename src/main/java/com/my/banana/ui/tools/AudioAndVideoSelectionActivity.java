/*
 * Lets the user bring in an audio track, either through the AudioSelectionFragment placed in the
 * frame layout or by picking one video with the media picker. The picker result arrives in
 * onActivityResult, whose first selected path goes to extractMp3. That method measures the file's
 * length with a MediaPlayer and has FfmpegCMD extract audio from zero to that length into a temp
 * file. On success it returns an Mp3Info holding the source's file name and the temp path as this
 * activity's result, then finishes.
 */
package com.my.banana.ui.tools;

import com.my.banana.common.util.ToastUtil;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.bl.bizinterface.model.Mp3Info;
import com.my.banana.ffmpeg.FfmpegCMD;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.login.callback.LoginListener;
import com.my.banana.ui.fragment.AudioSelectionFragment;

import java.io.File;
import java.util.ArrayList;


public class AudioAndVideoSelectionActivity extends BaseActivity {

    private TextView rightText;
    /**
     * Path of the media chosen in the picker, set in onActivityResult just before extraction
     * starts.
     */
    protected String selectedPath;

    ArrayList<Media> selectedMedia;

    private void initView() {
        TextView centerText = (TextView) findViewById(R.id.title);
        centerText.setText("导入音频");
        applyImmersionBar(findViewById(R.id.head));
        findViewById(R.id.back).setOnClickListener(this::onBackClick);
        rightText = (TextView) findViewById(R.id.m_right_tv);
        rightText.setText("选择视频");
        rightText.setVisibility(View.VISIBLE);
        rightText.setTextColor(getResources().getColor(R.color.theme_color));
        rightText.setOnClickListener(this::onSelectClick);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame_layout,new AudioSelectionFragment());
        transaction.commit();
    }

    private void startPicker() {
        Intent intent = new Intent();
        intent.setClass(this, PickerActivity.class);
        intent.putExtra("select_mode", 102);
        intent.putExtra("max_select_count", 1);
        // Request code 66 must match the value onActivityResult checks. The picker allows one
        // item, and only the first is used.
        startActivityForResult(intent, 66);
    }

    private void onSelectClick(View view) {
        startPicker();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_and_video_selection);
        initView();
    }

    private void extractMp3(final String input) {
        showDialog("解析中...");
        File infile = new File(input);
        // Fixed file name, so every extraction overwrites the previous temp.mp3 in the temp
        // directory.
        final String outputPath = StoragePaths.getTmpDir() + "temp.mp3";
        // Duration in milliseconds as MediaPlayer reports it; a negative value means it could not
        // be read, and the dialog is closed before returning.
        float time = getAudioDuration(input);
        if (time < 0) {
            dismissDialog();
            ToastUtil.show(AudioAndVideoSelectionActivity.this, "解析失败");
            return;
        }
        // Extraction covers the whole file, from 0 to the measured duration; both callbacks
        // dismiss the progress dialog.
        FfmpegCMD.extractAudio(input, outputPath, 0f, time, new LoginListener() {
            @Override
            public void onFailed(String msg) {
                dismissDialog();
                ToastUtil.show(AudioAndVideoSelectionActivity.this, "处理失败");
            }

            @Override
            public void onSuccess(String url) {
                Mp3Info info = new Mp3Info();
                info.setTitle(FileUtil.getFileName(input));
                info.setUrl(outputPath);
                Intent mIntent = new Intent();
                mIntent.putExtra("data", info);
                setResult(Activity.RESULT_OK, mIntent);
                dismissDialog();
                finish();
            }
        });
    }

    /**
     * 获取音频时长
     */
    private float getAudioDuration(String input) {
        // The player is released on both paths. A source that cannot be opened or prepared yields
        // -1, which extractMp3 treats as failure.
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(input);
            mp.prepare();
        } catch (Exception e) {
            mp.release();
            return -1f;
        }
        float duration = 0;
        duration = mp.getDuration();
        mp.release();
        return duration;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 66) {
            if (data != null) {
                    selectedMedia = data.getParcelableArrayListExtra("select_result");
                // An empty or missing selection list is ignored without a message; only a null
                // intent shows the toast.
                if (selectedMedia != null && selectedMedia.size() > 0) {
                    selectedPath = selectedMedia.get(0).path;
                    extractMp3(selectedPath);
                }
            } else {
                ToastUtil.show(AudioAndVideoSelectionActivity.this, "未获取到数据");
            }
        }
    }
}
