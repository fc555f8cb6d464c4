/*
 * Exports the lyric file of a TTSData item in one of three ways: by sharing its uploaded link, by
 * sharing the local file, or by showing a dialog that names where the file is stored. Callers get
 * the shared instance with getInstance(context), call setData, then call export(type), which
 * records the type and dispatches to the matching handler. Each handler goes through
 * saveAndNotify, which makes sure the file exists at the works path and only then runs the next
 * step. If saving fails, a tip dialog is shown and the step never runs.
 */
package com.my.banana.bl.exportshare;

import com.my.banana.common.util.LrcFileHelper;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.my.banana.R;
import com.my.banana.bl.db.TTSData;
import com.my.banana.dialog.DialogHelper;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;


import java.io.File;

public class LyricExportManager extends BaseShareExportVoiceDataManage{

    private static LyricExportManager instance ;


    /**
     * Set by export just before dispatch and read only by dispatchExport.
     */
    private ExportType exportType;

    public LyricExportManager(Context context) {
        this.context = context;
    }


    private void exportLink(){

        //已经导出过
        String oosUrl = ttsData.ossLrcUrl;
        // A non-empty stored URL means the file was uploaded before, so it is shared without
        // saving or uploading again.
        if (oosUrl!=null && oosUrl.length()!=0){
            new ShareAction((Activity) context)
                    .withText(ttsData.ossLrcUrl)
                    .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QZONE)
                    .open();
            return;
        }

        saveAndNotify(new SuccessCallback() {
            @Override
            public void onSuccess() {
                // The upload starts only after the local file is confirmed; the share then reads
                // ttsData.ossLrcUrl as it stands when this callback fires.
                uploadLrc(ttsData,true, context, new SuccessCallback() {
                    @Override
                    public void onSuccess() {
                        new ShareAction((Activity) context)
                                .withText(ttsData.ossLrcUrl)
                                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QZONE)
                                .open();
                    }
                });
            }
        });
    }

    private void saveAndNotify(SuccessCallback callback){
        // An existing file is reused as it is and not rewritten.
        boolean exists = LrcFileHelper.exists(ttsData.getLrcworksPath());
        if (exists){
            callback.onSuccess();
            return;
        }

        if (LrcFileHelper.saveFile(ttsData.lrcFileName,ttsData.getLrcworksPath())){
            callback.onSuccess();
        }else {
            //无法存储，请联系客服解决
            DialogHelper.showTipDialog(context,null,"无法存储，请联系客服解决。");
        }
    }

    private void exportFile(){


        saveAndNotify(new SuccessCallback() {
            @Override
            public void onSuccess() {
                File file = new File(ttsData.getLrcworksPath());
                Intent share = new Intent(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                share.setType("text/plain");
                Intent chooser = Intent.createChooser(share, context.getString(R.string.ExportLrcFile));
                // Starting an activity from a context that may not be an Activity requires a new
                // task.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(chooser);
            }
        });

    }

    private void dispatchExport(){
        // A null type makes this switch throw NullPointerException; any other unlisted type does
        // nothing.
        switch (exportType){
            case ExportCardType:
                exportCardType();
                break;
            case ExportLinkType:
                exportLink();
                break;
            case ExportFileType:
                exportFile();
                break;
            default:
                break;
        }
    }
    private void exportCardType() {
        saveAndNotify(new SuccessCallback() {
            @Override
            public void onSuccess() {
                // Example: if getLrcName() returns "a.lrc", the dialog text reads
                // 存储卡/banana/works/a.lrc.
                DialogHelper.showNoticeDialog(context, null, "文件位置", String.format("存储卡/%s/works/%s", "banana", ttsData.getLrcName()));
            }
        });

    }

    /**
     * The shared instance takes the caller's context on each call, since the link type needs an
     * Activity and the dialogs need a window.
     */
    public synchronized static LyricExportManager getInstance(Context context) {
        if (instance==null)
            instance = new LyricExportManager(context);
        instance.context = context;
        return instance;
    }

    /**
     * setData must be called first, since every handler reads ttsData.
     */
    public void export(ExportType type){
        this.exportType = type;

        dispatchExport();
    }

    public void setData(TTSData lyricData) {

        this.ttsData = lyricData;
    }
}
