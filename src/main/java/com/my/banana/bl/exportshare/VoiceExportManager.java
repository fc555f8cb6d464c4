/*
 * Exports a voice work or a stored RealInfo work as an MP3 file, an MP4 video, a gallery entry,
 * the ExportUStorageActivity page or a share intent, and charges coins first when the work is not
 * yet bought. A TTS export starts with setTtsData, which prices the work in coins.
 * exportWithCoinCheck then stores exportType and sourceType, checks the balance and pays through
 * checkCoinsAndExport before prepareExport runs; startExport goes straight to prepareExport for
 * RealInfo works. prepareExport routes on exportType: marked conversion jobs copy the mixed file
 * as the MP3 through prepareMp3File, other TTS jobs go through ensureMp3Ready or ensureOssMp3Url
 * before sharing, and RealInfo types go through exportRealWork. All per-export fields live on the
 * one instance returned by getInstance, so each export reads what the last setter call left there.
 */
package com.my.banana.bl.exportshare;

import android.util.Log;
import com.my.banana.common.util.ToastUtil;
import com.my.banana.common.util.NameGenerator;
import com.my.banana.common.util.MediaScanUtil;
import com.my.banana.common.util.DurationFormatter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.hwangjr.rxbus.RxBus;
import com.my.banana.AppManager;
import com.my.banana.R;
import com.my.banana.bl.aliyunplayer.AliyunPlayerManager;
import com.my.banana.bl.bizinterface.model.RealInfo;
import com.my.banana.bl.db.CoinAccount;
import com.my.banana.bl.db.RealInfoDao;
import com.my.banana.bl.db.TTSData;
import com.my.banana.bl.db.TtsDataDao;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.ffmpeg.FfmpegCMD;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.bl.tts.AnchorManager;
import com.my.banana.Analytics;
import com.my.banana.remoteconfig.RemoteConfig;
import com.my.banana.login.callback.LoginListener;
import com.my.banana.character.cache.CoinPayManager;
import com.my.banana.character.cache.PayCallback;
import com.my.banana.common.util.AppUtils;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.dialog.DialogHelper;
import com.my.banana.dialog.ConfirmDialog2;
import com.my.banana.ui.exportshare.ExportUStorageActivity;
import com.my.banana.ui.usercenter.ChargeActivity;
import com.my.utils.strings.StringUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;


public class VoiceExportManager extends BaseShareExportVoiceDataManage {

    /**
     * Tag for the error log written when the direct share intent in shareToQq fails to start.
     */
    private static final String logTag = "\u6e8c\u930c\u5a73\u5137\u85d4\u582b\u6ef7\u9bfa\u94a0\u7e70\u9710\u5194";
    /**
     * Set per export by exportWithCoinCheck or startExport; prepareExport, exportByType,
     * exportRealInfo and reportExportResult all branch on it, so it must be set before any of them
     * run.
     */
    private ExportType exportType;
    /**
     * Shared instance handed out by getInstance; the per-export state below lives on it.
     */
    private static VoiceExportManager instance;
    /**
     * Progress dialog shown while FfmpegCMD.audioToVideo builds the MP4; both ffmpeg callbacks
     * dismiss it when it is not null.
     */
    AlertDialog progressDialog2;
    /**
     * Work set by startExport; exportRealWork reports failure when it is null, and exportRealInfo
     * reloads it from RealInfoDao by id.
     */
    RealInfo realInfo;
    /**
     * Origin of the export: "real" from startExport, or the caller's value from
     * exportWithCoinCheck. "tools" and "tools_video" select the external root directory instead of
     * the Banana directory, and "tools_video" skips MP3 preparation in exportWithMode.
     * ensureMp3Ready and showExportPathDialog call equals on it, so it must be non-null there.
     */
    String sourceType;
    /**
     * Mode last passed to exportWithMode ("card", "album" or "video"); ensureMp3Ready treats an
     * existing MP3 as stale for "album" and "video" when the export MP4 is empty.
     */
    String shareTarget;
    /**
     * Price in coins computed by setTtsData; zero makes exportWithCoinCheck skip payment, and
     * checkCoinsAndExport charges only when it is above zero and resets it to zero for VIP works.
     */
    public int coins;
    /**
     * Bound to the looper of the thread that constructs the manager; exportRealInfo posts message
     * 1000 with the file name so the file-location dialog is built on that thread.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 1000) {
                String fileName = (String) message.obj;
                showExportGuide(fileName);
            }
            // Returning false lets Handler's own handleMessage run afterwards, which does nothing
            // in a plain Handler.
            return false;
        }
    });

    // ---- Constructor ----

    public VoiceExportManager(Context context) {
        // Stores the context in the inherited field used for every dialog, intent and DAO call;
        // getInstance swaps it on later calls.
        this.context = context;
    }

    // ---- 导出准备与处理 ----

    /**
     * 确保OSS MP3 URL可用
     */
    private void ensureOssMp3Url(ResultCallback callback) {
        // A null or empty ossMp3Url means the mixed MP3 has not been uploaded yet: the file is
        // first produced or validated by ensureMp3Ready and then uploaded from getMp3worksPath;
        // otherwise the caller proceeds at once.
        if (ttsData.ossMp3Url == null || ttsData.ossMp3Url.length() == 0) {
            ensureMp3Ready(new ResultCallback() {
                @Override
                public void onError(String message) {
                    callback.onError(message);
                }

                @Override
                public void onSuccess() {
                    // The caller's callback is passed on, so its onSuccess or onError comes from
                    // the upload result rather than from ensureMp3Ready.
                    uploadMixedMp3(ttsData, "audio", ttsData.getMp3worksPath(), callback, context);
                }
            });
        } else {
            callback.onSuccess();
        }
    }

