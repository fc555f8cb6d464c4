/*
 * Lets the user pick one audio source and re-encode it to one of four formats with FFmpeg, then
 * passes the result to a rename dialog. The source arrives only through the RxBus "refresh" event:
 * a picked file or a TTS work sets sourcePath and fills the media card, while the format grid sets
 * extension. Export checks login, then the feature switch, and only then runs convertAudio, which
 * reads sourcePath and extension and writes outputPath for its success callback to read. Bus
 * registration in onCreate is paired with unregistration in onDestroy.
 */
package com.my.banana.ui.tools;

import com.my.banana.common.util.AppUtils;
import com.my.banana.login.callback.LoginListener;
import com.my.banana.ffmpeg.PcmEncoder;
import com.my.banana.common.util.NameGenerator;
import com.my.banana.common.util.DurationFormatter;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.banana.R;
import com.my.banana.bl.bizinterface.model.Mp3Info;
import com.my.banana.bl.db.TTSData;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.ffmpeg.FfmpegCMD;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.bl.tts.AnchorManager;
import com.my.banana.dialog.VipDialog;
import com.my.banana.dialog.DialogHelper;
import com.my.banana.dialog.ConfirmDialog2;
import com.my.banana.common.util.FileUtil;
import com.my.banana.util.crypto.stream.FileDecryptor;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.FeatureSwitch;
import com.my.banana.ui.adapter.ButtonMenuAdapter;
import com.my.banana.asr.AppViewUtil;
import com.my.utils.strings.StringUtil;
import com.my.widget.MYGridView;

import java.io.File;


public class AudioFormatActivity extends AudioBaseActivity implements View.OnClickListener {

