/*
 * Turns text into speech through a remote service, one frame of audio at a time, and saves each
 * frame as an mp3 file. initSpeechParams decides the frame layout: text of up to 300 characters is
 * one frame, and longer text is split into chunks by the server. A start message on mHandler then
 * calls startSynthesizer. startSynthesizer either reuses an existing frame file or sends a
 * request; the request's callback downloads the mp3 and calls onSynthesisCompleted, which reports
 * progress and moves on to the next frame. The shared state is mFrame, mTotalFrames, list, mTaskId
 * and the isWorking, isCanceled, isOver and isReset flags, and the network callbacks check it to
 * drop results that are no longer current.
 */
package com.my.banana.bl.tts;

import com.my.banana.common.util.AudioFileChecker;
import com.my.banana.common.util.ErrorReporter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.my.banana.R;
import com.my.banana.base.Toaster;
import com.my.banana.Analytics;
import com.my.banana.bl.bizinterface.RequestHelper;
import com.my.banana.bl.bizinterface.model.SynInfos;
import com.my.banana.bl.exportshare.BaseShareExportVoiceDataManage;
import com.my.banana.bl.exportshare.ExportVoiceManager;
import com.my.banana.common.util.AppPreferences;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.login.callback.LoginListener;
import com.my.utils.strings.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Web-based synthesizer. It splits long text into frames on the server, requests audio one frame
 * at a time and downloads each frame's mp3. Every three frames it can pause until continueSync is
 * called.
 */
public class WebSynthesizer extends BaseSynthesizer implements Toaster {

    int num = 0;
    /**
     * Text chunks from the server, indexed by frame number. Multi-frame requests send
     * list.get(mFrame), so the list must hold at least mTotalFrames entries.
     */
    List<String> list = new ArrayList<>();
    /**
     * Parameters saved when the last frame of a split task is requested, then handed to end() when
     * the run finishes. Only requestSysc assigns this field, so a single-frame run passes null or
     * whatever an earlier multi-frame run left here.
     */
    HashMap<String, Object> lastParam;

    private static final int MSG_GET_TOKEN = 1;
    private String voiceId;
    private String speechRate;
    /**
     * Stream opened on the current frame's file when that file is missing or small. Once the file
     * disappears, it is closed and dropped so that a new one is opened.
     */
    private FileOutputStream mOs;
    public WebSynthesizer(Context context) {
        super(context);
    }

    @Override
    public void pauseSpeaking() {
    }

    @Override
    public void resumeSpeaking() {
    }

    @Override
    public void cancel() {
        // Setting isCanceled makes any network callback still pending return without downloading
        // anything or moving to the next frame.
        super.cancel();
        isCanceled = true;
        stopSpeaking();
        isWorking = false;
        if(mSynthesizerManageListener!=null)
            mSynthesizerManageListener.onSynthesizePause();
    }

    @Override
    public void stopSpeaking() {
    }

    @Override
    public void continueSync() {
        // isReset is always set. If the run is not paused yet, resetContinueData sees the flag at
        // the next checkpoint and clears isOver right away, so that checkpoint does not pause.
        // resetContinueData never clears isReset itself.
        isReset=true;
        if(isOver){
            continueNum=0;
            continueSize = 3;
            isOver = false;
            // Resuming only makes sense if frames remain. In that case isReset is cleared, so the
            // next checkpoint pauses again.
            if(mFrame < mTotalFrames){
                isReset=false;
                continueSynthesizer();
            }
        }
    }