    /**
     * 准备MP3文件：对于格式转换/MD5修改/去水印类型，直接复制mix pcm作为MP3
     */
    private void prepareMp3File(ExportCallback callback) {
        // For marked conversion jobs the finished file lives in the external root directory under
        // mp3worksName; if it is already there, no copy is made.
        String targetPath = StoragePaths.getExternalRootDir() + ttsData.mp3worksName;
        File targetFile = new File(targetPath);
        if (targetFile.exists()) {
            exportByType();
            callback.onFinished(true);
        } else {
            String worksPath = StoragePaths.getWorksDir() + ttsData.mp3worksName;
            try {
                File worksFile = new File(worksPath);
                // The works copy is deleted first, so the exists check below is true only when the
                // delete failed; normally the mixed PCM file is copied in fresh, byte for byte, as
                // the MP3.
                worksFile.delete();

                if (!worksFile.exists()) {
                    FileUtil.copyFileContent(new File(ttsData.mixPcmFileName), worksFile);
                }
                // The external root copy is made from the works copy; an IOException in either
                // copy reports onFinished(false) and skips exportByType.
                FileUtil.copyFileContent(worksFile, targetFile);
                // exportByType runs before onFinished(true), so share intents and dialogs are
                // started before the caller hears of success.
                exportByType();
                callback.onFinished(true);
            } catch (IOException e) {
                e.printStackTrace();
                callback.onFinished(false);
            }
        }
    }

    // ---- 按导出类型执行导出 ----

    private void exportByType() {
        // Dispatch for marked conversion jobs after prepareMp3File; the share paths here are built
        // from the works directory plus mp3worksName rather than getMp3worksPath, and RealInfo
        // types are not handled.
        if (exportType == ExportType.ExportCardType) {
            showExportGuide(ttsData.mp3worksName);
        } else if (exportType == ExportType.ExportToQQ) {
            shareToQq(StoragePaths.getWorksDir() + ttsData.mp3worksName);
        } else if (exportType == ExportType.ExportToWX) {
            // The title drops lrcFileName's length plus one from the end of the name: with
            // "hello.mp3" (9 characters) and an lrcFileName of length 3, startIndex is 5 and the
            // title is "hello".
            int startIndex = ttsData.mp3worksName.length() - (ttsData.lrcFileName.length() + 1);
            String title = ttsData.mp3worksName.substring(0, startIndex);
            shareToWeChat(StoragePaths.getWorksDir() + ttsData.mp3worksName, title);
        } else if (exportType == ExportType.ExportToUStorage) {
            openUStorage();
        } else if (exportType == ExportType.ExportToOther) {
            shareToOthers(StoragePaths.getWorksDir() + ttsData.mp3worksName);
        } else if (exportType == ExportType.ExportVideoType) {
            // A null callback means exportVideo reports nothing back; the caller is told through
            // prepareMp3File.
            exportVideo(null, ttsData.mp3worksName, "video");
        } else if (exportType == ExportType.ExportVideoAlbumType) {
            exportVideo(null, ttsData.mp3worksName, "album");
        }
    }

    /**
     * 导出真实作品
     */
    private void exportRealWork(ExportCallback callback) {
        // Without a RealInfo there is nothing to export, so the caller is told of failure at once.
        if (realInfo == null) {
            callback.onFinished(false);
            return;
        }

        // A URL in mp3worksName marks a remote file; downloadAndSaveWork fetches it first, and
        // exportRealInfo then rereads the record.
        if (StringUtil.isUrl(realInfo.mp3worksName)) {
            downloadAndSaveWork(context, realInfo, new ResultCallback() {
                @Override
                public void onError(String message) {
                    callback.onFinished(false);
                }

                @Override
                public void onSuccess() {
                    exportRealInfo();
                    callback.onFinished(true);
                }
            });
        } else {
            // A local work is exported from the external Banana directory; when it is missing
            // there, it is copied from the works directory, and a failed copy reports
            // onFinished(false).
            String targetPath = StoragePaths.getExternalBananaDir() + realInfo.mp3worksName;
            File targetFile = new File(targetPath);

            if (targetFile.exists()) {
                exportRealInfo();
                callback.onFinished(true);
            } else {
                String worksPath = StoragePaths.getWorksDir() + realInfo.mp3worksName;
                try {
                    FileUtil.copyFileContent(new File(worksPath), targetFile);
                    exportRealInfo();
                    callback.onFinished(true);
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onFinished(false);
                }
            }
        }
    }

    /**
     * 准备分享文件
     */
    private void prepareShareFile(ResultCallback callback) {
        // Delegates to ensureMp3Ready so the share cases in prepareExport read alike.
        ensureMp3Ready(callback);
    }

