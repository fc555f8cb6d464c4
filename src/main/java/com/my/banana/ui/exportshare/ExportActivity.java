/*
 * Shows a dialog-styled screen for exporting or sharing either synthesized speech (TTSData) or a
 * real-person voice entry (RealInfo) to targets such as phone storage, USB storage, QQ, WeChat,
 * other apps and the video album. onCreate reads the intent extras, prepares the shared
 * VoiceExportManager and the storage folder, then builds the view. Each export tap is gated by the
 * exporting flag, then routed by the from string to handleExport or handleRealExport. Export
 * callbacks and onPause clear the flag. RxBus "refresh" events re-prepare the TTS data or close
 * the screen.
 */
package com.my.banana.ui.exportshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.bl.bizinterface.model.RealInfo;
import com.my.banana.bl.db.TTSData;
import com.my.banana.bl.exportshare.BaseShareExportVoiceDataManage;
import com.my.banana.bl.exportshare.VoiceExportManager;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.FeatureSwitch;
import com.my.banana.common.util.AppUtils;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.dialog.DialogHelper;

import java.io.File;

public class ExportActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set true just before an export starts; export clicks are ignored while it is true. It is
     * cleared by export callbacks, by a missing source file in handleExport, and by onPause.
     */
    private boolean exporting = false;

    /**
     * 0 shows the audio panel (exportLl) and 1 the video panel (videoLl). handleExport treats 2
     * like 0. The starting value comes from the "index" extra, defaulting to 0.
     */
    int tabIndex = 0;
    TextView mp3Tv;
    TextView mp4Tv;
    LinearLayout videoLl;
    LinearLayout exportLl;
    LinearLayout phoneLl;
    LinearLayout albumLl;
    /**
     * Origin tag from the "from" extra. "tts", or any value containing "tools", sends exports down
     * the TTS path. Every other value uses the RealInfo path, and "tools_video" also forces the
     * video tab.
     */
    String from;
    private TTSData ttsData;
    TextView payHelpTextView;

    /**
     * Read from the "real_data" extra; only handleRealExport and the non-TTS branch of onCreate
     * use it.
     */
    RealInfo realInfo;

    /**
     * Must run after onCreate has filled from, tabIndex and ttsData, because it reads all three.
     * The "tools_video" check overrides any index extra: with index 0 and from "tools_video", the
     * screen opens on tab 1 with the mp3 tab hidden. An index other than 0 or 1 leaves both panels
     * as the layout declares them.
     */
    private void initView() {
        setContentView(R.layout.activity_export);
        applyImmersionBarDefault();

        payHelpTextView = findViewById(R.id.payhelp_textview);
        findViewById(R.id.exitBtn).setOnClickListener(this);

        mp3Tv = findViewById(R.id.m_export_mp3_tv);
        mp4Tv = findViewById(R.id.m_export_mp4_tv);
        videoLl = findViewById(R.id.m_export_video_ll);
        phoneLl = findViewById(R.id.m_export_phone_ll);
        albumLl = findViewById(R.id.m_export_album_ll);
        exportLl = findViewById(R.id.m_export_ll);
        if ("tools_video".equals(from)) {
            tabIndex = 1;
            mp3Tv.setVisibility(View.GONE);
        }
        if (tabIndex == 0) {
            payHelpTextView.setVisibility(View.VISIBLE);
            setTabSelected(0);
            videoLl.setVisibility(View.GONE);
            exportLl.setVisibility(View.VISIBLE);
        } else if (tabIndex == 1) {
            payHelpTextView.setVisibility(View.VISIBLE);
            setTabSelected(1);
            videoLl.setVisibility(View.VISIBLE);
            exportLl.setVisibility(View.GONE);
        }
        // This runs after the tab setup, so for any origin other than "tts" it hides the pay help
        // label that the branches above just made visible.
        if (from.equals("tts")) {
            payHelpTextView.setText(getPayHelpText());
        } else {
            payHelpTextView.setVisibility(View.GONE);
        }


        findViewById(R.id.export_phone).setOnClickListener(this);
        findViewById(R.id.export_qq).setOnClickListener(this);
        findViewById(R.id.export_u_storage).setOnClickListener(this);
        findViewById(R.id.export_wx).setOnClickListener(this);
        findViewById(R.id.export_other).setOnClickListener(this);
        mp3Tv.setOnClickListener(this);mp4Tv.setOnClickListener(this);
        albumLl.setOnClickListener(this);
        phoneLl.setOnClickListener(this);
    }

    /**
     * A VIP flag takes priority over the purchased flag. When neither is set, the method hides
     * payHelpTextView as a side effect and returns an empty string, so the caller's setText leaves
     * a blank, hidden label.
     */
    String getPayHelpText() {
        if (ttsData.isVip) {
            return getString(R.string.ExportHelpVip);
        } else if (ttsData.mp3Purchased) {
            return getString(R.string.ExportHelpPayedRemind);
        } else {
            payHelpTextView.setVisibility(View.GONE);
            return "";
        }
    }

    /**
     * Starts the screen with request code 1000 and no "index" extra, so it opens on tab 0 unless
     * from is "tools_video". Any exception thrown while starting is printed and swallowed.
     */
    public static void launch(Activity activity, String from, TTSData data) {
        try {
            Intent intent = new Intent(activity, ExportActivity.class);
            intent.putExtra("key_tts_data", data);
            intent.putExtra("from", from);
            activity.startActivityForResult(intent, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Styles the chosen tab with the rect_theme_15 background and white text. The other tab gets
     * background resource 0, which clears it, and theme-colored text. Callers toggle the panels
     * themselves.
     */
    private void setTabSelected(int index) {
        tabIndex = index;
        mp3Tv.setBackgroundResource(index == 0 ? R.drawable.rect_theme_15 : 0);
        mp3Tv.setTextColor(ContextCompat.getColor(this, index == 0 ? R.color.white : R.color.theme_color));
        mp4Tv.setBackgroundResource(index == 1 ? R.drawable.rect_theme_15 : 0);
        mp4Tv.setTextColor(ContextCompat.getColor(this, index == 1 ? R.color.white : R.color.theme_color));
    }

    /**
     * For tabs 0 and 2, the source audio must exist first; for tab 1, the manager is called
     * directly. Both branches pass the same arguments to exportWithCoinCheck. Only the audio
     * branch refreshes the pay help label when data is ready. With any other tabIndex no export
     * starts and exporting stays true until onPause.
     */
    private void handleExport(BaseShareExportVoiceDataManage.ExportType exportType) {
        if (tabIndex == 0 ||
                tabIndex == 2) {
            // The source counts as present if the raw PCM file or the mixed PCM file exists, or if
            // the data type is 5, which skips the file check entirely.
            boolean exitFile = FileUtil.isExistingFile(ttsData.rawPcmFileName) || FileUtil.isExistingFile(ttsData.mixPcmFileName) || ttsData.type == 5;

            // Clearing the flag before returning lets the user tap again after dismissing the tip
            // dialog.
            if (!exitFile) {
                exporting = false;
                DialogHelper.showTipDialog(this, null, getResources().getString(R.string.file_not_exist));
                return;
            }
            // The manager is a singleton working on the TTSData handed to it by setTtsData in
            // onCreate or onRefresh, so that call must already have happened.
            VoiceExportManager.getInstance(this).exportWithCoinCheck(this, from, exportType, new VoiceExportManager.ExportCallback() {
                @Override
                public void onDataReady(TTSData data) {
                    com.my.banana.Analytics.recordVoice(data.voiceId, data.voiceName);
                    TextView textView = findViewById(R.id.payhelp_textview);
                    textView.setText(getPayHelpText());
                    // Result code 2000 carries the returned TTSData under "data". The caller that
                    // used request code 1000 receives it when this screen finishes.
                    Intent intent = new Intent();
                    intent.putExtra("data", data);
                    setResult(2000, intent);
                    exporting = false;
                }

                @Override
                public void onFinished(boolean success) {
                    exporting = false;
                    if (success) {
                        // Records the voice from this activity's own ttsData, not the data object
                        // passed to onDataReady.
                        com.my.banana.Analytics.recordVoice(ttsData.voiceId, ttsData.voiceName);
                    }
                }
            });
        } else if (tabIndex == 1) {
            VoiceExportManager.getInstance(this).exportWithCoinCheck(this, from, exportType, new VoiceExportManager.ExportCallback() {
                @Override
                public void onDataReady(TTSData data) {
                    com.my.banana.Analytics.recordVoice(data.voiceId, data.voiceName);
                    exporting = false;
                    Intent intent = new Intent();
                    intent.putExtra("data", data);
                    setResult(2000, intent);
                }

                @Override
                public void onFinished(boolean success) {
                    exporting = false;
                    if (success) {
                        com.my.banana.Analytics.recordVoice(ttsData.voiceId, ttsData.voiceName);
                    }
                }
            });
        }
    }

    /**
     * Same as launch but adds the "index" extra to choose the starting tab; from "tools_video"
     * still forces tab 1.
     */
    public static void launchWithIndex(Activity activity, String from, int index, TTSData data) {
        try {
            Intent intent = new Intent(activity, ExportActivity.class);
            intent.putExtra("key_tts_data", data);
            intent.putExtra("from", from);
            intent.putExtra("index", index);
            activity.startActivityForResult(intent, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes a RealInfo under "real_data" and no TTS data, so the from value given here should
     * route to the real-voice path.
     */
    public static void launchWithRealInfo(Activity activity, String from, RealInfo realInfo) {
        try {
            Intent intent = new Intent(activity, ExportActivity.class);
            intent.putExtra("real_data", realInfo);
            intent.putExtra("from", from);
            activity.startActivityForResult(intent, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike handleExport, there is no file-existence check, no coin check and no setResult. It
     * calls startExport with realInfo directly and records the anchor id and name on success.
     */
    private void handleRealExport(BaseShareExportVoiceDataManage.ExportType exportType) {
        VoiceExportManager.getInstance(this).startExport(realInfo, exportType, new VoiceExportManager.ExportCallback() {
            @Override
            public void onFinished(boolean success) {
                exporting = false;
                if (success) {
                    com.my.banana.Analytics.recordVoice(realInfo.anchorid, realInfo.anchorname);
                }
            }

            @Override
            public void onDataReady(TTSData data) {
                exporting = false;
                com.my.banana.Analytics.recordVoice(data.voiceId, data.voiceName);
            }
        });
    }

    /**
     * Like launchWithIndex, with an added "show_title" boolean extra.
     */
    public static void launchWithTitle(Activity activity, String from, int index, TTSData data, boolean showTitle) {
        try {
            Intent intent = new Intent(activity, ExportActivity.class);
            intent.putExtra("key_tts_data", data);
            intent.putExtra("from", from);
            intent.putExtra("index", index);
            intent.putExtra("show_title", showTitle);
            activity.startActivityForResult(intent, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Every export button follows one pattern: drop the tap if AppUtils.isRapidRepeat(800) reports
     * a repeat or an export is running, set exporting before dispatch, then pick the Export* type
     * for TTS or tools origins and the matching Real* type otherwise.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exitBtn:
                finish();
                // Applied right after finish so the close uses the exportclose animation instead
                // of the default one.
                overridePendingTransition(R.anim.exportclose, 0);
                break;

            case R.id.export_u_storage:
                if (AppUtils.isRapidRepeat(800) || exporting) {
                    return;
                }
                exporting = true;
                // For example, from "tools_video" contains "tools" and goes to handleExport, while
                // an origin without "tts" or "tools" goes to handleRealExport.
                if (from.equals("tts") || from.contains("tools")) {
                    handleExport(BaseShareExportVoiceDataManage.ExportType.ExportToUStorage);
                } else {
                    handleRealExport(BaseShareExportVoiceDataManage.ExportType.RealToUStorage);
                }
                break;
            case R.id.export_phone:
                if (AppUtils.isRapidRepeat(800) || exporting) {
                    return;
                }
                exporting = true;
                if (from.equals("tts") || from.contains("tools")) {
                    handleExport(BaseShareExportVoiceDataManage.ExportType.ExportCardType);
                } else {
                    handleRealExport(BaseShareExportVoiceDataManage.ExportType.RealCardType);
                }
                break;
            case R.id.export_qq:
                if (AppUtils.isRapidRepeat(800) || exporting) {
                    return;
                }
                exporting = true;
                if (from.equals("tts") || from.contains("tools")) {
                    handleExport(BaseShareExportVoiceDataManage.ExportType.ExportToQQ);
                } else {
                    handleRealExport(BaseShareExportVoiceDataManage.ExportType.RealToQQ);
                }
                break;
            case R.id.export_wx:
                if (AppUtils.isRapidRepeat(800) || exporting) {
                    return;
                }
                exporting = true;
                if (from.equals("tts") || from.contains("tools")) {
                    handleExport(BaseShareExportVoiceDataManage.ExportType.ExportToWX);
                } else {
                    handleRealExport(BaseShareExportVoiceDataManage.ExportType.RealToWX);
                }
                break;
            case R.id.export_other:
                if (AppUtils.isRapidRepeat(800) || exporting) {
                    return;
                }
                exporting = true;
                if (from.equals("tts") || from.contains("tools")) {
                    handleExport(BaseShareExportVoiceDataManage.ExportType.ExportToOther);
                } else {
                    handleRealExport(BaseShareExportVoiceDataManage.ExportType.RealToOther);
                }
                break;
            case R.id.m_export_album_ll:
                if (AppUtils.isRapidRepeat(800) || exporting) {
                    return;
                }
                exporting = true;
                if (from.equals("tts") || from.contains("tools") || from.equals("tools_video")) {
                    handleExport(BaseShareExportVoiceDataManage.ExportType.ExportVideoAlbumType);
                } else {
                    handleRealExport(BaseShareExportVoiceDataManage.ExportType.RealAlbumType);
                }
                break;
            case R.id.m_export_mp3_tv:
                // Switching tabs only changes styling and panel visibility. For "tts" it re-shows
                // the pay help label even if getPayHelpText hid it earlier.
                if (from.equals("tts")) {
                    payHelpTextView.setVisibility(View.VISIBLE);
                }
                setTabSelected(0);
                videoLl.setVisibility(View.GONE);
                exportLl.setVisibility(View.VISIBLE);
                break;
            case R.id.m_export_mp4_tv:
                if (from.equals("tts")) {
                    payHelpTextView.setVisibility(View.VISIBLE);
                }
                setTabSelected(1);
                videoLl.setVisibility(View.VISIBLE);
                exportLl.setVisibility(View.GONE);
                break;
            // 专用于mp4导出
            case R.id.m_export_phone_ll:
                if (AppUtils.isRapidRepeat(800) || exporting) {
                    return;
                }
                exporting = true;
                if (from.equals("tts") || from.contains("tools") || from.equals("tools_video")) {
                    handleExport(BaseShareExportVoiceDataManage.ExportType.ExportVideoType);
                } else {
                    handleRealExport(BaseShareExportVoiceDataManage.ExportType.RealVideoType);
                }
                break;
            // These two buttons always take the TTS path, whatever the origin.
            case R.id.sendfile_btn:
                if (AppUtils.isRapidRepeat(800) || exporting) {
                    return;
                }
                exporting = true;
                handleExport(BaseShareExportVoiceDataManage.ExportType.ExportFileType);
                break;
            case R.id.sendlink_btn:
                if (AppUtils.isRapidRepeat(800) || exporting) {
                    return;
                }
                exporting = true;
                handleExport(BaseShareExportVoiceDataManage.ExportType.ExportLinkType);
                break;
        }
    }

    /**
     * The order matters: the theme is set before initView calls setContentView, and the extras are
     * read before the manager setup and initView, which depend on them. The RxBus registration
     * here is paired with unregister in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.ActivityDialogStyle);
        RxBus.get().register(this);

        Intent intent = this.getIntent();
        from = intent.getStringExtra("from");
        this.tabIndex = intent.getIntExtra("index", 0);

        ttsData = (TTSData) intent.getSerializableExtra("key_tts_data");
        // 真人音
        realInfo = (RealInfo) intent.getSerializableExtra("real_data");

        // For TTS or tools origins, non-VIP data first goes through FeatureSwitch.updateTtsData,
        // then the same object is handed to the shared VoiceExportManager. Other origins have
        // realInfo filled by AppUtils instead.
        if (from.equals("tts") || from.contains("tools") || from.equals("tools_video")) {
            if (!ttsData.isVip) {
                FeatureSwitch.getInstance(ExportActivity.this).updateTtsData(ttsData);
            }
            VoiceExportManager.getInstance(this).setTtsData(ttsData);
        } else {
            AppUtils.fillRealInfo(this, realInfo);
        }

        //先创建文件夹
        File dir = new File(StoragePaths.getExternalBananaDir());
        // The export folder is created before any export can run; the mkdirs result is not
        // checked.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    /**
     * Clearing the flag here lets export buttons accept taps again when the screen resumes, even
     * if no export callback arrived.
     */
    @Override
    protected void onPause() {
        super.onPause();
        exporting = false;
    }

    /**
     * Delivered on the main thread for the "refresh" tag. "export" repeats the TTS preparation
     * from onCreate and relabels the pay help for "tts". "export2" closes the screen, and any
     * other action is ignored.
     */
    @Subscribe(tags = {@Tag("refresh")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(RefreshEvent event) {
        String msg = event.action;
        if (msg.equals("export")) {
            if (!ttsData.isVip) {
                FeatureSwitch.getInstance(ExportActivity.this).updateTtsData(ttsData);
            }
            VoiceExportManager.getInstance(this).setTtsData(ttsData);
            if (from.equals("tts")) {
                payHelpTextView.setText(getPayHelpText());
            }
        } else if (msg.equals("export2")) {
            finish();
        }
    }
}
