/*
 * Turns saved TTS voice records into a shareable MP3, moves files to and from cloud storage, and
 * stores downloaded works locally. exportVoice picks a source and leaves its result at
 * getTmpMp3Path(). The source can be an existing mixed MP3 (copied as is), a remote URL (fetched
 * by downloadMp3FromUrl), a mykj file (converted by FileDecryptor) or raw PCM (encoded by
 * FfmpegCMD). The methods share state: the ttsData field, read by exportVoice and written by the
 * download methods; progressDialog, opened by exportVoice and closed by dismissProgressDialog; and
 * uploadProgressDialog, which each upload method reassigns. The context field is cast to Activity
 * in lifecycle checks, so it has to hold an Activity. Results come back through ResultCallback,
 * SuccessCallback or LoginListener, mostly from inside download or upload callbacks.
 */
package com.my.banana.bl.exportshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.my.banana.AppManager;
import com.my.banana.R;
import com.my.banana.base.download.FileDownloader;
import com.my.banana.bl.bizinterface.model.RealInfo;
import com.my.banana.bl.db.RealInfoDao;
import com.my.banana.bl.db.TTSData;
import com.my.banana.bl.db.TtsDataDao;
import com.my.banana.ffmpeg.FfmpegCMD;
import com.my.banana.login.callback.LoginListener;
import com.my.banana.FeatureSwitch;
import com.my.banana.common.util.AppUtils;
import com.my.banana.util.crypto.stream.FileDecryptor;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.common.util.AppPreferences;
import com.my.banana.dialog.CommonDialog;
import com.my.banana.base.Toaster;
import com.my.utils.strings.StringUtil;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

/**
 * Every method except getTmpMp3Path is package-private, so callers in this package drive the
 * export, upload and download flows.
 */
public class BaseShareExportVoiceDataManage implements Toaster {

    /**
     * Adds onError for the failure and cancel paths; many callers here pass an empty message, and
     * downloadFile passes an exception message that may be null.
     */
    public interface ResultCallback extends SuccessCallback {
        void onError(String message);

        void onSuccess();
    }
    /**
     * uploadLrc takes this narrower form because its failure path never reports to a callback.
     */
    public interface SuccessCallback {
        void onSuccess();
    }

    /**
     * Read by exportVoice for rawPcmFileName, shareUrl and ossMp3Url, and written by
     * downloadMp3FromUrl and downloadMp3Works. It is a different object from the mTTSData
     * parameter, so it has to hold the record being exported before exportVoice runs.
     */
    protected TTSData ttsData;
    /**
     * One reference shared by uploadMp3, uploadFileWithProgress and uploadLrc, so a newer upload
     * replaces the dialog an older upload's callbacks will update or dismiss.
     */
    CommonDialog uploadProgressDialog;
    /**
     * Set by each exportVoice call; dismissProgressDialog dereferences it, so that helper only
     * works after exportVoice has built the dialog.
     */
    AlertDialog progressDialog;
    /**
     * Used for string lookups and cast to Activity for isFinishing and isDestroyed checks, while
     * the context parameters of the methods serve DAOs and dialog builders.
     */
    Context context;

