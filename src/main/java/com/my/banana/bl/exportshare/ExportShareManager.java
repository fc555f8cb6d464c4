/*
 * Shares synthesized voice works and real-recording records by making sure their audio and lyric
 * files are uploaded, registering them with a cloud uploader to get a share URL, and then opening
 * a share dialog or posting RxBus refresh events. The entry points are shareVoice, shareVoiceData
 * and shareRealInfo. Each one first stores the caller's context in the shared singleton, then
 * chains asynchronous upload callbacks; each step starts only from the previous step's success.
 * The cancelled flag is checked between steps, and a failed cloud upload shows an error dialog
 * whose buttons call back into this class.
 */
package com.my.banana.bl.exportshare;

import android.util.Log;
import com.my.banana.common.util.ToastUtil;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.hwangjr.rxbus.RxBus;
import com.my.banana.AppManager;
import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.bl.bizinterface.CloudUploader;
import com.my.banana.bl.bizinterface.ShareManager;
import com.my.banana.bl.bizinterface.model.RealInfo;
import com.my.banana.bl.db.RealInfoDao;
import com.my.banana.bl.db.TTSData;
import com.my.banana.bl.db.TtsDataDao;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.ffmpeg.FfmpegCMD;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.login.callback.LoginListener;
import com.my.banana.common.util.AppUtils;
import com.my.banana.common.util.FileUtil;
import com.my.banana.util.crypto.stream.FileDecryptor;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.dialog.CommonDialog;
import com.my.banana.dialog.DialogHelper;
import com.my.banana.dialog.ShareDialog2;
import com.my.utils.strings.StringUtil;

import java.io.File;
import java.io.IOException;


/**
 * Acts as the ButtonListener of every error dialog it creates, so those dialogs' clicks come back
 * to onLeftClick and onRightClick here.
 */
public class ExportShareManager extends BaseShareExportVoiceDataManage  implements CommonDialog.ButtonListener {
    private static final String TAG = "\u68fa\u5beb\u5ac8\u94b9\u931b\u8f6c\u8428\u96fd\u5285\u8d41\u6258";
    private static ExportShareManager instance;

    /**
     * Set only by shareVoice and read by uploadToShareServer to pick an extra refresh event;
     * values other than "cloud", "cloud2" and "cloud3" add nothing.
     */
    String shareFrom;
    /**
     * Created lazily with whatever context is current at first use, then reused by later uploads.
     */
    private CloudUploader cloudUploader;
    /**
     * Reset to false at the start of shareVoice and shareVoiceData; the callbacks check it after
     * each async step and stop the chain when it is true.
     */
    boolean cancelled;
    /**
     * Holds only the most recent error dialog, which the click handlers dismiss.
     */
    private CommonDialog commonDialog;

    /**
     * On success the share URL is written to data and saved before callback runs. On failure the
     * callback is never called, and the user sees an error dialog instead. Exceptions thrown
     * during setup are only logged.
     */
    final void shareToCloud(TTSData data, final  SuccessCallback callback) {
        try {
            final AlertDialog uploadDialog = DialogHelper.showProgressDialog(context, context.getString(R.string.UploadDataToCloud));

            // what 0: upload succeeded, what 1: upload failed with the message in obj
            final Handler handler = new Handler(){
                // The no-argument Handler binds to the calling thread's Looper, so both result
                // cases run on that thread; a thread without a Looper throws, and the catch below
                // logs it.
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what){
                        case 0:
                            if(uploadDialog != null && uploadDialog.isShowing())
                                uploadDialog.dismiss();
                            callback.onSuccess();
                            break;
                        case 1:
                            uploadDialog.dismiss();

                            // This manager is the button listener, so the error dialog's buttons
                            // land in onRightClick and onLeftClick.
                            commonDialog = new CommonDialog(ExportShareManager.this);
                            commonDialog.showMessage((String)msg.obj, ExportShareManager.this.context.getString(R.string.cancel),  ExportShareManager.this.context.getString(R.string.OK));

                            break;

                    }
                }
            };
            if(cloudUploader == null)
                cloudUploader = new CloudUploader(context);