    /**
     * 导出视频
     */
    private void exportVideo(ExportCallback callback, String tmpWorkName, final String type) {
        // Strips the last four characters and trims: "demo.mp3" gives "demo", so the video path
        // ends in "demo.mp4".
        String videoFileName = tmpWorkName.substring(0, tmpWorkName.length() - 4).trim();
        String videoPath = "";
        String audioPath = "";

        // Tests whether sourceType occurs inside "tools", which holds for "tools" itself; both
        // files are then looked up in the external root directory.
        if ("tools".contains(sourceType)) {
            videoPath = StoragePaths.getExternalRootDir() + videoFileName + ".mp4";
            audioPath = StoragePaths.getExternalRootDir() + tmpWorkName;
        } else if ("tools_video".equals(sourceType)) {
            videoPath = StoragePaths.getExternalRootDir() + videoFileName + ".mp4";
            audioPath = StoragePaths.getExternalRootDir() + tmpWorkName;
            // For "tools_video" the mixed file is already the video, so it is copied both to the
            // root-directory MP4 path and to the Banana directory; a failed copy is only printed,
            // and the exists check below decides what follows.
            try {
                FileUtil.copyFileContent(new File(ttsData.mixPcmFileName), new File(videoPath));

                FileUtil.copyFileContent(new File(ttsData.mixPcmFileName),
                        new File(StoragePaths.getExternalBananaDir() + videoFileName + ".mp4"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Every other source, including "real" from startExport, reads and writes in the
            // external Banana directory.
            videoPath = StoragePaths.getExternalBananaDir() + videoFileName + ".mp4";
            audioPath = StoragePaths.getExternalBananaDir() + tmpWorkName;
        }

        File audioFile = new File(audioPath);
        File videoFile = new File(videoPath);
        // A missing MP4 is built from the audio, except for "tools_video", whose copy above was
        // its only way to get one.
        if (!videoFile.exists()) {
            if (sourceType.equals("tools_video")) {
                ToastUtil.show(context, "导出失败，请重试！！！");
            } else {
                long duration = AliyunPlayerManager.getInstance().getMetadataDuration(audioPath);
                // The estimate is one fifth of the audio length in whole seconds: 95000 ms gives
                // 95 s, then 19 s, passed to DurationFormatter as 19000 ms.
                int estimatedSeconds = (int) ((duration / 1000) * 0.2);
                progressDialog2 = DialogHelper.showProgressDialog(context,
                        "视频处理中，预计需要" + DurationFormatter.format(estimatedSeconds * 1000L) + "，请稍候");
                String finalVideoPath = videoPath;
                String finalAudioPath = audioPath;

                // audioToVideo gets a directory under external storage plus the audio and target
                // paths, and reports through the LoginListener callbacks below.
                FfmpegCMD.audioToVideo(Environment.getExternalStorageDirectory() + "/" + "banana" +
                                "_face", finalAudioPath, finalVideoPath,
                        new LoginListener() {
                            @Override
                            public void onSuccess(String outputPath) {
                                // Album export registers the new MP4 in MediaStore, writes the
                                // file into the returned Uri and broadcasts a scan so the gallery
                                // lists it; other types only show where the file is.
                                if (type.equals("album")) {
                                    File videoFile = new File(outputPath);

                                    long duration = AliyunPlayerManager.getInstance().getMetadataDuration(outputPath);
                                    ContentResolver localContentResolver = context.getContentResolver();
                                    ContentValues localContentValues = AppUtils.buildVideoContentValues(context, videoFile, System.currentTimeMillis(), duration);
                                    Uri insert = localContentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, localContentValues);
                                    AppUtils.writeVideoToGallery(context, videoFile, insert);
                                    context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", insert));
                                    ToastUtil.show(context, "MP4文件已添加到相册");
                                } else {
                                    showExportPathDialog(tmpWorkName);
                                }
                                // The progress dialog is dismissed after the gallery work or path
                                // dialog, and the caller hears of success last.
                                if (progressDialog2 != null) {
                                    progressDialog2.dismiss();
                                }
                                if (callback != null) {
                                    callback.onFinished(true);
                                }
                            }

                            @Override
                            public void onFailed(String error) {
                                // On failure the ffmpeg error text is shown as a toast after the
                                // caller is told.
                                if (progressDialog2 != null) {
                                    progressDialog2.dismiss();
                                }
                                if (callback != null) {
                                    callback.onFinished(false);
                                }
                                ToastUtil.show(context, error);
                            }
                        });
            }
        } else {
            // The MP4 already exists, so no encoding is needed; album export repeats the
            // MediaStore insert and scan done after encoding.
            if (type.equals("album")) {
                // 获取视频时长
                long duration = AliyunPlayerManager.getInstance().getMetadataDuration(videoPath);

                // 获取ContentResolver对象
                ContentResolver resolver = context.getContentResolver();

                // 使用生成的ContentValues对象
                ContentValues contentValues = AppUtils.buildVideoContentValues(context, videoFile, System.currentTimeMillis(), duration);
                Uri insert = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
                AppUtils.writeVideoToGallery(context, videoFile, insert);
                context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", insert));
                ToastUtil.show(context, "MP4文件已添加到相册");

                // Posts a "refresh" RxBus event of kind "export2" carrying the video path for
                // subscribers to pick up the new file.
                if (sourceType.equals("tools_video")) {
                    RefreshEvent event = new RefreshEvent("export2");
                    event.setPath(videoPath);
                    RxBus.get().post("refresh", event);
                }
            } else {
                showExportPathDialog(tmpWorkName);
            }
            // With an existing MP4 the callback is told synchronously, unlike the encoding branch
            // above.
            if (callback != null) {
                callback.onFinished(true);
            }
        }
    }

    // ---- 金币消费 ----

    /**
     * 检查金币→消费→准备→回调
     */
    final void checkCoinsAndExport(ExportCallback callback, String desc, String payType) {
        // Does nothing when coins is zero or below; exportWithCoinCheck already skips this call
        // when coins is zero.
        if (coins > 0) {
            CoinPayManager.getInstance(context).refresh();
            // VIP works are still recorded through consume, but at zero coins and with the
            // stateFour pay type.
            if (ttsData.isVip) {
                // A VIP work reaches here only as type 3 or 5, since setTtsData prices other VIP
                // works at zero. Overwriting the field means later exports on this instance see
                // zero until setTtsData runs again.
                coins = 0;
                payType = CoinPayManager.stateFour;
            }
            CoinPayManager.getInstance(context).consume(ttsData, coins, desc, payType, new PayCallback() {
                @Override
                public void onConsumeSuccess() {
                    String str = ttsData.mp3worksName;
                    if (ttsData.desc == null || !StringUtil.isNotEmpty(ttsData.desc) ||
                            StringUtil.isBlank(ttsData.desc) || ttsData.desc.equals(context.getString(R.string.app_name) + "-专业配音服务软件")) {
                        if (ttsData.title != null && StringUtil.isNotEmpty(ttsData.title) &&
                                !StringUtil.isBlank(ttsData.title)) {
                            String str2 = ttsData.title;
                        } else if (ttsData.desc != null && StringUtil.isNotEmpty(ttsData.desc) && !StringUtil.isBlank(ttsData.desc)) {
                            if (ttsData.text.length() > 20) {
                                StringUtil.sanitize(ttsData.text.substring(0, 20)).substring(0, 10);
                            } else {
                                StringUtil.sanitize(ttsData.text);
                            }
                        }
                    }
                    // Marks the work as bought and saves it, so a later exportWithCoinCheck goes
                    // straight to prepareExport without charging again.
                    ttsData.mp3Purchased = true;
                    TtsDataDao.getInstance(context).update(ttsData);
                    // prepareExport reports onFinished itself, once the export (often an
                    // upload) is done.
                    prepareExport(callback);
                    // The event value is the text length as a decimal string, such as "120".
                    Analytics.onEvent(context, "Export_MP3_File_Coin_Consume", String.format("%d", ttsData.textLength));
                    // onDataReady hands back the updated TTSData right after prepareExport starts,
                    // which is usually before the export's onFinished arrives.
                    callback.onDataReady(ttsData);
                }

                @Override
                public void onInsufficientCoins() {
                    // No top-up prompt is shown here; the caller only receives onFinished(false).
                    callback.onFinished(false);
                }
            });
        }
    }

    // ---- 分享与导出辅助方法 ----

    /**
     * 显示导出指引（从顶级Activity上下文）
     */
    private void showExportGuide(String fileName) {
        // The dialog is built on the top activity, while context falls back to it only when null,
        // for the media scans and the tutorial intent.
        Activity topActivity = AppManager.getInstance().getTopActivity();
        if (context == null) {
            context = topActivity;
        }
        // Scans the file in both the works and external root directories so it shows in media
        // listings wherever it was written.
        MediaScanUtil.scanFile(context, String.format("/%s/%s", StoragePaths.getWorksDir(), fileName));
        MediaScanUtil.scanFile(context, String.format("/%s/%s", StoragePaths.getExternalRootDir(), fileName));
        AlertDialog.Builder builder = new AlertDialog.Builder(topActivity);
        builder.setTitle("文件位置");
        // Only the message text depends on sourceType: a non-empty value containing "tools" shows
        // the tools folder, any other case the banana folder.
        if (StringUtil.isNotEmpty(sourceType)) {
            if (sourceType.contains("tools")) {
                builder.setMessage(String.format("存储卡/PeiyinTools/香蕉配音/%s", fileName));
            } else {
                builder.setMessage(String.format("存储卡/0_培音/banana/%s", fileName));
            }
        } else {
            builder.setMessage(String.format("存储卡/0_培音/banana/%s", fileName));
        }
        builder.setPositiveButton("查看导出教程", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse("http://www.help.example/app/android/help/zh_hans/export_help.html?app=voiceapp");
                intent.setData(content_url);
                // Opens the export tutorial page through ACTION_VIEW.
                context.startActivity(intent);
            }
        });
        builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // A finishing or destroyed activity cannot host the dialog, so it is skipped then; the
        // file stays exported either way.
        if (topActivity != null && !topActivity.isFinishing() && !topActivity.isDestroyed()) {
            builder.show();
        }
    }