    /** Closes the export's progress dialog while it shows and its screen is alive. */
    private void dismissProgressDialog() {
        // Dismissing a dialog whose Activity window is already gone can throw, so the destroyed
        // check guards the call.
        if (progressDialog.isShowing() && !((Activity) context).isDestroyed()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Reports the download to callback, unless the export was cancelled. On failure, or when the
     * URL does not parse, progressDialog is dismissed and callback gets onError.
     */
    private void downloadMp3FromUrl(String url, final boolean[] cancelled, final ResultCallback callback) {
        try {
            // The download lands in the temporary directory as tmp.mp3, which is the same file
            // getTmpMp3Path() names, so the export result exists there before the copies below.
            FileDownloader.getInstance().download(new URL(url), StoragePaths.getTmpDir(), "tmp.mp3", new FileDownloader.DownloadCallback() {
                @Override
                public void onSuccess(File result) {
                    String targetMixPath;
                    // With either mix feature on, the MP3 is copied unchanged under a name with a
                    // leading dot and the time in whole seconds. For example, at 12,345,678 ms the
                    // path is the voice data directory plus ".12345mix.mp3".
                    if (FeatureSwitch.of(context).isMykjMixSupported() || FeatureSwitch.of(context).isMp3MixSupported()) {
                        targetMixPath = StoragePaths.getVoiceDataDir() + "." + System.currentTimeMillis() / 1000 + "mix.mp3";
                        FileUtil.copyFile(StoragePaths.getTmpDir() + "tmp.mp3", targetMixPath);
                    } else {
                        // Without a mix feature, FileDecryptor converts the download into a .mykj
                        // file, which has no leading dot.
                        targetMixPath = StoragePaths.getVoiceDataDir() + System.currentTimeMillis() / 1000 + "mix.mykj";
                        FileDecryptor.convert(StoragePaths.getTmpDir() + "tmp.mp3", targetMixPath);
                    }
                    // Both names point at the new file, so a later exportVoice finds an existing
                    // mix file; when it ends in mp3 it takes the direct-copy branch.
                    ttsData.rawPcmFileName = targetMixPath;
                    ttsData.mixPcmFileName = targetMixPath;
                    // The record is saved before the callback, so anyone reacting to success reads
                    // the stored paths.
                    TtsDataDao.getInstance(context).save(ttsData);
                    dismissProgressDialog();
                    // The cancel button has already sent onError when the flag is set, so success
                    // is withheld to avoid reporting the export twice.
                    if (!cancelled[0]) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    dismissProgressDialog();
                    if (!cancelled[0]) {
                        callback.onError("");
                    }
                }

                // Progress is ignored, so the export dialog's bar does not move during this
                // download.
                @Override
                public void onProgress(int percent) {

                }
            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
            dismissProgressDialog();
            callback.onError("");
        }
    }

    /**
     * Writes the result to getTmpMp3Path() and reports through callback. Some paths end without
     * calling callback: back-key dismissal.
     */
    private void exportVoice(Context context, TTSData mTTSData, ResultCallback callback) {
        // The dialog is shown with an empty title and message, and its window content is then
        // replaced by dialog_progress_view. That is why the views below are looked up through
        // getWindow() and not through a builder view.
        progressDialog = new AlertDialog.Builder(context, android.app.AlertDialog.THEME_HOLO_LIGHT)
                .setTitle("")
                .setMessage("").show();
        // Stretches the window to fill the screen on both axes.
        progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        progressDialog.getWindow().setContentView(R.layout.dialog_progress_view);
        LinearLayout cancelBtn = (LinearLayout) progressDialog.getWindow().findViewById(R.id.cancelBtn);
        TextView infoTipTextView = (TextView) progressDialog.getWindow().findViewById(R.id.infoTipTextView);
        TextView btnText = (TextView) progressDialog.getWindow().findViewById(R.id.btnText);
        btnText.setText("取消");
        ProgressBar bar = (ProgressBar) progressDialog.getWindow().findViewById(R.id.checkProgressBar);
        // The tip joins the encoding title and mTTSData's estimated duration through a
        // two-argument format.
        infoTipTextView.setText(String.format("%s，预计耗时%s", this.context.getString(R.string.AudioEncoding_title), mTTSData.getEncodeDuration()));
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first event of a back press, with repeat count 0, is handled. Returning
                // true stops the dialog's own back handling for that event; any other key or
                // repeat returns false.
                if (keyCode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0) {
                    if (!((Activity) BaseShareExportVoiceDataManage.this.context).isFinishing() && !((Activity) BaseShareExportVoiceDataManage.this.context).isDestroyed()) {
                        progressDialog.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
        // A one-element array gives the anonymous listeners a flag they can set and read, while
        // the captured variable itself stays final.
        final boolean[] cancelled = new boolean[1];
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before onError, so download and encoder results that arrive
                // later find it and stay silent.
                cancelled[0] = true;
                callback.onError("已经取消！");
                if (!((Activity) BaseShareExportVoiceDataManage.this.context).isFinishing() && !((Activity) BaseShareExportVoiceDataManage.this.context).isDestroyed()) {
                    progressDialog.dismiss();
                }
            }
        });
        // Prefer the mixed track when it exists
        String srcPath = mTTSData.rawPcmFileName;
        // A mix file counts only when its name is non-null and non-empty and the file exists;
        // otherwise srcPath stays the raw file name.
        if (mTTSData.mixPcmFileName != null &&
                mTTSData.mixPcmFileName.length() > 0 &&
                FileUtil.isExistingFile(mTTSData.mixPcmFileName)) {
            srcPath = mTTSData.mixPcmFileName;
        }
        // The temporary directory is created before any branch copies, converts or downloads into
        // it.
        File tmpDir = new File(StoragePaths.getTmpDir());
        if (!tmpDir.exists()) {
            tmpDir.mkdirs();
        }
        // This is the same existence test as above. A mix file ending in "mp3", as
        // downloadMp3FromUrl saves when a mix feature is on, is copied straight to the temporary
        // MP3 with no encoding.
        if (mTTSData.mixPcmFileName != null &&
                mTTSData.mixPcmFileName.length() > 0 &&
                FileUtil.isExistingFile(mTTSData.mixPcmFileName)) {
            srcPath = mTTSData.mixPcmFileName;
            if (srcPath.endsWith("mp3")){
                FileUtil.copyFile(mTTSData.mixPcmFileName, getTmpMp3Path());
                dismissProgressDialog();
                // This branch finishes synchronously inside exportVoice, so it reports success
                // without reading the cancelled flag.
                callback.onSuccess();
                return;
            }
        }

        // These checks read the field ttsData, not mTTSData. shareUrl takes precedence over
        // ossMp3Url. With neither set, the dialog is closed and callback gets onError.
        if (StringUtil.isEmpty(ttsData.rawPcmFileName)) {
            if (!StringUtil.isEmpty(ttsData.shareUrl)) {
                downloadMp3FromUrl(ttsData.shareUrl, cancelled, callback);
                return;
            } else if (!StringUtil.isEmpty(ttsData.ossMp3Url)) {
                downloadMp3FromUrl(ttsData.ossMp3Url, cancelled, callback);
            } else {
                dismissProgressDialog();
                callback.onError("");
            }
            return;
        }
        // A raw name ending in "mykj" sends srcPath through FileDecryptor.convert. srcPath may be
        // the mix file if one exists, and this is the same call downloadMp3FromUrl uses to write
        // .mykj files.
        if (!TextUtils.isEmpty(mTTSData.rawPcmFileName) && mTTSData.rawPcmFileName.endsWith("mykj")) {
            FileDecryptor.convert(srcPath, getTmpMp3Path());
            dismissProgressDialog();
            callback.onSuccess();
        } else {
            // On failure an alert is shown and callback gets onError.
            FfmpegCMD.pcmToMp3(srcPath, getTmpMp3Path(), new LoginListener() {
                @Override
                public void onFailed(String errorMessage) {
                    dismissProgressDialog();
                    // The error alert is shown even after a cancel; only the callback depends on
                    // the flag.
                    new AlertDialog.Builder(BaseShareExportVoiceDataManage.this.context).setTitle(null).
                            setMessage(BaseShareExportVoiceDataManage.this.context.getString(R.string.Mp3EncodeError)).setPositiveButton(
                            BaseShareExportVoiceDataManage.this.context.getString(R.string.OK), null).show();
                    if (!cancelled[0]) {
                        callback.onError("");
                    }
                }

                @Override
                public void onSuccess(String s) {
                    dismissProgressDialog();
                    if (!cancelled[0]) {
                        callback.onSuccess();
                    }
                }
            });
        }

    }

    /**
     * Calls exportVoice directly on the caller's thread. Any asynchronous work comes from the
     * downloader or encoder callbacks that exportVoice uses.
     */
    void exportVoiceAsync(final Context context, TTSData mTTSData, final ResultCallback callback) {
        exportVoice(context, mTTSData, callback);
    }

    /**
     * topActivity is captured once, when the call is made, and every later lifecycle check and UI
     * post uses that Activity.
     */
    void uploadMp3(final TTSData mTTSData, final String from, String filePath, final boolean needProgress, final ResultCallback callback, final Context context) {
        final Activity topActivity = AppManager.getInstance().getTopActivity();
        if (needProgress) {
            // A previous upload dialog is closed if it is still showing, and its reference is
            // cleared before the new one is built, so only one upload dialog is on screen.
            if (uploadProgressDialog != null) {
                if (uploadProgressDialog.isDialogShowing()) {
                    uploadProgressDialog.dismiss();
                }
                uploadProgressDialog = null;
            }
            uploadProgressDialog = new CommonDialog(new CommonDialog.ButtonListener() {
                @Override
                public void onLeftClick() {
                }

                @Override
                public void onRightClick() {
                    // The right button cancels through the OssUploader singleton, which acts on
                    // its own upload state and not on a handle to this particular upload.
                    OssUploader.getInstance().cancel();
                }
            });
            uploadProgressDialog.showConfirm(this.context.getString(R.string.UploadMp3ToCloud), "取消");
            uploadProgressDialog.showProgress(0);

        }
        // A random UUID becomes the remote file name, so repeated uploads of the same file get
        // distinct names. The folder is always "share" and the suffix "mp3".
        UUID uuid = UUID.randomUUID();
        OssUploader.getInstance().upload(filePath, "share",
                uuid.toString(), "mp3", null, new ExportListener() {
                    @Override
                    public void onComplete(boolean result, String msg, String uploadUrl) {
                        // The dialog exists only when needProgress was true, and it is dismissed
                        // only while the captured Activity is alive.
                        if (needProgress && uploadProgressDialog != null && topActivity != null && !topActivity.isFinishing() && !topActivity.isDestroyed()) {
                            uploadProgressDialog.dismiss();
                        }

                        if (result) {
                            // For example, a from value of "audio" stores the URL in ossMp3Url,
                            // and any other value, such as a folder name passed through
                            // uploadMixedMp3, stores it in shareUrl.
                            if (from.equals("audio")) {
                                mTTSData.ossMp3Url = uploadUrl;
                            } else {
                                mTTSData.shareUrl = uploadUrl;
                            }
                            // The record is saved before onSuccess, so the callback sees the
                            // stored URL.
                            TtsDataDao.getInstance(context).save(mTTSData);
                            callback.onSuccess();
                        } else {
                            // Both the alert and onError depend on the captured Activity being
                            // alive; otherwise a failed upload ends without a callback.
                            if (topActivity != null && !topActivity.isFinishing() && !topActivity.isDestroyed()) {
                                new AlertDialog.Builder(context, R.style.DialogStyle).setTitle(null).setMessage(msg).setPositiveButton(BaseShareExportVoiceDataManage.this.context.getString(R.string.OK), null).show();
                                callback.onError(msg);
                            }
                        }
                    }

                    @Override
                    public void onProgress(float progress) {
                        if (topActivity != null && !topActivity.isFinishing() && !topActivity.isDestroyed()) {
                            if (needProgress && uploadProgressDialog != null) {
                                // Progress is posted to the UI thread because the dialog is a
                                // view. Progress is a fraction: for example, 0.42 becomes 42 out
                                // of a maximum of 100.
                                topActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        uploadProgressDialog.updateProgress(100, (int) (progress * 100));
                                    }
                                });

                            }
                        }
                    }
                });
    }