            // The voice name is the anchor's display name, and duration is truncated to int.
            cloudUploader.upload(data.ossMp3Url, data.ossLrcUrl, data.title
                    , data.desc, data.textLength, data.voiceName, data.bgMusicName, "default", (int)data.duration, new CloudUploader.UploadCallback() {
                @Override
                public void onSuccess(String shareUrl) {
                    // The URL is stored before saving so the persisted record has it, and a later
                    // shareVoiceData call can then go straight to the share dialog.
                    data.shareUrl = shareUrl;
                    TtsDataDao.getInstance(context).save(data);
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onFailed(String errorMsg) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = errorMsg;
                    handler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Dialog show exception: " + e.getMessage());
        }
    }

    /**
     * Skips the dialog when the activity is null or finishing, so a late upload callback cannot
     * open a window on a closed screen.
     */
    final void showShareDialog(TTSData data) {
        Activity activity = (Activity) context;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final ShareDialog2 shareDlg = new ShareDialog2(context);
        shareDlg.setTtsData(data);
        shareDlg.show();
    }
    /**
     * Sets the context used for dialogs, strings and DAOs; the public entry points overwrite it on
     * each call.
     */
    public ExportShareManager(Context context)
    {
        this.context = context;
    }
    /**
     * The passed context is ignored; the singleton is built on the application object. shareVoice
     * and shareRealInfo later replace context with the caller's.
     */
    public synchronized static ExportShareManager getInstance(Context context) {
        // The method is synchronized, so concurrent first calls still create a single instance.
        if (instance == null) {
            instance = new ExportShareManager(MyApplication.getInstance());
        }
        return instance;
    }

    /**
     * A record that already has a share URL goes straight to the dialog. Otherwise it is uploaded
     * first and reloaded from the DAO so the dialog gets the stored ID and share URL.
     */
    public void shareRealInfo(Context context, RealInfo realinfo) {
        this.context = context;
        if(realinfo.shareUrl != null) {
            String shorttext = null;

            // Title and description take at most the first 20 characters; for example, a
            // 35-character text keeps characters 0 to 19, and a text of 20 or fewer is used whole.
            if(realinfo.text.length() > 20)
            {
                shorttext =  realinfo.text.substring(0,20);
            }else {
                shorttext =  realinfo.text;
            }

            TTSData ttsData = new TTSData();
            ttsData.title = shorttext;
            ttsData.desc = shorttext;

            ttsData.ID = realinfo.ID;

            ttsData.shareUrl = realinfo.shareUrl;
            ttsData.ossMp3Url = realinfo.resulturl;
            showShareDialog(ttsData);
        }else{
            uploadRealInfo(context, realinfo, new SuccessCallback()
            {
                @Override
                public void onSuccess()
                {
                    // The record is reloaded by id because uploadRealInfo inserted or updated it.
                    // The ID and shareUrl come from the stored copy, while the text and resulturl
                    // come from the in-memory object.
                    RealInfo realInfo = RealInfoDao.getInstance(context).getById(realinfo.id);
                    String tmptext = null;
                    if(realinfo.text.length() > 20)
                    {
                        tmptext = realinfo.text.substring(0,20);
                    }else {
                        tmptext = realinfo.text;
                    }
                    TTSData ttsData = new TTSData();
                    ttsData.title = tmptext;
                    ttsData.desc = tmptext;
                    ttsData.ID = realInfo.ID;

                    ttsData.shareUrl = realInfo.shareUrl;
                    ttsData.ossMp3Url = realinfo.resulturl;
                    showShareDialog(ttsData);

                }

            });
        }
    }

    /**
     * The cancel button only closes the dialog.
     */
    @Override
    public void onLeftClick(){
        if (commonDialog != null && commonDialog.isDialogShowing()) {
            commonDialog.dismiss();
        }
    }

    /**
     * Uploads whatever is missing, then registers the work with the share server. Local audio is
     * converted and uploaded only when either OSS URL is empty; when both are set, the method goes
     * straight to uploadToShareServer.
     */
    public void shareVoice(final TTSData ttsData, final String shareFrom, final Context context) {

        this.cancelled = false;
        this.shareFrom = shareFrom;
        this.context = context;

        // For example, ID 42 gives the temporary directory followed by "tmp_42.mp3"; the file is
        // deleted after the mp3 upload succeeds.
        final String tmpMp3Path = StoragePaths.getTmpDir() + "tmp_" + ttsData.ID + ".mp3";


        if(StringUtil.isEmpty(ttsData.ossMp3Url) || StringUtil.isEmpty(ttsData.ossLrcUrl))
        {
            // The raw file name must be present even when a mixed file exists, or the share stops
            // with a toast.
            if(StringUtil.isEmpty(ttsData.rawPcmFileName))
            {
                ToastUtil.show(context, "音频已丢失,请重新合成!");
                return;
            }
            // The mixed file is preferred, and the raw file is the fallback when no mix was made.
            String pcmFilePath = ttsData.mixPcmFileName;

            if(StringUtil.isEmpty(pcmFilePath))
            {
                pcmFilePath = ttsData.rawPcmFileName;
            }

            // The conversion is chosen by file suffix. "mykj" is encoded to mp3, "mp3" is copied
            // as is, and anything else goes through FfmpegCMD.pcmToMp3. A failed copy stops the
            // share before any upload.
            if(pcmFilePath.endsWith("mykj"))
            {
                FileDecryptor.convert(pcmFilePath,tmpMp3Path);
            } else if(pcmFilePath.endsWith("mp3")) {
                try {
                    FileUtil.copyFileContent(new File(pcmFilePath),new File(tmpMp3Path));
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtil.show(context, "音频已丢失,请重新合成!");
                    return;
                }
            } else {
                FfmpegCMD.pcmToMp3(pcmFilePath,tmpMp3Path,null);
            }

            uploadMp3(ttsData, "audio",tmpMp3Path,true, new ResultCallback() {
                @Override
                public void onSuccess() {
                    FileUtil.deleteIfExists(tmpMp3Path);

                    if (ExportShareManager.this.cancelled)
                        return;
                    // The lyric file is uploaded only if its OSS URL is still empty; either way
                    // the chain ends at uploadToShareServer.
                    if(!StringUtil.isEmpty(ttsData.ossLrcUrl))
                    {

                        uploadToShareServer(context, ttsData);

                    }else
                    {
                        uploadLrc(ttsData, true, context, new SuccessCallback() {
                            @Override
                            public void onSuccess() {
                                uploadToShareServer(context, ttsData);
                            }
                        });
                    }

                }

                // An upload error ends the chain, and the temporary mp3 is left in place.
                @Override
                public void onError(String error) {
                }
            }, context);
        }else
        {
            uploadToShareServer(context, ttsData);
        }



    }

    /**
     * The confirm button sends a logged-out user to the login page, using the current context when
     * it is an Activity and the top activity otherwise. In every case the dialog is then closed.
     */
    @Override
    public void onRightClick() {
        if (!UserInfo.getInstance().isLoggedIn()) {
            if (context instanceof Activity) {
                AppUtils.openLoginPage((Activity) context);
            } else {
                AppUtils.openLoginPage(AppManager.getInstance().getTopActivity());
            }
            commonDialog.dismiss();
        }


        if (commonDialog != null && commonDialog.isDialogShowing()) {
            commonDialog.dismiss();
        }
    }


    /**
     * Picks one of three paths. An existing share URL opens the dialog at once. Two existing OSS
     * URLs go through shareToCloud and then the dialog. Otherwise the voice is exported, the mixed
     * mp3 is uploaded under "sharenew", the lyrics are uploaded if a local lyric file exists, and
     * then shareToCloud and the dialog follow.
     */
    public void shareVoiceData(final TTSData ttsData, final Activity mActivity) {
        this.cancelled = false;
        this.context = mActivity;

        if (ttsData.shareUrl != null && ttsData.shareUrl.length() > 0) {
            showShareDialog(ttsData);
            return;
        }

        if (ttsData.ossMp3Url != null && ttsData.ossMp3Url.length() > 0 && ttsData.ossLrcUrl != null && ttsData.ossLrcUrl.length() > 0) {
            shareToCloud(ttsData, new SuccessCallback() {
                @Override
                public void onSuccess() {
                    showShareDialog(ttsData);
                }
            });
            return;
        }

         exportVoiceAsync(context, ttsData, new ResultCallback() {
            @Override
            public void onSuccess() {
                if (ExportShareManager.this.cancelled)
                    return;
                // The upload reads getTmpMp3Path(), which is the same path deleted after the
                // upload succeeds.
                uploadMixedMp3(ttsData, "sharenew", getTmpMp3Path(), new ResultCallback() {
                    @Override
                    public void onSuccess() {

                        FileUtil.deleteIfExists(getTmpMp3Path());

                        if (ExportShareManager.this.cancelled)
                            return;
                        // Without a local lyric file, the lyric upload is skipped and the work
                        // goes straight to shareToCloud.
                        if(!FileUtil.isExistingFile(ttsData.lrcFileName))
                        {
                            if (ExportShareManager.this.cancelled)
                                return;

                            shareToCloud(ttsData, new SuccessCallback() {
                                @Override
                                public void onSuccess() {


                                    showShareDialog(ttsData);


                                }
                            });
                        } else
                        {
                            uploadLrc(ttsData, true, mActivity, new SuccessCallback() {
                                @Override
                                public void onSuccess() {
                                    if (ExportShareManager.this.cancelled)
                                        return;
                                    shareToCloud(ttsData, new SuccessCallback() {
                                        @Override
                                        public void onSuccess() {


                                            showShareDialog(ttsData);


                                        }
                                    });
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(String error) {
                    }
                }, mActivity);

            }

            @Override
            public void onError(String error) {
            }
        });
    }
        /**
         * Uploads a real-recording record, then inserts or updates it with its new share URL
         * before callback runs. Parse failures and setup exceptions are logged and shown as a
         * toast, and upload failures open the error dialog.
         */
        public void uploadRealInfo(final Context context, final RealInfo realinfo, final SuccessCallback callback) {
        try {
            final int textLength = Integer.parseInt(realinfo.textlength);
            final int duration = Integer.parseInt(realinfo.duration);
            final AlertDialog uploadDialog = DialogHelper.showProgressDialog(context, context.getString(R.string.UploadDataToCloud));
            // what 0: upload succeeded, what 1: upload failed with the message in obj
            final Handler handler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what){
                        case 0:
                            if(uploadDialog != null && uploadDialog.isShowing())
                                uploadDialog.dismiss();
                            callback.onSuccess();
                            break;
                        case 1:
                            uploadDialog.dismiss();

                            commonDialog = new CommonDialog(ExportShareManager.this);
                            commonDialog.showMessage((String)msg.obj, ExportShareManager.this.context.getString(R.string.cancel),  ExportShareManager.this.context.getString(R.string.OK));
                            break;
                    }
                }
            };
            if(cloudUploader == null)
                cloudUploader = new CloudUploader(context);
            // The truncated text serves as both the title and the description of the upload.
            realinfo.title = AppUtils.truncateName(realinfo.text);

            // The same resulturl is passed as both the mp3 and the lrc argument. textlength and
            // duration are strings; a non-numeric value throws NumberFormatException before the
            // progress dialog is shown, and the catch below reports it to the user.
            cloudUploader.upload(realinfo.resulturl, realinfo.resulturl, realinfo.title
                    ,  realinfo.title, textLength,  realinfo.anchorname, "1111", "default", duration, new CloudUploader.UploadCallback() {
                @Override
                public void onSuccess(String shareUrl) {
                    realinfo.shareUrl = shareUrl;

                    // A stored copy whose ID is 0 is treated as not yet saved, so it is inserted;
                    // otherwise the existing row is updated.
                    RealInfo tmprealinfo = RealInfoDao.getInstance(context).getById(realinfo.id);
                    if(tmprealinfo.ID == 0)
                    {
                        RealInfoDao.getInstance(context).insert(realinfo);
                    }else
                        RealInfoDao.getInstance(context).update(realinfo);
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onFailed(String errorMsg) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = errorMsg;
                    handler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Dialog show exception: " + e.getMessage());
            ToastUtil.show(context, "上传失败");
        }
    }

    /**
     * Sends uploadId as text (17 becomes "17"). On success it always posts "updatacloud", plus one
     * more event chosen by shareFrom. On failure, only the expired-work message changes stored
     * data.
     */
    public void uploadToShareServer(final Context context, final TTSData data) {
        ShareManager shareManager = new ShareManager(context);
        shareManager.shareWork(data.uploadId + "", data.ossMp3Url, data.iconurl, data.ossLrcUrl, new LoginListener() {

            @Override
            public void onSuccess(String response) {

                RxBus.get().post("refresh", new RefreshEvent("updatacloud"));
                // Only the "cloud" case attaches the shared data to its event; the other two post
                // bare events.
                if(shareFrom.equals("cloud")) {

                    RefreshEvent refresh = new RefreshEvent("share_cloud");
                    refresh.setTtsData(data);
                    RxBus.get().post("refresh", refresh);
                }else if(shareFrom.equals("cloud2")) {

                        RxBus.get().post("refresh", new RefreshEvent("sharecloud2"));
                } else if(shareFrom.equals("cloud3")) {
                        RxBus.get().post("refresh", new RefreshEvent("sharecloud3"));
                }
            }
            @Override
            public void onFailed(String error) {
                // Any other failure message leaves data unchanged and posts no event.
                if(error.equals("作品已经过期")) {
                    // mark the work as expired
                    data.status = 2;
                    TtsDataDao.getInstance(context).save(data);
                    RxBus.get().post("refresh", new RefreshEvent("updatacloud"));
                }
            }
        });
    }
}