    @Override
    public void initSpeechParams() {

        voiceId = AppPreferences.getInstance().getVoicePersonId();
        speechRate = AppPreferences.getInstance().getVoiceSpeed();

        // The text is normalised before any length check, so the 300-character limit applies to
        // what is actually sent.
        mText = getSynText(mText,true);

        if (isOnlySync) {
            isWorking = true;
            mTotalFrames = 1;
        } else {
            // A task id without its chunk list can't be reused, so clearing it forces long text to
            // be split again.
            if(list == null || list.size() < 1)
                mTaskId = "";

            if(!StringUtil.isEmpty(mTaskId)){
                // Short text needs no server split. It becomes one frame, and isWorking is set
                // here with no start message sent.
                if(mText.length() <= 300){
                    isWorking = true;
                    mTotalFrames = 1;
                }else{
                    // Reuses the chunks from the earlier split, so the frame count comes from the
                    // list rather than from the server.
                    mTotalFrames = list.size();
                    mHandler.sendEmptyMessage(MSG_GET_TOKEN);
                }
            }else {
                if(mText.length() <= 300){
                    isWorking = true;
                    mTotalFrames = 1;
                }else{
                    requestSplitText();
                }
            }
        }
    }

    @Override
    public void startSynthesizer() {
        if (!isWorking) {
            return;
        }

        // If the file for this frame has been deleted, any stream left from before points at a
        // removed file, so it is closed and nulled.
        File file = new File(getFileName(mFrame));
        if(!file.exists()){
            if(mOs != null){
                try {
                    mOs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            mOs = null;
        }
        // A missing file, or one under 1000 bytes, counts as not yet synthesized. Opening the
        // stream creates or truncates the file, leaving it at 0 bytes until the download replaces
        // it.
        if(!FileUtil.isExistingFile(getFileName(mFrame)) || FileUtil.isExistingFile(getFileName(mFrame)) && FileUtil.getFileSizeByPath(mContext, getFileName(mFrame)) < 1000){
            if(mOs == null){
                try {
                    mOs = new FileOutputStream(getFileName(mFrame));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        isComplete = false;
        // A file over 1000 bytes is treated as already downloaded, and the frame completes without
        // a request. At exactly 1000 bytes neither branch above opens a stream, and the frame is
        // requested again.
        if (FileUtil.isExistingFile(getFileName(mFrame)) && FileUtil.getFileSizeByPath(mContext, getFileName(mFrame)) > 1000) {
            onSynthesisCompleted();
        } else {
            // A single frame sends the whole text, while split text sends only this frame's chunk.
            if(mTotalFrames == 1){
                requestSingleFrame(mText,voiceId,speechRate,mFrame);
            }else{
                requestSysc(list.get(mFrame),voiceId,speechRate,mFrame);
            }
        }

    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_GET_TOKEN) {
                // The check stops a duplicate message from starting a second request chain while
                // one is running.
                if (!isWorking) {
                    isWorking = true;
                    startSynthesizer();
                }
            }
        }
    };


    private void requestSplitText() {
        final HashMap<String, Object> map = new HashMap<>();
        map.put("text", mText);
        // Asks the server to split the text. The reply supplies the chunks, the task id and the
        // frame count, then posts the start message.
        RequestHelper.requestTestWithRetry(mContext, "1012", new Gson().toJson(map), 0, new LoginListener() {

            @Override
            public void onSuccess(String result) {
                SynInfos infos = new Gson().fromJson(result, SynInfos.class);
                list = infos.serverUri;
                mTaskId = infos.taskId;
                // The frame count comes from the server here, while the reuse path in
                // initSpeechParams uses list.size().
                mTotalFrames = infos.totalFrames;

                mHandler.sendEmptyMessage(MSG_GET_TOKEN);
            }

            @Override
            public void onFailed(String code, String info) {
                // The server codes 100046 to 100051 are all reported as 100046. Codes 100054 and
                // 100055 end the run with 100055 and also report it as a failure. Any other code
                // ends the run with 500.
                if (code.equals("100046") || code.equals("100047") || code.equals("100048") || code.equals("100049") || code.equals("100050") || code.equals("100051")) {
                    mSynthesizerManageListener.onSynthesizeFailed("100046");
                } else if("100054".equals(code) || "100055".equals(code)) {
                    mSynthesizerManageListener.onSynthesizeEnd(100055, info);
                    mSynthesizerManageListener.onSynthesizeFailed("100055");
                } else {
                    mSynthesizerManageListener.onSynthesizeEnd(500, info);
                }
            }
        });
    }

    /**
     * Sends the given text as "textnum" to endpoint 1155. The type is 2 for an SVIP voice person
     * and 1 otherwise, and the result is shown as a toast that includes the text.
     */
    public void requestTextControl(final String text) {
        final HashMap<String, Object> controlMap = new HashMap<>();

        if(AppPreferences.getInstance().isSVipVoicePerson()){
            controlMap.put("type", "2");
        }else{
            controlMap.put("type", "1");
        }


        controlMap.put("textnum", text);
        RequestHelper.requestTts(mContext, "1155", new Gson().toJson(controlMap), new LoginListener() {


            @Override
            public void onSuccess(String result) {
                toast("增加虚拟消耗成功["+text+"]");
            }

            @Override
            public void onFailed(String errorMessage) {
                toast("增加虚拟消耗失败["+text+"]" + errorMessage);
            }


        });
    }

    /**
     * Requests audio for the whole text through endpoint 1001. chosenVoice, speed and frame record
     * the state at request time so that the callback can tell whether the result is stale. The
     * anchor itself is read from the voiceId field.
     */
    private void requestSingleFrame(final String text, final String chosenVoice, final String speed, final int frame){
        final HashMap<String, Object> map = new HashMap<>();
        map.put("isNewText", "1");
        map.put("anchor", voiceId);
        map.put("anchorVolume", "50");
        map.put("speed", speed);
        // Without emotion, degree and style are still sent, with the value "0".
        if (AppPreferences.getInstance().isVoiceEmotion()) {
            map.put("isEmotion", "1");
            map.put("degree", AppPreferences.getInstance().getVoiceDegree());
            map.put("style", AppPreferences.getInstance().getVoiceEmotion());
        } else {
            map.put("isEmotion", "0");
            map.put("degree", "0");
            map.put("style", "0");
        }
        map.put("text", text);

        HashMap<String, Object> advance = new HashMap<>();
        advance.put("afterTextTime", "0");
        advance.put("beforeTextTime", "2");
        advance.put("loopTime", "1");
        advance.put("musicEndTime", "-1");
        advance.put("musicStartTime", "0");
        advance.put("musicVolumeRatio", "1");
        advance.put("textInterval", "3");
        advance.put("textVolumeRatio", "1");

        map.put("advance", advance);

        RequestHelper.requestTestWithRetry(mContext, "1001", new Gson().toJson(map), 0, new LoginListener() {

            @Override
            public void onFailed(String code, String info) {
                if (code.equals("100046") || code.equals("100047") || code.equals("100048") || code.equals("100049") || code.equals("100050") || code.equals("100051")) {
                    mSynthesizerManageListener.onSynthesizeFailed("100046");
                } else if("100054".equals(code) || "100055".equals(code)) {
                    mSynthesizerManageListener.onSynthesizeEnd(100055, info);
                    mSynthesizerManageListener.onSynthesizeFailed("100055");
                } else {
                    mSynthesizerManageListener.onSynthesizeEnd(500, info);
                }
            }

            @Override
            public void onSuccess(String result) {
                // Each guard below returns without completing the frame, so a cancelled or changed
                // run never advances.
                if (isCanceled) {
                    return;
                }
                // Drop results of requests made for another frame, speed or voice
                if(frame != mFrame || speed != speechRate || !chosenVoice.equals(voiceId)){
                    return;
                }

                // If the text was edited so that it no longer contains the requested text, the
                // result is dropped.
                if(!mText.contains(text)){
                    return;
                }

                // The frame file may have appeared in the meantime, in which case there is no need
                // to download it again.
                if (FileUtil.isExistingFile(getFileName(mFrame)) && FileUtil.getFileSizeByPath(mContext, getFileName(mFrame)) > 1000) {
                    onSynthesisCompleted();
                } else {
                    SynInfos synInfos = new Gson().fromJson(result, SynInfos.class);
                    ExportVoiceManager factory = ExportVoiceManager.getInstance();
                    // The lyric file is fetched only when the subtitle preference is "1" and the
                    // server returned a lyric URL. Its outcome is only reported and does not hold
                    // up the mp3 download.
                    if (AppPreferences.getInstance().getIsSrt().equals("1") && !StringUtil.isEmpty(synInfos.ossLrcUrl)) {
                        factory.exportVoice(synInfos.ossLrcUrl, StoragePaths.getVoiceDataDir(), mTtsData.filetime + "lrc.lrc", new BaseShareExportVoiceDataManage.ResultCallback() {
                            @Override
                            public void onSuccess() {
                                ErrorReporter.report("synInfos.ossLrcUrl onSuccess");
                            }

                            @Override
                            public void onError(String info) {
                                ErrorReporter.report("synInfos.ossLrcUrl onError info = " + info);
                            }
                        });
                    }
                    // The mp3 goes into the temp directory as "." followed by the frame number and
                    // ".mp3". For example, frame 0 becomes ".0.mp3".
                    factory.exportVoice(synInfos.rawMp3Url, getTmpPath(), "." + mFrame + ".mp3", new BaseShareExportVoiceDataManage.ResultCallback() {
                        @Override
                        public void onSuccess() {
                            // If the download finishes after the run has moved to another frame,
                            // it must not complete that other frame.
                            if(frame != mFrame){
                                return;
                            }
                            onSynthesisCompleted();
                        }

                        @Override
                        public void onError(String info) {
                            mSynthesizerManageListener.onSynthesizeEnd(500, "下载失败");
                        }
                    });
                }
            }
        });
    }

    /**
     * Requests one chunk of a split task through endpoint 1014, sending the frame index, the
     * total, the task id and isSrt "1". Unlike requestSingleFrame it sets textInterval to 0, and
     * it never fetches a lyric file.
     */
    private void requestSysc(final String text, final String chosenVoice, final String speed, final int frame) {
        final HashMap<String, Object> map = new HashMap<>();
        map.put("isNewText", "1");
        map.put("anchor", voiceId);
        map.put("anchorVolume", "50");
        map.put("speed", speed);
        if (AppPreferences.getInstance().isVoiceEmotion()) {
            map.put("isEmotion", "1");
            map.put("degree", AppPreferences.getInstance().getVoiceDegree());
            map.put("style", AppPreferences.getInstance().getVoiceEmotion());
        } else {
            map.put("isEmotion", "0");
            map.put("degree", "0");
            map.put("style", "0");
        }
        map.put("currentFrame", "" + mFrame);
        map.put("totalFrame", "" + mTotalFrames);
        map.put("taskId", mTaskId);
        // The text sent is read from list at mFrame, while the callback's contains check uses the
        // text parameter.
        map.put("text", list.get(mFrame));
        map.put("isSrt", "1");
        HashMap<String, Object> advance = new HashMap<>();
        advance.put("afterTextTime", "0");
        advance.put("beforeTextTime", "2");
        advance.put("loopTime", "1");
        advance.put("musicEndTime", "-1");
        advance.put("musicStartTime", "0");
        advance.put("musicVolumeRatio", "1");
        advance.put("textInterval", "0");
        advance.put("textVolumeRatio", "1");

        map.put("advance", advance);

        // For the last frame, the task parameters are kept without text or anchor for end(). They
        // share the same advance map object.
        if (mFrame + 1 == mTotalFrames) {
            lastParam = new HashMap<>();
            lastParam.put("currentFrame", "" + mFrame);
            lastParam.put("totalFrame", "" + mTotalFrames);
            lastParam.put("taskId", mTaskId);
            lastParam.put("advance", advance);
            lastParam.put("isSrt", "1");
        }

        RequestHelper.requestTestWithRetry(mContext, "1014", new Gson().toJson(map), 0, new LoginListener() {

            @Override
            public void onFailed(String code, String info) {
                if (code.equals("100046") || code.equals("100047") || code.equals("100048") || code.equals("100049") || code.equals("100050") || code.equals("100051")) {
                    mSynthesizerManageListener.onSynthesizeFailed("100046");
                } else if("100054".equals(code) || "100055".equals(code)) {
                    mSynthesizerManageListener.onSynthesizeEnd(100055, info);
                    mSynthesizerManageListener.onSynthesizeFailed("100055");
                } else {
                    mSynthesizerManageListener.onSynthesizeEnd(500, info);
                }
            }

            @Override
            public void onSuccess(String result) {
                if (isCanceled) {
                    return;
                }
                if(frame != mFrame || speed != speechRate || !chosenVoice.equals(voiceId)){
                    return;
                }

                if(!mText.contains(text)){
                    return;
                }

                if (FileUtil.isExistingFile(getFileName(mFrame)) && FileUtil.getFileSizeByPath(mContext, getFileName(mFrame)) > 1000) {
                    onSynthesisCompleted();
                } else {
                    SynInfos synInfos = new Gson().fromJson(result, SynInfos.class);
                    ExportVoiceManager.getInstance().exportVoice(synInfos.rawMp3Url, getTmpPath(), "." + mFrame + ".mp3", new BaseShareExportVoiceDataManage.ResultCallback() {
                        @Override
                        public void onSuccess() {
                            if(frame != mFrame){
                                return;
                            }
                            onSynthesisCompleted();
                        }

                        @Override
                        public void onError(String info) {
                            mSynthesizerManageListener.onSynthesizeEnd(500, "下载失败");
                        }
                    });
                }
            }
        });
    }


    public void onSynthesisCompleted() {
        // When progress is already 100 and the output file fails validation, this is taken to mean
        // the voice can't read the text's language. "ZH" and "EN" voices report a message, and any
        // other language just stops.
        if (mTotalBufferProgress == 100 && !AudioFileChecker.isValid(getSynthesizerFilePath())) {
            String anchorLg = mAnchor.getDetail().getAnchor().getLg();
            if (anchorLg.equals("ZH")) {
                mSynthesizerManageListener.onSynthesizeEnd(10000, mContext.getString(R.string.OnlyPlayChinese));
                Analytics.onEvent(mContext, "Synthesize_ErrorCode", "sbc===当前发音人只能播放中文");
            } else if (anchorLg.equals("EN")) {
                mSynthesizerManageListener.onSynthesizeEnd(10000, mContext.getString(R.string.OnlyPlayEnglish));
                Analytics.onEvent(mContext, "Synthesize_ErrorCode", "sbc===当前发音人只能播放英文");
            }
            isWorking = false;
            return;
        }

        // Progress uses integer division on the frames done so far. For frame 1 of 3, that is 2 ×
        // 100 / 3 = 66, and for the last frame of 5 it is 5 × 100 / 5 = 100.
        mTotalBufferProgress = ((mFrame + 1) * 100) / mTotalFrames;
        mSynthesizerManageListener.onSynthesizeBufferProgress(mTotalBufferProgress);
        // Finishing the first frame signals that playback can begin, and each later frame is
        // announced together with its file path.
        if (mFrame == 0) {
            mSynthesizerManageListener.onSynthesizePlaying();
        } else {
            mSynthesizerManageListener.onSynthesizeFlameEnd(mFrame, getFileName(mFrame));
        }

        HashMap<String, Object> hashMap = null;
        isComplete = true;
        // mFrame moves on here, and the run ends once it reaches mTotalFrames. After the last
        // frame, progress is forced to 100 and the saved last-frame parameters go to end().
        if (++mFrame >= mTotalFrames) {
            isWorking = false;
            mTotalBufferProgress = 100;
            hashMap = lastParam;

            end(hashMap, mTotalFrames);
        } else {
            // The pause check runs before the next frame is requested.
            resetContinueData();
            continueSynthesizer();
        }
    }

    private void resetContinueData(){
        // mFrame was already advanced, so mFrame-1 is the frame just finished. Finishing frame 3,
        // 6, 9 and so on sets isOver and pauses. Frame 0 never does. If continueSync had set
        // isReset, the counters reset and the run goes on.
        if(mFrame-1 > 0 && (mFrame-1) % 3 == 0){
            isOver = true;
            if(isReset){
                continueNum = 0;
                continueSize = 3;
                isOver = false;
            }
        }
    }

}
