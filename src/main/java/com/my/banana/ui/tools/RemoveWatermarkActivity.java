/*
 * Turns a pasted short-video link into a downloaded, watermark-free MP4 and hands it to the
 * export-name dialog. The user pastes a link from the clipboard and taps play. parseVideoUrl
 * checks quota, sends the link through ReportManager, reads the JSON reply into VideoParseInfo,
 * and downloads the returned URL into the temp directory. A successful download bumps the daily
 * counters and opens openDubbingPage. The fields pastedUrl, lastUrl and outputBaseName carry state
 * between taps, so a repeat tap on the same link reuses the earlier file instead of parsing again.
 */
package com.my.banana.ui.tools;

import com.my.banana.common.util.ErrorReporter;
import com.my.banana.common.util.PrefsHelper;
import com.my.banana.common.util.NameGenerator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.my.banana.R;
import com.my.banana.asr.AppViewUtil;
import com.my.banana.base.download.FileDownloader;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.bl.bizinterface.ReportManager;
import com.my.banana.bl.bizinterface.model.VideoParseInfo;
import com.my.banana.bl.db.TTSData;
import com.my.banana.login.callback.LoginListener;
import com.my.banana.remoteconfig.RemoteConfig;
import com.my.banana.FeatureSwitch;
import com.my.banana.common.util.AppPreferences;
import com.my.banana.common.util.AppUtils;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.dialog.DialogHelper;
import com.my.banana.dialog.VipTipDialog;
import com.my.utils.strings.StringUtil;

import java.io.File;
import java.net.URL;

public class RemoveWatermarkActivity extends BaseActivity {
    private TextView urlInput;
    /**
     * Set only by onPasteClicked. onPlayClicked compares it with lastUrl to decide whether to
     * re-parse.
     */
    String pastedUrl;
    String lastUrl;
    /**
     * Base name of the downloaded file, such as "mark_1700000000". It stays null or empty until a
     * parse succeeds.
     */
    String outputBaseName;

