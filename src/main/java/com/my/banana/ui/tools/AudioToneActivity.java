/*
 * Lets the user pick an audio clip, preview it with one of eleven FMOD voice effects and export
 * the changed audio as a new work. A chosen file or saved dubbing work arrives through the RxBus
 * "refresh" event in onRefresh, which sets audioPath and audioReady and fills the info panel.
 * onClick previews through FmodSound on a worker thread, or exports. Export saves the effect to a
 * temporary mp3 with saveSoundAsync, and processAudio converts that mp3 to temp.pcm and opens the
 * rename dialog. The effect number is always the grid's selected position plus one.
 */
package com.my.banana.ui.tools;

import com.my.banana.ffmpeg.PcmEncoder;
import com.my.banana.common.util.ToastUtil;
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

import com.demon.fmodsound.FmodSound;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.banana.R;
import com.my.banana.asr.AppViewUtil;
import com.my.banana.bl.bizinterface.model.MenuData;
import com.my.banana.bl.bizinterface.model.Mp3Info;
import com.my.banana.bl.db.TTSData;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.ffmpeg.FfmpegCMD;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.bl.tts.AnchorManager;
import com.my.banana.login.callback.LoginListener;
import com.my.banana.FeatureSwitch;
import com.my.banana.common.util.AppUtils;
import com.my.banana.util.crypto.stream.FileDecryptor;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.dialog.ConfirmDialog2;
import com.my.banana.dialog.DialogHelper;
import com.my.banana.dialog.VipDialog;
import com.my.banana.ui.adapter.ToneMenuAdapter;
import com.my.utils.strings.StringUtil;
import com.my.widget.MYGridView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;


public class AudioToneActivity extends AudioBaseActivity implements View.OnClickListener {
    private TextView titleView, artistView, durationView;
    private ImageView anchorImage;
    private MYGridView formatGridView;
    private ToneMenuAdapter toneAdapter;
    /**
     * Parallel to toneNames: entry i of each makes one grid item, and onCreate loops over
     * toneNames.length, so this array needs at least as many entries.
     */
    private int[] toneIcons = {
            R.mipmap.tone_funny,
            R.mipmap.tone_uncle,
            R.mipmap.tone_lolita,
            R.mipmap.tone_robot,
            R.mipmap.tone_ethereal,
            R.mipmap.tone_chorus,
            R.mipmap.tone_horror,
            R.mipmap.tone__minions,
            R.mipmap.tone_square,
            R.mipmap.tone_valley,
            R.mipmap.tone_auditorium
    };
    /**
     * Order matters, because a name's grid position plus one is the effect number given to
     * FmodSound.
     */
    private String[] toneNames = {
            "搞笑",
            "大叔",
            "萝莉",
            "机器人",
            "空灵",
            "混合",
            "恐怖",
            "小黄人",
            "广场",
            "山谷",
            "礼堂"
    };
    private ArrayList<MenuData> menuItems = new ArrayList(); // 菜单列表
    /**
     * audioPath is the source for preview and export and is set only in onRefresh; outputPath is
     * written by the export worker thread and read later by processAudio.
     */
    private String audioPath, outputPath;
    /**
     * Set true when onRefresh delivers an audio and cleared when the user goes to pick another
     * one; export returns silently while it is false.
     */
    private boolean audioReady;

