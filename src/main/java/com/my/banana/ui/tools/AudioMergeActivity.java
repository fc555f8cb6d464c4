/*
 * Lets the user build an ordered list of audio clips and silence gaps, join them into one
 * temporary file with FfmpegCMD, and then play that file or save it as a work. Clips arrive as
 * RxBus "refresh" events, and the Activity turns each one into an AudioInfo in audioList. The
 * adapter's move and remove actions reorder that same list. mergeAudio sets lastTitle, which
 * playAudio and saveWork then read. The merged flag lets an export reuse the last joined file
 * until the list changes.
 */
package com.my.banana.ui.tools;

import com.my.banana.login.callback.LoginListener;
import com.my.banana.common.util.AppUtils;
import com.my.banana.ffmpeg.PcmEncoder;
import com.my.banana.common.util.ToastUtil;
import com.my.banana.common.util.NameGenerator;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.banana.R;
import com.my.banana.bl.bizinterface.model.AudioInfo;
import com.my.banana.bl.bizinterface.model.Mp3Info;
import com.my.banana.bl.db.TTSData;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.ffmpeg.FfmpegCMD;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.dialog.VipDialog;
import com.my.banana.dialog.DialogHelper;
import com.my.banana.dialog.ConfirmDialog2;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.common.util.FileUtil;
import com.my.banana.util.crypto.stream.FileDecryptor;
import com.my.banana.FeatureSwitch;
import com.my.banana.ui.adapter.AudioListAdapter;
import com.my.utils.strings.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


/**
 * Handles its own button clicks through onClick, while list-row actions come back through the
 * adapter listener set in startPicker.
 */
public class AudioMergeActivity extends AudioBaseActivity implements View.OnClickListener{
    ListView mergeListView;
    TextView emptyText;
    TextView titleText;
    TextView addAudioButton;
    TextView addDelayButton;
    TextView playButton;
    TextView exportButton;
    ImageView backImage;
    /**
     * List order is concat order; the add, move and remove paths all edit this list and then hand
     * it to the adapter again.
     */
    List<AudioInfo> audioList = new ArrayList<>();
    AudioListAdapter adapter;
    /**
     * Set only after a successful concat. Adding a clip or a delay, or an adapter data change,
     * clears it so the next export merges again.
     */
    boolean merged;
    /**
     * Looks up the views and routes all five buttons to onClick; it must run before startPicker,
     * which uses mergeListView and emptyText.
     */
    private void initView()
    {
        backImage = findViewById(R.id.m_back_iv);
        titleText = findViewById(R.id.m_title_tv);
        mergeListView = findViewById(R.id.m_merge_lv);
        emptyText = findViewById(R.id.m_empty_tv);
        RelativeLayout rlTitle = findViewById(R.id.title_layout);
        addAudioButton = findViewById(R.id.m_add_audio_tv);
        addDelayButton = findViewById(R.id.m_add_delay_tv);
        playButton = findViewById(R.id.m_play_tv);
        exportButton = findViewById(R.id.m_export_tv);

        titleText.setText(getString(R.string.音频合并));
        applyImmersionBar(findViewById(R.id.title_layout));

        backImage.setOnClickListener(this);
        addAudioButton.setOnClickListener(this);
        addDelayButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        exportButton.setOnClickListener(this);
    }

    /**
     * Converts the joined file at lastTitle to PCM in the temp folder and wraps it in a TTSData
     * for the rename dialog, so it needs mergeAudio to have set lastTitle first. Both PCM names
     * point at the one temp.pcm file. Both callbacks close the progress dialog that the caller
     * opened.
     */
    private void saveWork() {
        FfmpegCMD.toPcm(lastTitle, StoragePaths.getTmpDir()+"temp.pcm", new LoginListener() {
            @Override
            public void onFailed(String s) {
                dismissDialog();
                showToast("处理失败");
            }

            @Override
            public void onSuccess(String s) {
                TTSData ttsData = new TTSData();
                ttsData.mp3Purchased=true;
                ttsData.isVip=true;
                ttsData.rawPcmFileName=StoragePaths.getTmpDir()+"temp.pcm";
                ttsData.mixPcmFileName=StoragePaths.getTmpDir()+"temp.pcm";
                ttsData.title=NameGenerator.generateName();
                ttsData.desc=getString(R.string.app_name)+"-专业配音服务软件";
                ttsData.mp3worksName=ttsData.title+".mp3";
                ttsData.text=getString(R.string.音频合并);
                DialogHelper.showToolsRenameDialog(AudioMergeActivity.this, ttsData);
                dismissDialog();
            }
        });
    }