    private void initView() {
        applyImmersionBar(findViewById(R.id.head));
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.remove_watermark);
        findViewById(R.id.back).setOnClickListener(this::onBackClicked);
        urlInput = findViewById(R.id.tv_copy_url);
        findViewById(R.id.play_layout).setOnClickListener(this::onPlayClicked);
        urlInput.setOnClickListener(this::onPasteClicked);
    }

    /**
     * Builds a TTSData flagged as purchased and VIP that points at the downloaded MP4, so the
     * export dialog can treat it as a finished work. mixPcmFileName holds the full temp path,
     * while mp3worksName holds only the file name; both depend on outputBaseName being set.
     */
    private void openDubbingPage() {
        TTSData ttsData = new TTSData();
        ttsData.mp3Purchased = true;
        ttsData.isVip = true;
        ttsData.rawPcmFileName = "去水印";
        ttsData.mixPcmFileName = StoragePaths.getTmpDir() + outputBaseName + ".mp4";
        ttsData.title = NameGenerator.generateTitle();
        ttsData.desc = getString(R.string.app_name) + "-专业配音服务软件";
        ttsData.mp3worksName = outputBaseName + ".mp4";
        ttsData.lrcFileName = "mp4";
        ttsData.text = "去水印";
        DialogHelper.showExportNameDialog(this, ttsData, "tools_video");
    }

    /**
     * The same pasted link as the last parse skips the network. The dialog then reopens only if
     * outputBaseName is set and its file still exists; otherwise the tap does nothing. A null
     * pastedUrl always falls through to a new parse.
     */
    private void onPlayClicked(View view) {
        if (pastedUrl != null && pastedUrl.equals(lastUrl)) {
            if (!StringUtil.isEmpty(outputBaseName)) {
                if (FileUtil.isExistingFile(StoragePaths.getTmpDir() + outputBaseName + ".mp4")) {
                    openDubbingPage();
                }
            }
        } else {
            // The daily limit applies only when both the remote flag and the feature switch are
            // on. The test is strictly greater-than, so with a remote maximum of 5, counts 0 to 5
            // pass and six downloads succeed before count 6 blocks.
            if (RemoteConfig.getInstance().isDeWatermark() &&
                    FeatureSwitch.getInstance(this).isEnabled()) {
                int maxValue = RemoteConfig.getInstance().getWaterMarkSvipAlt();
                if (AppPreferences.getInstance().getWaterMarkSVip() > maxValue) {
                    AppUtils.showAgreementDialog(this,
                            "已达到SVIP每日去水印最大次数!", "取消", "知道了", code -> { });
                    return;
                }
            }
            // Recorded before parsing starts, so a later tap with this same pasted link takes the
            // first branch even if this parse fails.
            lastUrl = urlInput.getText().toString();
            parseVideoUrl();
        }
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onPasteClicked(View view) {
        pastedUrl = AppViewUtil.getClipboardText();
        urlInput.setText(pastedUrl);
    }

    private void loadDailyLimit() {
        ((Integer) PrefsHelper.get(this, "RemoveWatermarkActivity", 0)).intValue();
    }

    /**
     * Returns at once when checkWatermarkQuota reports true. Every later exit path dismisses the
     * loading dialog shown below.
     */
    public void parseVideoUrl() {
        if (AppUtils.checkWatermarkQuota(this, this)) {
            return;
        }
        showDialog("解析中...");
        String content = urlInput.getText().toString();
        // An empty field or the placeholder hint is refilled from the clipboard. The method aborts
        // only if the field is still empty afterwards.
        if (TextUtils.isEmpty(content) || "粘贴复制短视频链接".equals(content)) {
            // 更新文本
            urlInput.setText(AppViewUtil.getClipboardText());
            if (TextUtils.isEmpty(urlInput.getText())) {
                dismissDialog();
                Toast.makeText(this, "请先设置视频地址", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Without the feature switch no request is made; the VIP upsell dialog is shown instead.
        if (FeatureSwitch.getInstance(this).isEnabled()) {
            // 会员专享
            ReportManager reportManager = new ReportManager(this);
            reportManager.reportUrl(urlInput.getText().toString(), new LoginListener() {
                @Override
                public void onFailed(String error) {
                    dismissDialog();
                    ErrorReporter.report("解析失败:" + error);
                    toast("解析失败:暂不支持此平台");
                }

                @Override
                public void onSuccess(String data) {
                    if (TextUtils.isEmpty(data)) {
                        dismissDialog();
                        toast("去水印失败");
                        return;
                    }
                    try {
                        Gson gson = new Gson();
                        VideoParseInfo videoParseInfo = gson.fromJson(data, VideoParseInfo.class);
                        // A reply that parses but lacks data or a URL counts as failure, the same
                        // as an empty reply.
                        if (videoParseInfo == null || videoParseInfo.getData() == null ||
                                TextUtils.isEmpty(videoParseInfo.getData().getUrl())) {
                            dismissDialog();
                            toast("去水印失败");
                            return;
                        }
                        // Seconds resolution: two downloads started within the same second get the
                        // same file name.
                        long timeStamp = System.currentTimeMillis() / 1000;
                        outputBaseName = "mark_" + timeStamp;
                        FileDownloader.getInstance().download(
                                new URL(videoParseInfo.getData().getUrl()),
                                StoragePaths.getTmpDir(),
                                outputBaseName + ".mp4",
                                new FileDownloader.DownloadCallback() {
                                    @Override
                                    public void onSuccess(File file) {
                                        // Posted to the UI thread because the handler updates
                                        // dialogs and opens a new dialog.
                                        runOnUiThread(() -> {
                                            onDownloadSuccess(file);
                                        });
                                    }

                                    // Both counters are incremented before the dialog opens. The
                                    // SVip counter is the one onPlayClicked compares with the
                                    // remote limit.
                                    private void onDownloadSuccess(File file) {
                                        // Counts the day's removals for both daily limit checks.
                                        Integer removed = (Integer) PrefsHelper.get(RemoveWatermarkActivity.this, "RemoveWatermark", 0);
                                        PrefsHelper.put(RemoveWatermarkActivity.this, "RemoveWatermark", removed + 1);
                                        AppPreferences.getInstance().setWaterMarkSVip(AppPreferences.getInstance().getWaterMarkSVip() + 1);
                                        openDubbingPage();
                                        dismissDialog();
                                    }

                                    @Override
                                    public void onFailure(Exception e) {
                                        dismissDialog();
                                        toast("下载失败");
                                        ErrorReporter.report(e.getMessage());
                                    }

                                    @Override
                                    public void onProgress(int progress) {
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissDialog();
                        toast("去水印失败");
                    }
                }
            });
        } else {
            dismissDialog();
            VipTipDialog dialog = new VipTipDialog(this);
            dialog.setVipInfo("该功能是会员专享", "开通超级会员后，尽情使用", 1);
            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up its views.
        setContentView(R.layout.activity_remove_watermark);
        initView();
        loadDailyLimit();
    }
}