    /**
     * Request code 1000 lets the caller's onActivityResult recognise this screen.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, AudioToneActivity.class);
        activity.startActivityForResult(intent, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_tone);
        // Registration lets onRefresh receive "refresh" events; onDestroy unregisters it.
        RxBus.get().register(this);

        setTitleText("音频变声");

        applyImmersionBar(findViewById(R.id.head));

        findViewById(R.id.play).setOnClickListener(this);
        findViewById(R.id.export).setOnClickListener(this);
        // The info panel stays hidden until onRefresh loads an audio, which then also hides the
        // add_media button.
        findViewById(R.id.media_info).setVisibility(View.GONE);
        findViewById(R.id.change_audio).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        titleView = findViewById(R.id.tv_title);
        artistView = findViewById(R.id.tv_artist);
        durationView = findViewById(R.id.tv_duration);
        anchorImage = findViewById(R.id.anchor_img);

        findViewById(R.id.add_media).setOnClickListener(this);

        formatGridView = (MYGridView) findViewById(R.id.format_gridview);
        formatGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // Builds one MenuData per tone name, pairing it with the icon at the same index.
        for (int i = 0; i < toneNames.length; i++) {
            MenuData menuData = new MenuData();
            menuData.setMenuImgId(toneIcons[i]);
            menuData.setMenuName(toneNames[i]);
            menuItems.add(menuData);
        }
        toneAdapter = new ToneMenuAdapter(this, menuItems);
        formatGridView.setAdapter(toneAdapter);
        formatGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // A tap only marks the selection and stops any preview; the new effect is heard on
                // the next press of play.
                toneAdapter.setSelected(position);
                FmodSound manager = FmodSound.INSTANCE;
                if (manager.isPlaying()) {
                    manager.stopPlay();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
        // Stops any preview so sound does not continue after the screen is gone.
        FmodSound manager = FmodSound.INSTANCE;
        if (manager.isPlaying()) {
            manager.stopPlay();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.add_media:
            case R.id.change_audio:
                // Export stays blocked until a new audio arrives, even if the user leaves the
                // picker without choosing; preview still works because play checks only audioPath.
                audioReady = false;
                AudioSelectActivity.requestStoragePermission(this);
                break;

            case R.id.back:
                finish();
                break;

            case R.id.play:
                // Preview needs a non-empty audioPath and a logged-in user; unlike export, it does
                // not check audioReady.
                if (StringUtil.isEmpty(audioPath)) {
                    showToast("请选择音频文件！");
                    return;
                } else {
                    // 播放音频前检查是否已登录
                    if (!UserInfo.getInstance().isLoggedIn()) {
                        AppUtils.openLoginPage(AudioToneActivity.this);
                        return;
                    }
                }
                // The play button toggles: it stops a running preview, otherwise it starts one.
                FmodSound manager = FmodSound.INSTANCE;
                if (manager.isPlaying()) {
                    manager.stopPlay();
                } else {
                    // playSound runs off the main thread with the effect number, e.g. position 3,
                    // "机器人", gives effect 4.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            FmodSound manager = FmodSound.INSTANCE;
                            manager.playSound(audioPath, toneAdapter.getSelected() + 1);
                        }
                    }.start();
                }

                break;

            case R.id.export:
                // Stops any preview before export begins.
                FmodSound manager2 = FmodSound.INSTANCE;
                if (manager2.isPlaying()) {
                    manager2.stopPlay();
                }
                // A logged-out user gets a confirm dialog: confirm opens the login page and cancel
                // only dismisses it.
                if (!UserInfo.getInstance().isLoggedIn()) {
                    ConfirmDialog2 dialog = new ConfirmDialog2(this, "温馨提示", "您尚未登录，请先登录!", "登录", "取消");
                    dialog.setListener(new ConfirmDialog2.ConfirmListener() {
                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }
                        @Override
                        public void onConfirm() {
                            AppUtils.openLoginPage(AudioToneActivity.this);
                        }
                    });
                    dialog.show();
                    return;
                }
                // When the feature switch is off, a VipDialog is shown instead of exporting; it is
                // skipped when AppUtils.isRapidRepeat(500) reports a repeated tap.
                FeatureSwitch manager1 = FeatureSwitch.getInstance(this);
                boolean canUseFun = manager1.isEnabled();
                if (!canUseFun) {
                    if (AppUtils.isRapidRepeat(500)) {
                        return;
                    }
                    VipDialog dialog1 = new VipDialog(this);
                    dialog1.show();

                } else {
                    if (!audioReady) {
                        return;
                    }
                    // The progress dialog stays up until onError or one of processAudio's
                    // callbacks dismisses it.
                    showDialog("处理中...");
                    // 先把变声后的音频保存到本地,再转换为pcm
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            // A generated name in the temp directory keeps the saved effect audio
                            // apart from the fixed temp.pcm and temp.mp3 names.
                            outputPath = StoragePaths.getTmpDir() + NameGenerator.generateName() + ".mp3";
                            FmodSound manager = FmodSound.INSTANCE;
                            // onFinish ignores its arguments and goes on to processAudio, which
                            // reads outputPath set just above.
                            manager.saveSoundAsync(audioPath, toneAdapter.getSelected() + 1, outputPath, new FmodSound.ISaveSoundListener() {
                                @Override
                                public void onError(String msg) {
                                    dismissDialog();
                                    ToastUtil.show(AudioToneActivity.this, "保存失败," + msg);
                                }

                                @Override
                                public void onFinish(String path1, String path2, int index) {
                                    processAudio();
                                }
                            });
                        }
                    }.start();

                }
                break;
            default:
                break;
        }
    }

    /***
     * 处理指令
     */
    private void processAudio() {
        // Converts the saved effect audio to a fixed temp.pcm, so each export overwrites the
        // previous PCM.
        FfmpegCMD.toPcm(outputPath, StoragePaths.getTmpDir() + "temp.pcm", new LoginListener() {
            @Override
            public void onSuccess(String t) {
                // The TTSData points both its raw and mix PCM names at the same temp.pcm, marks
                // itself purchased and VIP, and takes its title from the title view, e.g. title
                // "abc" gives works name "abc.mp3".
                TTSData t1 = new TTSData();
                t1.mp3Purchased = true;
                t1.isVip = true;
                t1.rawPcmFileName = StoragePaths.getTmpDir() + "temp.pcm";
                t1.mixPcmFileName = StoragePaths.getTmpDir() + "temp.pcm";
                t1.title = titleView.getText().toString();
                t1.desc = getString(R.string.app_name) + "-专业配音服务软件";
                t1.mp3worksName = t1.title + ".mp3";
                t1.text = "音频变声";
                // The rename dialog is shown before the progress dialog is dismissed.
                DialogHelper.showToolsRenameDialog(AudioToneActivity.this, t1);
                dismissDialog();
            }

            @Override
            public void onFailed(String pr) {
                dismissDialog();
                ToastUtil.show(AudioToneActivity.this, "转换失败," + pr);
            }
        });

    }