    /**
     * Joins every entry's path with "|" in list order, so two clips a.mp3 and b.mp3 give
     * "a.mp3|b.mp3". isPlay picks between playing the result and saving it as a work.
     */
    private void mergeAudio(final boolean isPlay) {
        String inputs = "";

        for (AudioInfo audioInfo : audioList) {
            if (!StringUtil.isEmpty(audioInfo.bgmurl)) {
                // The first path has no leading separator; each later path is appended after a
                // "|".
                if (StringUtil.isEmpty(inputs)) {
                    inputs = audioInfo.bgmurl;
                } else {
                    inputs = inputs + "|" + audioInfo.bgmurl;
                }
            } else {
                // Entries without a url are silence gaps, backed by a delay clip
                AppUtils.createDelayAudioFile(audioInfo.duration / 1000);
                if (StringUtil.isEmpty(inputs)) {
                    inputs = StoragePaths.getSignDir() + ".delay/" + audioInfo.duration / 100 + ".mp3";
                } else {
                    inputs = inputs + "|" + StoragePaths.getSignDir() + ".delay/" + audioInfo.duration / 100 + ".mp3";
                }
            }
        }
        showDialog("处理中...");
        // Each merge writes to a new generated name, so an older joined file is not overwritten.
        lastTitle = StoragePaths.getTmpDir() + NameGenerator.generateName() + ".mp3";
        FfmpegCMD.concatAudio(inputs, lastTitle, new LoginListener() {
            @Override
            public void onFailed(String s) {
                toast("拼接失败");
                dismissDialog();
            }

            @Override
            public void onSuccess(String s) {
                // Work continues only when the callback string is empty; otherwise lastTitle and
                // merged are left as they are.
                if (StringUtil.isEmpty(s)) {
                    // Keep the merged file under its name without the extension
                    String sourceFilePath = lastTitle;
                    String storeFilePath = FileUtil.removeExtension(sourceFilePath);
                    FileUtil.moveFile(sourceFilePath, storeFilePath);
                    // lastTitle must follow the move, so playAudio and saveWork open the file that
                    // now exists; for example tmp/x.mp3 becomes tmp/x.
                    lastTitle = FileUtil.removeExtension(lastTitle);
                    if (isPlay) {
                        playAudio(lastTitle);
                        dismissDialog();
                    } else {
                        // No dismissDialog here, because saveWork's own callbacks close the
                        // dialog.
                        saveWork();
                    }
                    merged = true;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.m_add_audio_tv:
                AudioSelectActivity.requestStoragePermission(this);
                break;
            case R.id.m_add_delay_tv:
                // A delay entry has type 2, a 5000 ms default length and no bgmurl, so mergeAudio
                // treats it as a silence gap.
                AudioInfo audioInfo = new AudioInfo();
                audioInfo.type = 2;
                audioInfo.duration = 5000;
                audioList.add(audioInfo);
                merged = false;
                adapter.setData(audioList);
                adapter.notifyDataSetChanged();
                break;
            case R.id.m_play_tv:
                // Playing needs a login; without one the login page opens directly instead of a
                // confirm dialog.
                if (UserInfo.getInstance().isLoggedIn()) {
                    mergeAudio(true);
                } else {
                    AppUtils.openLoginPage(this);
                }
                break;
            case R.id.m_export_tv:
                stopPlayer();
                if (UserInfo.getInstance().isLoggedIn()) {
                    // Export runs only when the feature switch is on; otherwise a VipDialog opens,
                    // unless the button was pressed again within 500 ms.
                    if (FeatureSwitch.check(this).isEnabled()) {
                        // When the list has not changed since the last merge, the existing joined
                        // file is saved without another concat. The progress dialog opens here
                        // because saveWork does not open one.
                        if (merged) {
                            showDialog("处理中...");
                            saveWork();
                        } else {
                            mergeAudio(false);
                        }
                    } else {
                        if (!AppUtils.isRapidRepeat(500)) {
                            new VipDialog(this).show();
                        }
                    }
                } else {
                    // When not logged in, a confirm dialog offers the login page; cancelling just
                    // closes it.
                    final ConfirmDialog2 confirmDialog = new ConfirmDialog2(this, "温馨提示", "您尚未登录，请先登录!", "登录", "取消");
                    confirmDialog.setListener(new ConfirmDialog2.ConfirmListener() {
                        @Override
                        public void onCancel() {
                            confirmDialog.dismiss();
                        }

                        @Override
                        public void onConfirm() {
                            AppUtils.openLoginPage(AudioMergeActivity.this);
                        }
                    });
                    confirmDialog.show();
                }
                break;
            case R.id.m_back_iv:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_merge);
        ButterKnife.bind(this);
        // Registering lets onRefresh receive picked clips; onDestroy unregisters so the bus stops
        // delivering to a finished Activity.
        RxBus.get().register(this);
        initView();
        // Builds the adapter and the list hookups, after initView has bound the views.
        startPicker();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = {
                    @Tag(value = "refresh")
            }
    )
    public void onRefresh(RefreshEvent event){
        String type = event.type;
        if (type.equals("update_audio")) {
            // A picked mp3 keeps its own url as its path, with no copy to the temp folder.
            Mp3Info mp3Info = event.getMp3Info();
            merged = false;
            AudioInfo audioInfo = new AudioInfo();
            audioInfo.anchorname = mp3Info.getArtist();
            audioInfo.title = mp3Info.getTitle();
            audioInfo.type = 1;
            audioInfo.bgmname = "";
            audioInfo.bgmurl = mp3Info.getUrl();
            audioInfo.duration = (int) mp3Info.getDuration();
            audioList.add(audioInfo);
            adapter.setData(audioList);
            adapter.notifyDataSetChanged();
        } else if (type.equals("update_audio_work")) {
            TTSData ttsData = event.getTtsData();
            merged = false;
            AudioInfo audioInfo = new AudioInfo();
            audioInfo.anchorname = ttsData.voiceName;
            audioInfo.title = ttsData.title;
            audioInfo.bgmname = ttsData.bgMusicName;
            audioInfo.duration = (int) ttsData.duration;
            // Uses the mixed PCM when its name is set and the file exists. When the name is empty,
            // the raw PCM is used.
            if (StringUtil.isNotEmpty(ttsData.mixPcmFileName)
                    && FileUtil.isExistingFile(ttsData.mixPcmFileName)) {
                File file = new File(ttsData.mixPcmFileName);
                if(file.exists()){
                    audioInfo.bgmurl = ttsData.mixPcmFileName;
                }
            }else{
                audioInfo.bgmurl = ttsData.rawPcmFileName;
            }
            // Bring the work into the temp folder as an mp3
            String toTmpFile = StoragePaths.getTmpDir() + NameGenerator.generateName() + ".mp3";
            // The file suffix picks the conversion: "mykj" files go through FileDecryptor, mp3
            // files are copied as they are, and anything else goes to PcmEncoder.
            if (audioInfo.bgmurl.endsWith("mykj")) {
                FileDecryptor.convert(audioInfo.bgmurl, toTmpFile);
            } else if (audioInfo.bgmurl.endsWith("mp3")) {
                FileUtil.copyFile(audioInfo.bgmurl, toTmpFile);
            } else {
                PcmEncoder.encode(audioInfo.bgmurl, toTmpFile, 16000, 1, 16);
            }
            // The entry now points at the temp copy, which is the path mergeAudio will
            // concatenate.
            audioInfo.bgmurl = toTmpFile;
            audioInfo.type = 1;
            audioList.add(audioInfo);
            adapter.setData(audioList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * After the base picker setup, attaches a new adapter whose listener edits audioList in place.
     */
    @Override
    protected void startPicker(){
        super.startPicker();
        adapter = new AudioListAdapter(this);
        adapter.setActionListener(new AudioListAdapter.ActionListener() {
            @Override
            public void onDataChanged() {
                // Any change the adapter reports makes the last joined file stale.
                merged = false;
            }

            // action: 1 moves up, 2 moves down, 3 removes the entry
            @Override
            public void onAction(int position, int action) {
                // Moving up swaps with the previous entry, so action 1 at position 2 swaps entries
                // 2 and 1; position 0 only shows a toast.
                if(action==1){
                    if (position == 0) {
                        ToastUtil.show(AudioMergeActivity.this, "已经是首位了，不能在向上移了");
                    } else {
                        Collections.swap(audioList, position, position-1);
                    }
                } else if(action==2){
                    // Moving down is blocked at the last index and otherwise swaps with the next
                    // entry.
                    if (position == audioList.size()-1) {
                        ToastUtil.show(AudioMergeActivity.this, "已经是末尾了，不能在向下移了");
                    } else {
                        Collections.swap(audioList, position, position+1);
                    }
                } else if(action==3){
                    audioList.remove(position);
                }
                // The adapter is refreshed after every action, including the blocked moves that
                // leave the list unchanged.
                adapter.setData(audioList);
                adapter.notifyDataSetChanged();
            }
        });
        mergeListView.setAdapter(adapter);
        // The ListView shows emptyText while the adapter has no entries.
        mergeListView.setEmptyView(emptyText);
    }
}