    private ImageView anchorImage;
    private TextView titleView, artistView, durationView;
    private MYGridView formatGridView;
    private ButtonMenuAdapter formatAdapter;
    /**
     * Grid positions map straight onto this array, so its order is the order of the buttons shown.
     */
    private String[] formats = {"mp3", "aac", "wav", "flac"};
    /**
     * The default "mp3" and index 0 both point at formats[0], so they must be changed together.
     */
    private String extension = "mp3";
    private int selectedIndex = 0;
    /**
     * sourcePath stays null until a refresh event sets it, and convertAudio refuses to run while
     * it is empty.
     */
    private String sourcePath, outputPath;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, AudioFormatActivity.class);
        activity.startActivityForResult(intent, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_format);
        // Registration lets onRefresh receive events while the activity lives, and onDestroy
        // removes it again.
        RxBus.get().register(this);
        findViews();

    }

    private void findViews() {
        setTitleText("格式转化");
        applyImmersionBar( findViewById(R.id.head));
        findViewById(R.id.export).setOnClickListener(this);
        // The media card stays hidden until a source is chosen, and onRefresh then shows it and
        // hides the add button.
        findViewById(R.id.media_info).setVisibility(View.GONE);
        findViewById(R.id.change_audio).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        titleView = findViewById(R.id.tv_title);
        artistView = findViewById(R.id.tv_artist);
        durationView = findViewById(R.id.tv_duration);
        anchorImage = findViewById(R.id.anchor_img);
        findViewById(R.id.add_media).setOnClickListener(this);

        formatGridView = findViewById(R.id.format_gridview);
        // A transparent selector means the only highlight is the one the adapter draws for the
        // selected index.
        formatGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        formatAdapter = new ButtonMenuAdapter(this, formats);
        formatGridView.setAdapter(formatAdapter);
        formatGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping position 2, for example, sets extension to "wav" and selectedIndex to 2,
                // and the adapter is then redrawn to mark it.
                extension = formats[position];
                selectedIndex = position;
                formatAdapter.setSelectedIndex(selectedIndex);
                formatAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.add_media:
            case R.id.change_audio:
                // The empty-state add button and the change button both go through the same
                // storage-permission call.
                AudioSelectActivity.requestStoragePermission(this);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.export:
                // Login is checked first, then the feature switch. A logged-out user gets the
                // login prompt, and a logged-in user without the feature gets the VIP dialog.
                if (UserInfo.getInstance().isLoggedIn()) {
                    if (FeatureSwitch.check(this).isEnabled()) {
                        convertAudio();
                    } else {
                        // isRapidRepeat(500) stops quick repeated taps from stacking several VIP
                        // dialogs.
                        if (!AppUtils.isRapidRepeat(500))
                            new VipDialog(AudioFormatActivity.this).show();
                    }
                } else {
                    final ConfirmDialog2 confirmDialog = new ConfirmDialog2(this, "温馨提示", "您尚未登录，请先登录!", "登录", "取消");
                    confirmDialog.setListener(new ConfirmDialog2.ConfirmListener() {
                        @Override
                        public void onCancel() {
                            confirmDialog.dismiss();
                        }

                        @Override
                        public void onConfirm() {
                            AppUtils.openLoginPage(AudioFormatActivity.this);
                        }
                    });
                    confirmDialog.show();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    /**
     * The handler runs on the main thread, so it can update views directly. It reacts only to the
     * "refresh" tag.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("refresh")})
    public void onRefresh(RefreshEvent event) {
        String action = event.action;
        // Any action other than the two handled here leaves the screen unchanged.
        if (action.equals("update_audio")) {
            Mp3Info audio = event.getMp3Info();
            sourcePath = audio.getUrl();
            titleView.setText(audio.getTitle());
            artistView.setText("主播：" + audio.getArtist());
            // The duration is cast to int before formatting, so any fractional part is dropped.
            durationView.setText("时长：" + DurationFormatter.format((int) (audio.getDuration())));
            anchorImage.setImageResource(R.mipmap.icon_defult_music);

            findViewById(R.id.media_info).setVisibility(View.VISIBLE);
            findViewById(R.id.add_media).setVisibility(View.GONE);
        } else if (action.equals("update_audio_work")) {
            TTSData tts = event.getTtsData();
            // The mixed file is used when its name is non-empty and the file exists. Otherwise the
            // raw PCM file is used.
            if (StringUtil.isNotEmpty(tts.mixPcmFileName) && FileUtil.isExistingFile(tts.mixPcmFileName)) {
                if (new File(tts.mixPcmFileName).exists()) {
                    sourcePath = tts.mixPcmFileName;
                }
            } else {
                sourcePath = tts.rawPcmFileName;
            }
            // ".mykj" sources are decrypted to a fixed temp.mp3 that each such selection
            // overwrites; mp3 sources are used as they are; raw PCM is encoded to a uniquely
            // named mp3.
            if (sourcePath.endsWith("mykj")) {
                String targetPath = StoragePaths.getTmpDir() + "temp.mp3";
                FileDecryptor.convert(sourcePath, targetPath);
                sourcePath = targetPath;
            } else if (!sourcePath.endsWith("mp3")) {
                String targetPath = StoragePaths.getTmpDir() + NameGenerator.generateName() + ".mp3";
                // Raw PCM input: 16 kHz, mono, 16-bit
                PcmEncoder.encode(sourcePath,targetPath,16000,1,16);
                // From here on, sourcePath points at the converted mp3, so export transcodes from
                // that file.
                sourcePath = targetPath;
            }
            // The anchor is looked up by voice name. An unknown voice falls back to a default
            // drawable.
            if (AnchorManager.instance().getAnchorByName(tts.voiceName) != null)
                AppViewUtil.loadAnchorAvatar(this, anchorImage, AnchorManager.instance().getAnchorByName(tts.voiceName));
            else
                anchorImage.setImageResource(R.drawable.woman_1);
            titleView.setText(tts.title);
            artistView.setText("主播：" + tts.voiceName);
            // This duration is shown as getDuration returns it, without the formatter used in the
            // update_audio branch.
            durationView.setText("时长：" + tts.getDuration());
            findViewById(R.id.media_info).setVisibility(View.VISIBLE);
            findViewById(R.id.add_media).setVisibility(View.GONE);
        }
    }

    private void convertAudio() {
        // This stops an export before any source has been chosen.
        if (StringUtil.isEmpty(sourcePath)) {
            showToast("请选择音频文件！");
            return;
        }
        // A freshly generated name keeps earlier exports from being overwritten. Choosing "flac",
        // for example, gives a path ending in ".flac" in the temp directory.
        outputPath = StoragePaths.getTmpDir() + NameGenerator.generateName() + "." + extension;
        showDialog("处理中...");
        // The transcode result comes back through a LoginListener, where onFailed and onSuccess
        // report the outcome.
        FfmpegCMD.transcode(sourcePath, outputPath, new LoginListener() {
            @Override
            public void onFailed(String msg) {
                dismissDialog();
                showToast("处理失败");
            }

            @Override
            public void onSuccess(String msg) {
                // The output is wrapped as a TTSData for the rename dialog. mixPcmFileName holds
                // the output path, lrcFileName holds the chosen extension, and the title comes
                // from the title view.
                TTSData tts = new TTSData();
                tts.mp3Purchased = true;
                tts.isVip = true;
                tts.rawPcmFileName = "格式转化";
                tts.mixPcmFileName = outputPath;
                tts.title = titleView.getText().toString();
                tts.desc = getString(R.string.app_name) + "-专业配音服务软件";
                tts.mp3worksName = tts.title + "." + extension;
                tts.lrcFileName = extension;
                tts.text = "格式转化";
                // The rename dialog is shown before the progress dialog is dismissed.
                DialogHelper.showToolsRenameDialog(AudioFormatActivity.this, tts);
                dismissDialog();

            }
        });
    }
}