    /**
     * Runs on the main thread; "update_audio" carries a picked file and "update_audio_work" a
     * saved work, and any other tag is ignored.
     */
    @Subscribe(tags = {@Tag("refresh")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(RefreshEvent event) {
        String value = event.tag;
        if (value.equals("update_audio")) {
            audioReady = true;
            Mp3Info playlist = event.getMp3Info();
            audioPath = playlist.getUrl();
            titleView.setText(playlist.getTitle());
            artistView.setText("主播：" + playlist.getArtist());
            // The duration is cast to int before formatting.
            durationView.setText("时长：" + DurationFormatter.format((int) playlist.getDuration()));
            anchorImage.setImageResource(R.mipmap.icon_defult_music);
            findViewById(R.id.media_info).setVisibility(View.VISIBLE);
            findViewById(R.id.add_media).setVisibility(View.GONE);
        } else if (value.equals("update_audio_work")) {
            audioReady = true;
            TTSData data = event.getTtsData();
            // Prefers the mixed PCM when its name is non-empty and the file exists, otherwise
            // falls back to the raw PCM.
            if (StringUtil.isNotEmpty(data.mixPcmFileName) && FileUtil.isExistingFile(data.mixPcmFileName)) {
                if (new File(data.mixPcmFileName).exists()) {
                    audioPath = data.mixPcmFileName;
                }
            } else {
                audioPath = data.rawPcmFileName;
            }
            // By file ending: "mykj" files are decrypted into temp.mp3 and that copy is used;
            // "mp3" files are copied to temp.mp3 while audioPath keeps the original; anything else
            // is taken as PCM and encoded to a new mp3 at 16000 Hz, 1 channel, 16 bits.
            if (audioPath.endsWith("mykj")) {
                FileDecryptor.convert(audioPath, StoragePaths.getTmpDir() + "temp.mp3");
                audioPath = StoragePaths.getTmpDir() + "temp.mp3";
            } else if (audioPath.endsWith("mp3")) {
                try {
                    FileUtil.copyFileContent(new File(audioPath), new File(StoragePaths.getTmpDir() + "temp.mp3"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                String target = StoragePaths.getTmpDir() + NameGenerator.generateName() + ".mp3";
                PcmEncoder.encode(audioPath, target, 16000, 1, 16);
                audioPath = target;
            }
            // Shows the anchor's avatar when voiceName matches a known anchor, otherwise a default
            // image.
            if (AnchorManager.instance().getAnchorByName(data.voiceName) != null) {
                AppViewUtil.loadAnchorAvatar(this, anchorImage, AnchorManager.instance().getAnchorByName(data.voiceName));
            } else {
                anchorImage.setImageResource(R.drawable.woman_1);
            }
            titleView.setText(data.title);
            artistView.setText("主播：" + data.voiceName);
            // The work's own getDuration value is shown unformatted, unlike the update_audio
            // branch.
            durationView.setText("时长：" + data.getDuration());
            findViewById(R.id.media_info).setVisibility(View.VISIBLE);
            findViewById(R.id.add_media).setVisibility(View.GONE);

        }

    }
}