    /**
     * 显示导出路径提示对话框
     */
    private void showExportPathDialog(String fileName) {
        // Same dialog as showExportGuide but without media scans or a context fallback, and the
        // tools folder is chosen only when sourceType equals "tools" exactly.
        Activity topActivity = AppManager.getInstance().getTopActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(topActivity);
        builder.setTitle("文件位置");
        if (sourceType.equals("tools")) {
            builder.setMessage(String.format("存储卡/PeiyinTools/香蕉配音/%s", fileName));
        } else {
            builder.setMessage(String.format("存储卡/0_培音/banana/%s", fileName));
        }
        builder.setPositiveButton("查看导出教程", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse("http://www.help.example/app/android/help/zh_hans/export_help.html?app=texttospeech");
                intent.setData(content_url);
                context.startActivity(intent);
            }
        });
        builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        if (topActivity != null && !topActivity.isFinishing() && !topActivity.isDestroyed()) {
            builder.show();
        }
    }

    /**
     * 分享到其他应用
     */
    private void shareToOthers(String path) {
        // Offers the audio file to any app through the system chooser.
        File file = new File(path);
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.setType("audio/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri fileUri = FileProvider.getUriForFile(context,
                    "" + context.getPackageName() + ".fileprovider", file);
            share.putExtra(Intent.EXTRA_STREAM, fileUri);
        } else {
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }
        Intent chooser = Intent.createChooser(share, "分享到:");
        context.startActivity(chooser);
    }

    /**
     * 根据模式执行导出（card/album/video）
     */
    private void exportWithMode(ExportCallback callback, final String mode) {
        // Stored first so ensureMp3Ready can demand an MP4 for "album" and "video".
        shareTarget = mode;
        // "tools_video" works already hold video, so MP3 preparation is skipped and only "album"
        // and "video" act; other sources first make sure the MP3 is valid.
        if ("tools_video".equals(sourceType)) {
            if (mode.equals("album")) {
                exportVideo(callback, ttsData.mp3worksName, "album");
            } else if (mode.equals("video")) {
                exportVideo(callback, ttsData.mp3worksName, "video");
            }
        } else {
            ensureMp3Ready(new ResultCallback() {
                @Override
                public void onError(String message) {
                    callback.onFinished(false);
                }

                @Override
                public void onSuccess() {
                    // Card mode reports success right after the location dialog; album and video
                    // modes leave the report to exportVideo.
                    if (mode.equals("card")) {
                        showExportGuide(ttsData.mp3worksName);
                        callback.onFinished(true);
                    } else if (mode.equals("album")) {
                        exportVideo(callback, ttsData.mp3worksName, "album");
                    } else if (mode.equals("video")) {
                        exportVideo(callback, ttsData.mp3worksName, "video");
                    }
                }
            });
        }
    }

    // ---- Singleton ----

    public static synchronized VoiceExportManager getInstance(Context context) {
        // Later calls keep the existing instance and only swap in the new context, so fields from
        // earlier exports remain until overwritten.
        if (instance == null) {
            instance = new VoiceExportManager(context);
        } else {
            instance.context = context;
        }
        return instance;
    }

    // ---- 平台分享方法 ----

    private void shareToQq(String path) {
        // Sends straight to one named activity of the target app instead of a chooser; if the app
        // is not installed or the start fails, the exception is only logged.
        try {
            File file = new File(path);
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri fileUri = FileProvider.getUriForFile(context,
                        "" + context.getPackageName() + ".fileprovider", file);
                intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            intent.setType("audio/*");
            // NEW_TASK lets the start work from a non-activity context, and the read grant lets
            // the receiver open the FileProvider Uri.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setPackage("com.tencent.mobileqq");
            intent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(logTag, "Sent to qq exception: " + e.getMessage());
        }
    }

    /**
     * 保存导出的MP3文件到外部Banana目录
     */
    private void saveExportedMp3(ResultCallback callback, String filename, String path) {
        // Type 5 works skip the size test. Otherwise the MP3 counts as broken when smaller than
        // one fifteenth of the mixed PCM file, or of the raw PCM file when there is no mix: a
        // 3,000,000-byte PCM sets the bar at 200,000 bytes.
        boolean b = ttsData.type != 5 && (FileUtil.getFileSizeByPath(context, path) <
                (ttsData.mixPcmFileName != null ? FileUtil.getFileSizeByPath(context, ttsData.mixPcmFileName) :
                        FileUtil.getFileSizeByPath(context, ttsData.rawPcmFileName)) / 15);
        if (b) {
            // A too-small file is deleted and preparation reruns through ensureMp3Ready, which
            // reports to the same callback.
            FileUtil.deleteIfExists(path);
            ensureMp3Ready(callback);
        } else {
            String targetPath = StoragePaths.getExternalBananaDir() + filename;
            try {
                // A failed copy to the Banana directory is only printed; the name is still
                // recorded and success reported.
                FileUtil.copyFileContent(new File(path), new File(targetPath));
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Records the final file name on the work and persists it before reporting success.
            ttsData.mp3worksName = filename;
            TtsDataDao.getInstance(context).update(ttsData);
            callback.onSuccess();
            // The "data" refresh event carrying the work goes out after the callback, once the
            // name is saved.
            RefreshEvent event = new RefreshEvent("data");
            event.setTtsData(ttsData);
            RxBus.get().post("refresh", event);
        }
    }

    /**
     * 准备导出 - 根据导出类型路由到对应的导出策略
     */
    private void prepareExport(ExportCallback targetCallback) {
        // Creates the external root directory up front, since several paths copy into it.
        File tmpPathFile = new File(StoragePaths.getExternalRootDir());
        if (!tmpPathFile.exists()) {
            tmpPathFile.mkdirs();
        }

        switch (exportType) {
            case ExportToQQ:
                // These three rawPcmFileName values mark conversion jobs whose mixed file already
                // is the output; every TTS case checks them and sends such jobs to prepareMp3File,
                // which finishes through exportByType.
                if (ttsData.rawPcmFileName.equals("格式转化") ||
                        "MD5修改".equals(ttsData.rawPcmFileName)
                        || "去水印".equals(ttsData.rawPcmFileName)) {
                    prepareMp3File(targetCallback);
                } else {
                    // Normal works are converted or validated first; the share starts and success
                    // is reported only after the MP3 is ready.
                    prepareShareFile(new ResultCallback() {
                        @Override
                        public void onError(String message) {
                            targetCallback.onFinished(false);
                        }

                        @Override
                        public void onSuccess() {
                            shareToQq(ttsData.getMp3worksPath());
                            targetCallback.onFinished(true);
                        }
                    });
                }
                break;
            case ExportToWX:
                // Same routing as above, sharing the MP3 with its file name as the message title.
                if (ttsData.rawPcmFileName.equals("格式转化") ||
                        "MD5修改".equals(ttsData.rawPcmFileName)
                        || "去水印".equals(ttsData.rawPcmFileName)) {
                    prepareMp3File(targetCallback);
                } else {
                    prepareShareFile(new ResultCallback() {
                        @Override
                        public void onError(String message) {
                            targetCallback.onFinished(false);
                        }

                        @Override
                        public void onSuccess() {
                            shareToWeChat(ttsData.getMp3worksPath(), ttsData.mp3worksName);
                            targetCallback.onFinished(true);
                        }
                    });
                }
                break;
            case ExportToUStorage:
                if (ttsData.rawPcmFileName.equals("格式转化") ||
                        "MD5修改".equals(ttsData.rawPcmFileName)
                        || "去水印".equals(ttsData.rawPcmFileName)) {
                    prepareMp3File(targetCallback);
                } else {
                    // Storage export also needs the uploaded copy, whose URL reportExportResult
                    // later sends, so ensureOssMp3Url is used instead of prepareShareFile.
                    ensureOssMp3Url(new ResultCallback() {
                        @Override
                        public void onError(String message) {
                            targetCallback.onFinished(false);
                        }

                        @Override
                        public void onSuccess() {
                            openUStorage();
                            targetCallback.onFinished(true);
                        }
                    });
                }
                break;
            case ExportToOther:
                if (ttsData.rawPcmFileName.equals("格式转化") ||
                        "MD5修改".equals(ttsData.rawPcmFileName)
                        || "去水印".equals(ttsData.rawPcmFileName)) {
                    prepareMp3File(targetCallback);
                } else {
                    prepareShareFile(new ResultCallback() {
                        @Override
                        public void onError(String message) {
                            targetCallback.onFinished(false);
                        }

                        @Override
                        public void onSuccess() {
                            shareToOthers(ttsData.getMp3worksPath());
                            targetCallback.onFinished(true);
                        }
                    });
                }
                break;
            // Card, album and video exports go through exportWithMode so shareTarget is set before
            // the MP3 check.
            case ExportCardType:
                if (ttsData.rawPcmFileName.equals("格式转化") || "MD5修改".equals(ttsData.rawPcmFileName)
                        || "去水印".equals(ttsData.rawPcmFileName)) {
                    prepareMp3File(targetCallback);
                } else {
                    exportWithMode(targetCallback, "card");
                }
                break;
            case ExportVideoAlbumType:
                if (ttsData.rawPcmFileName.equals("格式转化") ||
                        "MD5修改".equals(ttsData.rawPcmFileName)
                        || "去水印".equals(ttsData.rawPcmFileName)) {
                    prepareMp3File(targetCallback);
                } else {
                    exportWithMode(targetCallback, "album");
                }
                break;
            case ExportVideoType:
                if (ttsData.rawPcmFileName.equals("格式转化") ||
                        "MD5修改".equals(ttsData.rawPcmFileName)
                        || "去水印".equals(ttsData.rawPcmFileName)) {
                    prepareMp3File(targetCallback);
                } else {
                    exportWithMode(targetCallback, "video");
                }
                break;
            // All RealInfo types share one path, and the conversion markers do not apply to them.
            case RealCardType:
            case RealToQQ:
            case RealToWX:
            case RealToOther:
            case RealToUStorage:
            case RealAlbumType:
            case RealVideoType:
                exportRealWork(targetCallback);
                break;
        }
    }

    /**
     * 分享到微信
     */
    private void shareToWeChat(String path, String title) {

        // From Android R the file is handed to a named share activity by explicit intent; older
        // versions send it through the open SDK as a file message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            File soundFile = new File(path);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // 添加文件到分享Intent中
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
                    "" + context.getPackageName() + ".fileprovider", soundFile));
            shareIntent.setType("audio/*");
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
            shareIntent.setPackage("com.tencent.mm");
            // 启动分享Activity
            ComponentName cop = new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareImgUI");
            shareIntent.setComponent(cop);
            context.startActivity(shareIntent);
        } else {
            // The SDK object is created and registered for each share.
            IWXAPI wxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
            wxapi.registerApp("YOUR_WECHAT_APP_ID");
            WXFileObject wxFileObject = new WXFileObject();
            wxFileObject.setFilePath(path);
            WXMediaMessage msg = new WXMediaMessage();
            // The title doubles as description and tag; a name ending in "mp3" without the dot
            // gets one in the title: "songmp3" becomes "song.mp3".
            msg.description = title;
            msg.mediaObject = wxFileObject;
            msg.mediaTagName = title;
            msg.title = title;
            if (!title.endsWith(".mp3") && msg.title.endsWith("mp3")) {
                msg.title = title.substring(0, title.length() - 3) + ".mp3";
            }
            final SendMessageToWX.Req req = new SendMessageToWX.Req();
            // A time-based transaction tag keeps each request distinct.
            req.transaction = "file" + System.currentTimeMillis();
            req.scene = SendMessageToWX.Req.WXSceneSession;
            req.message = msg;
            // When sendReq returns false, a dialog suggests exporting from within the messaging
            // app and offers the tutorial.
            if (!wxapi.sendReq(req)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
                builder.setTitle("微信导出失败");
                builder.setMessage("导出文件过大，需要直接从微信应用里面导出，是否查看导出教程?");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse("http://www.help.example/app/android/help/zh_hans/export_help.html?app=banana");
                        intent.setData(content_url);
                        context.startActivity(intent);
                    }
                });
                builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }
        }
    }

    // ---- 文件准备（下载/OSS上传） ----

    /**
     * 确保MP3文件就绪 - 根据sourceType分发到对应的准备策略
     */
    private void ensureMp3Ready(ResultCallback callback) {
        // An existing, named MP3 is validated before reuse; otherwise it is produced from scratch
        // below.
        if (ttsData.mp3worksName != null && !ttsData.mp3worksName.isEmpty() &&
                FileUtil.isExistingFile(ttsData.getMp3worksPath())) {
            // Type 5 works are taken as they are.
            if (ttsData.type != 5) {
                long fileSizeByPath = FileUtil.getFileSizeByPath(context, ttsData.getMp3worksPath());
                long fileSizeByPath2 = FileUtil.getFileSizeByPath(context, ttsData.getExportMp3Path());

                // The MP3 is invalid when empty or below one fifteenth of the PCM size; with a
                // 1,500,000-byte mixed PCM, anything under 100,000 bytes fails.
                boolean isInvalid = fileSizeByPath == 0 ;
                if (!isInvalid) {
                    isInvalid = fileSizeByPath < (ttsData.mixPcmFileName != null ?
                                    FileUtil.getFileSizeByPath(context, ttsData.mixPcmFileName) :
                                    FileUtil.getFileSizeByPath(context, ttsData.rawPcmFileName))
                            / 15;
                }
                // The copy at getExportMp3Path must also be non-empty for reuse.
                boolean invalid = fileSizeByPath2 == 0;
                if (!invalid && !isInvalid) {
                    // For album and video targets an empty export MP4 also forces regeneration.
                    if (("album".equals(shareTarget) || "video".equals(shareTarget))
                            && FileUtil.getFileSizeByPath(context, ttsData.getExportMp4Path()) == 0) {
                        // Deletes the MP3 and calls itself again, so the next call finds whether
                        // the file is gone and, if so, regenerates it.
                        FileUtil.deleteIfExists(ttsData.getMp3worksPath());
                        ensureMp3Ready(callback);
                        return;
                    } else {
                        callback.onSuccess();
                    }
                } else {
                    FileUtil.deleteIfExists(ttsData.getMp3worksPath());
                    ensureMp3Ready(callback);
                }
            } else {
                callback.onSuccess();
            }
        } else {
            // "tools" sources convert the raw PCM with ffmpeg into the works path and copy the
            // result to the external root directory.
            if (sourceType.equals("tools")) {
                String targetPath = StoragePaths.getExternalRootDir() + ttsData.mp3worksName;
                String worksPath = StoragePaths.getWorksDir();
                File worksPathFile = new File(worksPath);
                if (!worksPathFile.exists()) {
                    worksPathFile.mkdirs();
                }
                File file = new File(targetPath);
                // This copy runs only when the target is missing and its failure is only printed;
                // the copy after conversion below writes the same target again.
                if (!file.exists()) {
                    try {
                        FileUtil.copyFileContent(new File(ttsData.getMp3worksPath()), file);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                FfmpegCMD.pcmToMp3(ttsData.rawPcmFileName, ttsData.getMp3worksPath(), new LoginListener() {
                    @Override
                    public void onFailed(String error) {
                        // Error code "-1" goes to the caller before the tip dialog is shown.
                        callback.onError("-1");
                        DialogHelper.showTipDialog(context, null, "导出失败，请重试!");
                    }

                    @Override
                    public void onSuccess(String outputPath) {
                        String targetPath2 = StoragePaths.getExternalRootDir() + ttsData.mp3worksName;
                        try {
                            FileUtil.copyFileContent(new File(ttsData.getMp3worksPath()), new File(targetPath2));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        callback.onSuccess();
                    }
                });

            } else if (!sourceType.equals("tools_video")) {
                // The temp MP3 is removed first so the new one cannot be confused with a stale
                // file.
                final File wavFile = new File(getTmpMp3Path());
                if (wavFile.exists()) {
                    wavFile.delete();
                }
                // exportVoiceAsync writes the temp MP3 at getTmpMp3Path; on success it is copied
                // into the works directory under the chosen name.
                exportVoiceAsync(context, ttsData, new ResultCallback() {
                    @Override
                    public void onError(String message) {
                        callback.onError(message);
                    }

                    @Override
                    public void onSuccess() {
                        File file = new File(getTmpMp3Path());
                        String mp3FileName = String.format("%s.mp3", NameGenerator.generateName());
                        // Name priority: an existing mp3worksName, with a missing dot restored
                        // ("talkmp3" becomes "talk.mp3"); then the title plus ".mp3"; else a
                        // generated name, which alone is written back to mp3worksName here.
                        if (ttsData.mp3worksName != null) {
                            mp3FileName = ttsData.mp3worksName;
                            if (!mp3FileName.endsWith(".mp3") && mp3FileName.endsWith("mp3")) {
                                mp3FileName = mp3FileName.substring(0, mp3FileName.length() - 3) + ".mp3";
                            }
                        } else if (ttsData.title != null && !ttsData.title.isEmpty()) {
                            mp3FileName = String.format("%s.mp3", ttsData.title);
                        } else {
                            ttsData.mp3worksName = mp3FileName;
                        }

                        String targetPath = StoragePaths.getWorksDir();
                        File targetPathFile = new File(targetPath);
                        if (!targetPathFile.exists()) {
                            targetPathFile.mkdirs();
                        }
                        String fullPath = targetPath + mp3FileName;
                        try {
                            FileUtil.copyFileContent(file, new File(fullPath));
                            // saveExportedMp3 runs the size test, stores the name and reports to
                            // the same callback.
                            saveExportedMp3(callback, mp3FileName, fullPath);
                        } catch (IOException e) {
                            e.printStackTrace();
                            callback.onError("-1");
                            DialogHelper.showTipDialog(context, null, "导出失败，请重试!");
                            // The inherited progress dialog is closed when still showing; context
                            // is cast to Activity here, so it must be one.
                            if (progressDialog.isShowing() && !((Activity) context).isDestroyed()) {
                                progressDialog.dismiss();
                            }
                        }
                    }
                });
            }
        }

    }

    // ---- 内部接口 ----

    /**
     * 导出回调
     */
    public interface ExportCallback {
        /**
         * Called when the export for the chosen type ends; with true, the file was prepared and
         * its share, dialog or page was started.
         */
        void onFinished(boolean success);

        /**
         * Called by checkCoinsAndExport after a paid export has started, with the work now marked
         * as bought.
         */
        void onDataReady(TTSData ttsData);
    }

    /**
     * Result of reportExportResult, delivered on its background thread.
     */
    public interface CompletionCallback {
        void onResult(boolean success);
    }

    /**
     * 导出真实信息
     */
    private void exportRealInfo() {
        // Rereads the record by id so a name changed by downloadAndSaveWork is used.
        RealInfo realInfo = RealInfoDao.getInstance(context).getById(this.realInfo.id);
        if (exportType == ExportType.RealCardType) {
            // Card export goes through handler message 1000 instead of calling showExportGuide
            // directly, so the dialog is built on the handler's thread.
            Message msg = new Message();
            msg.what = 1000;
            msg.obj = realInfo.mp3worksName;
            handler.sendMessage(msg);
        } else if (exportType == ExportType.RealToQQ) {
            shareToQq(StoragePaths.getWorksDir() + realInfo.mp3worksName);
        } else if (exportType == ExportType.RealToWX) {
            // Drops the last four characters: "voice.mp3" gives the title "voice".
            int indexEnd = realInfo.mp3worksName.length() - 4;
            String title = realInfo.mp3worksName.substring(0, indexEnd);
            shareToWeChat(StoragePaths.getWorksDir() + realInfo.mp3worksName, title);
        } else if (exportType == ExportType.RealToUStorage) {
            openUStorage();
        } else if (exportType == ExportType.RealToOther) {
            shareToOthers(StoragePaths.getWorksDir() + realInfo.mp3worksName);
        } else if (exportType == ExportType.RealVideoType) {
            // A null callback: exportRealWork already reports success to its own caller.
            exportVideo(null, realInfo.mp3worksName, "video");
        } else if (exportType == ExportType.RealAlbumType) {
            exportVideo(null, realInfo.mp3worksName, "album");
        }
    }

    /**
     * 打开U存储导出页面
     */
    private void openUStorage() {
        Intent intent = new Intent(context, ExportUStorageActivity.class);
        context.startActivity(intent);
    }

    // ---- 公共API ----

    /**
     * 启动导出 - 真实作品导出
     */
    public void startExport(RealInfo info, ExportType exportType, ExportCallback targetCallback) {
        // sourceType is fixed to "real", which sends exportVideo to the Banana directory and picks
        // the banana folder text in the location dialogs; no coins are checked on this path.
        this.exportType = exportType;
        sourceType = "real";
        this.realInfo = info;
        prepareExport(targetCallback);
    }

    /**
     * 上报导出结果
     */
    public void reportExportResult(final String videoUrl, final CompletionCallback callback) {
        // The request runs on a new plain thread, so the callback also fires off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection con = null;
                try {
                    String urlString = "";
                    // Only the two storage export types build a URL, from the export_us_result
                    // format with the video URL, user id and the work's file reference; for other
                    // types urlString stays empty, new URL throws and the catch reports false.
                    if (exportType == ExportType.RealToUStorage) {
                        urlString = String.format(context.getString(R.string.export_us_result), videoUrl, UserInfo.getInstance().userId,
                                realInfo.resulturl);
                    } else if (exportType == ExportType.ExportToUStorage) {
                        // Conversion jobs send mixPcmFileName, others the uploaded ossMp3Url.
                        if (ttsData.rawPcmFileName.equals("格式转化")) {
                            urlString = String.format(context.getString(R.string.export_us_result), videoUrl, UserInfo.getInstance().userId,
                                    ttsData.mixPcmFileName);
                        } else {
                            urlString = String.format(context.getString(R.string.export_us_result), videoUrl, UserInfo.getInstance().userId,
                                    ttsData.ossMp3Url);
                        }
                    }
                    URL url = new URL(urlString);
                    con = (HttpURLConnection) url.openConnection();
                    con.setRequestMethod("GET");
                    // Ten-second connect and read timeouts; a timeout lands in the catch and
                    // reports false.
                    con.setConnectTimeout(10000); //连接超时
                    con.setReadTimeout(10000);
                    int responseCode = con.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = con.getInputStream();
                        final BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                        StringBuilder response = new StringBuilder();
                        String line;
                        while ((line = in.readLine()) != null) {
                            response.append(line);
                        }
                        in.close();
                        String value = "" + response;
                        JSONObject jsonObject = new JSONObject(value);
                        int code = jsonObject.getInt("code");
                        // Success needs HTTP 200 and a JSON body whose "code" is 1; any other
                        // code, status or parse error gives false.
                        if (1 == code) {
                            callback.onResult(true);
                        } else {
                            callback.onResult(false);
                        }
                    } else {
                        callback.onResult(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(false);
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }
            }
        }).start();
    }

    // ---- 配置方法（Fluent API） ----

    public VoiceExportManager setTtsData(TTSData ttsData) {
        this.ttsData = ttsData;
        // Pricing: type 3 uses the remote record price, type 5 its own coins, non-VIP works the
        // anchor price for the first voice name and text length, and other VIP works zero.
        if (ttsData.type == 3) {
            coins = RemoteConfig.getInstance().getRecordPrice();
        } else if (ttsData.type == 5) {
            coins = ttsData.coins;
        } else if (!ttsData.isVip) {
            // Only the part before the first ';' names the anchor, so "a1;b2" looks up "a1".
            // anchorInfo[0] is the price charged; when the lookup returns null, coins keeps its
            // earlier value.
            int[] anchorInfo = AnchorManager.instance().getAnchorPriceById(
                    ttsData.voiceName.split(";")[0],
                    ttsData.textLength);
            if (anchorInfo != null) {
                coins = anchorInfo[0];
                int vipCoins = anchorInfo[1];
            }
        } else {
            coins = 0;
        }
        return this;
    }

    /**
     * 导出入口：检查金币→消费→导出
     */
    public void exportWithCoinCheck(Context callerContext, String sourceType,
            ExportType exportType, ExportCallback callback) {
        // Both fields are stored before any branch, since prepareExport and the helpers it calls
        // read them from the instance.
        this.exportType = exportType;
        this.sourceType = sourceType;
        // Bought or free works export at once without touching the balance.
        if (ttsData.mp3Purchased || coins == 0) {
            prepareExport(callback);
            return;
        }

        // The consume description is the title when it has text, else desc.
        String desc = ttsData.title != null && StringUtil.isNotEmpty(ttsData.title) && !StringUtil.isBlank(ttsData.title)
                ? ttsData.title : ttsData.desc;
        // VIP works pass without a balance check; checkCoinsAndExport then records them at zero
        // coins.
        if (ttsData.isVip || CoinAccount.getInstance(callerContext).getCoinBalance() >= coins) {
            if (5 != ttsData.type) {
                checkCoinsAndExport(callback, desc, CoinPayManager.stateOne);
            } else {
                // Type 5 works are downloaded before payment, so a failed download charges
                // nothing.
                downloadMp3Works(ttsData, new ResultCallback() {
                    @Override
                    public void onError(String message) {
                        callback.onFinished(false);
                    }

                    @Override
                    public void onSuccess() {
                        checkCoinsAndExport(callback, desc, CoinPayManager.stateOne);
                    }
                }, callerContext);
            }
        } else {
            // With too few coins a logged-in user is sent to the charge page, otherwise a login
            // prompt is shown; of these paths only cancelling the prompt calls the callback.
            if (UserInfo.getInstance().isLoggedIn()) {
                Intent intent1 = new Intent(context, ChargeActivity.class);
                intent1.putExtra("index", 0);
                callerContext.startActivity(intent1);
            } else {
                ConfirmDialog2 dialog = new ConfirmDialog2(callerContext,
                        context.getString(R.string.coin_not_login),
                        context.getString(R.string.please_log_in_and_use),
                        context.getString(R.string.login),
                        context.getString(R.string.cancel));
                dialog.setListener(new ConfirmDialog2.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Login is checked again on confirm: if logged in, the charge page opens,
                        // otherwise the login page opens from callerContext or the top activity.
                        if (UserInfo.getInstance().isLoggedIn()) {
                            Intent intent1 = new Intent(callerContext, ChargeActivity.class);
                            intent1.putExtra("index", "0");
                            callerContext.startActivity(intent1);
                        } else {
                            if (callerContext instanceof Activity) {
                                AppUtils.openLoginPage((Activity) callerContext);
                            } else {
                                AppUtils.openLoginPage(AppManager.getInstance().getTopActivity());
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        callback.onFinished(false);
                    }
                });
                dialog.show();
            }
        }
    }
}