    /**
     * Downloads mTTSData.ossMp3Url into the works directory as the title plus ".mp3"; for example,
     * the title "song" gives "song.mp3". Both dialog buttons do nothing, so this download cannot
     * be cancelled from the dialog.
     */
    void downloadMp3Works(final TTSData mTTSData, final ResultCallback callback, final Context context) {
        final Activity topActivity = AppManager.getInstance().getTopActivity();
        final CommonDialog dialog = new CommonDialog(new CommonDialog.ButtonListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {

            }
        });
        // The dialog shows the download text with its progress at zero before the request starts.
        dialog.setContent(this.context.getString(R.string.downloadMp3));
        dialog.showProgress(0);
        try {
            FileDownloader.getInstance().download(new URL(mTTSData.ossMp3Url), StoragePaths.getWorksDir(), mTTSData.title + ".mp3", new FileDownloader.DownloadCallback() {
                @Override
                public void onSuccess(File result) {
                    // The check reads isFinishing from the context field but isDestroyed from the
                    // captured top Activity.
                    if (!((Activity) BaseShareExportVoiceDataManage.this.context).isFinishing() && !topActivity.isDestroyed()) {
                        dialog.dismiss();
                    }
                    // The file name is set on the ttsData field, not on the mTTSData argument, and
                    // nothing is saved here.
                    ttsData.mp3worksName = mTTSData.title + ".mp3";
                    callback.onSuccess();
                }

                @Override
                public void onFailure(Exception e) {
                    if (!((Activity) BaseShareExportVoiceDataManage.this.context).isFinishing() && !topActivity.isDestroyed()) {
                        dialog.dismiss();
                    }
                    callback.onError("");
                }

                @Override
                public void onProgress(final int percent) {
                    // Progress updates are posted on the top Activity's UI thread.
                    topActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.updateProgress(100, percent);
                        }
                    });
                }
            });
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
            // On a malformed URL the dialog is dismissed without any lifecycle check.
            dialog.dismiss();
            callback.onError("");
        }
    }

    /**
     * Success reaches callback.onSuccess and a failure reaches callback.onFailed. A failure also
     * shows an alert while the given context is not finishing.
     */
    void uploadToCloud(final String folder, final String filePath, final String fileName, final LoginListener callback, final Context context) {
        // The caller supplies both the folder and the remote file name, and the suffix is passed
        // as an empty string.
        OssUploader.getInstance().upload(filePath,
                folder, fileName, "", "", new ExportListener() {
                    @Override
                    public void onComplete(boolean result, String msg, String uploadUrl) {
                        if (result) {
                            callback.onSuccess(uploadUrl);
                        } else {
                            // Only isFinishing is checked before the alert; onFailed is called
                            // whether or not the alert appears.
                            if (!((Activity) context).isFinishing()) {
                                new AlertDialog.Builder(context).setTitle(null).setMessage(msg).setPositiveButton(BaseShareExportVoiceDataManage.this.context.getString(R.string.OK), null).show();
                            }
                            callback.onFailed(msg);
                        }
                    }

                    // Progress is ignored, so callers learn only the final result.
                    @Override
                    public void onProgress(float f) {

                    }
                });
    }

    /**
     * The directory string and "tmp.mp3" are joined with no separator added, so getTmpDir is
     * expected to end with one; for example, "/a/tmp/" gives "/a/tmp/tmp.mp3".
     */
    public String getTmpMp3Path() {
        return String.format("%stmp.mp3", StoragePaths.getTmpDir());
    }

    /**
     * Downloads work.resulturl into the works directory, copies it to the external directory,
     * stores the record in RealInfoDao, and then reports success. Both dialog buttons do nothing.
     */
    void downloadAndSaveWork(final Context context, final RealInfo work, final ResultCallback callback) {
        final CommonDialog dialog = new CommonDialog(new CommonDialog.ButtonListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {

            }
        });
        dialog.setContent(this.context.getString(R.string.downloadMp3));
        dialog.showProgress(0);
        try {
            // An empty title is filled from the truncated text first, because generateVoiceName
            // builds the file name from the title.
            if (StringUtil.isEmpty(work.title)) {
                work.title = AppUtils.truncateName(work.text);
            }
            work.mp3worksName = AppUtils.generateVoiceName(context, work.title);
            FileDownloader.getInstance().download(new URL(work.resulturl), StoragePaths.getWorksDir(),
                    work.mp3worksName, new FileDownloader.DownloadCallback() {
                        @Override
                        public void onSuccess(File result) {
                            if (!((Activity) BaseShareExportVoiceDataManage.this.context).isFinishing() && !((Activity) BaseShareExportVoiceDataManage.this.context).isDestroyed()) {
                                dialog.dismiss();
                            }
                            // The external copy reuses the same generated file name. A failed copy
                            // is only logged, and the record is still stored and success still
                            // reported.
                            String filePath = StoragePaths.getWorksDir() + work.mp3worksName;
                            String externalFilePath = StoragePaths.getExternalBananaDir() + work.mp3worksName;
                            File worksFile = new File(filePath);
                            try {
                                FileUtil.copyFileContent(worksFile, new File(externalFilePath));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // An ID of 0 is treated as not yet stored. A new record is inserted
                            // with only title, mp3worksName, shareUrl and id copied, and work takes
                            // the id it was stored under; any other value updates work as is.
                            if (work.ID == 0) {
                                RealInfo tmpWork = new RealInfo();
                                tmpWork.title = work.title;
                                tmpWork.mp3worksName = work.mp3worksName;
                                tmpWork.shareUrl = work.shareUrl;
                                tmpWork.id = work.id;
                                RealInfoDao.getInstance(context).insert(tmpWork);
                                work.id = tmpWork.id;
                            } else {
                                RealInfoDao.getInstance(context).update(work);
                            }
                            // onSuccess is reached only after the insert or update has returned.
                            callback.onSuccess();
                        }

                        @Override
                        public void onFailure(Exception e) {
                            if (!((Activity) BaseShareExportVoiceDataManage.this.context).isFinishing() && !((Activity) BaseShareExportVoiceDataManage.this.context).isDestroyed()) {
                                dialog.dismiss();
                            }
                            callback.onError("");
                        }

                        @Override
                        public void onProgress(final int percent) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.updateProgress(100, percent);
                                }
                            });
                        }
                    });
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
            // The dialog is dismissed only while the field's Activity is alive, but onError is
            // sent in every case.
            if (!((Activity) this.context).isFinishing() && !((Activity) this.context).isDestroyed()) {
                dialog.dismiss();
            }
            callback.onError("");
        }
    }

    /**
     * A plain download with no dialog or progress that passes the exception's message to onError;
     * that message can be null.
     */
    void downloadFile(String fileUrl, String outputDir, String fileName,
                      final ResultCallback callback) {
        try {
            // A URL that does not parse is logged and reported to callback.onError.
            FileDownloader.getInstance().download(new URL(fileUrl), outputDir, fileName, new FileDownloader.DownloadCallback() {
                @Override
                public void onSuccess(File result) {
                    callback.onSuccess();
                }

                @Override
                public void onFailure(Exception e) {
                    callback.onError(e.getMessage());
                }

                @Override
                public void onProgress(int percent) {

                }
            });
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
            callback.onError(e1.getMessage());
        }

    }

    /**
     * The dialog is built on the current top Activity, and that Activity also receives the
     * progress posts and the failure alert.
     */
    void uploadFileWithProgress(final String folder, String filePath, final String suffix, final ResultCallback callback, final Context context) {
        final Activity topActivity = AppManager.getInstance().getTopActivity();
        uploadProgressDialog = new CommonDialog(topActivity, new CommonDialog.ButtonListener() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                OssUploader.getInstance().cancel();
            }
        });
        // Here the label comes from the context parameter, while the lifecycle check below reads
        // the context field.
        uploadProgressDialog.showConfirm(context.getString(R.string.UploadFileToCloud), "取消");
        uploadProgressDialog.showProgress(0);
        // A random UUID names the remote file inside the caller's folder.
        UUID uuid = UUID.randomUUID();
        OssUploader.getInstance().upload(filePath, folder,
                uuid.toString(), suffix, null, new ExportListener() {
                    @Override
                    public void onComplete(boolean result, String msg, String uploadUrl) {
                        if (!((Activity) BaseShareExportVoiceDataManage.this.context).isFinishing() && !((Activity) BaseShareExportVoiceDataManage.this.context).isDestroyed()) {
                            uploadProgressDialog.dismiss();
                        }
                        if (result) {
                            // The suffix decides which preference stores the URL: "mp3" sets the
                            // background music URL, "png" the feedback URL, and any other suffix,
                            // such as "mp4", the real video URL.
                            if (suffix.equals("mp3")) {
                                AppPreferences.getInstance().setBackgroundMusicUrl(uploadUrl);
                            } else if (suffix.equals("png")) {
                                AppPreferences.getInstance().setFeedBackUrl(uploadUrl);
                            } else {
                                AppPreferences.getInstance().setRealVideoUrl(uploadUrl);
                            }
                            callback.onSuccess();
                        } else {
                            // The alert needs the top Activity to not be finishing, while onError
                            // is called either way.
                            if (!topActivity.isFinishing()) {
                                new AlertDialog.Builder(topActivity).setTitle(null).setMessage(msg).setPositiveButton(topActivity.getString(R.string.OK), null).show();
                            }
                            callback.onError(msg);
                        }
                    }

                    @Override
                    public void onProgress(final float progress) {
                        topActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The fraction is scaled to a percent; for example, 0.5 becomes 50
                                // out of 100.
                                uploadProgressDialog.updateProgress(100, (int) (progress * 100));
                            }
                        });
                    }
                });
    }

    /**
     * The folder argument goes into uploadMp3's from parameter with progress on, so "audio" stores
     * ossMp3Url and anything else stores shareUrl. The remote folder is always "share".
     */
    void uploadMixedMp3(TTSData mTTSData, String folder, String filePath, final ResultCallback callback, Context context) {
        uploadMp3(mTTSData, folder, filePath, true, callback, context);
    }

    /**
     * Uploads mTTSData.lrcFileName to "share" under a random name with the suffix "lrc". On
     * success it stores ossLrcUrl and saves the record before the callback.
     */
    void uploadLrc(final TTSData mTTSData, final boolean needProgress, final Context context, final SuccessCallback callback) {
        if (needProgress) {
            // Unlike uploadMp3, an earlier upload dialog is not dismissed first; its reference is
            // just replaced.
            uploadProgressDialog = new CommonDialog(context, new CommonDialog.ButtonListener() {
                @Override
                public void onLeftClick() {
                }

                @Override
                public void onRightClick() {
                    OssUploader.getInstance().cancel();
                }
            });
            uploadProgressDialog.showConfirm(this.context.getString(R.string.UploadLrcToCloud), "取消");
            uploadProgressDialog.showProgress(0);
        }

        UUID uuid = UUID.randomUUID();
        String filePath = mTTSData.lrcFileName;
        OssUploader.getInstance().upload(filePath, "share",
                uuid.toString(), "lrc", null, new ExportListener() {
                    @Override
                    public void onProgress(final float progress) {
                        // Progress is posted only when a dialog was requested, using the context
                        // parameter as the Activity.
                        if (needProgress) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    uploadProgressDialog.updateProgress(100, (int) (progress * 100));
                                }
                            });
                        }
                    }

                    @Override
                    public void onComplete(boolean result, String msg, String uploadUrl) {
                        // Dismissal uses the context parameter's lifecycle, unlike uploadMp3,
                        // which uses the top Activity.
                        if (needProgress && !((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                            uploadProgressDialog.dismiss();
                        }
                        if (result) {
                            mTTSData.ossLrcUrl = uploadUrl;
                            TtsDataDao.getInstance(context).save(mTTSData);
                            callback.onSuccess();
                        } else {
                            // On failure only an alert is shown, on the current top Activity, and
                            // the callback is not called.
                            new AlertDialog.Builder(AppManager.getInstance().getTopActivity()).setTitle(null).setMessage(msg).setPositiveButton(BaseShareExportVoiceDataManage.this.context.getString(R.string.OK), null).show();
                        }
                    }
                });
    }


    /**
     * Targets a share or export can go to, with Export and Real prefixes for two families of
     * values; no method in this class reads them.
     */
    public enum ExportType {
        ExportVideoAlbumType, ExportVideoType, ExportFileType, ExportLinkType, ExportCardType, ExportToQQ, ExportToWX, ExportToUStorage, ExportToOther, RealCardType, RealToQQ, RealToWX, RealToUStorage, RealToOther, RealAlbumType, RealVideoType
    }

}
