/*
 * Turns a local audio file into text with the NUI file-transcription SDK and reports the outcome
 * through an ErrorListener, whose codes carry both failures and the finished text. Construction
 * either reuses a stored token and app key or fetches fresh ones over the network, and only after
 * that does initEngine set up the engine and a background handler thread. prepareFile then picks
 * the file, converting non-MP3 input to a temporary MP3 first, and transcribe starts the job on
 * that thread. The SDK later calls onFileTransEventCallback, which joins the recognized sentences
 * and hands them to the listener.
 */
package com.my.banana.asr;

import com.my.banana.common.util.PrefsHelper;
import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.idst.nui.AsrResult;
import com.alibaba.idst.nui.CommonUtils;
import com.alibaba.idst.nui.Constants;
import com.alibaba.idst.nui.INativeFileTransCallback;
import com.alibaba.idst.nui.NativeNui;
import com.google.gson.Gson;
import com.mobile.auth.gatewayauth.utils.ReflectionUtils;
import com.my.banana.bl.bizinterface.RequestHelper;
import com.my.banana.bl.bizinterface.model.Data;
import com.my.banana.ffmpeg.FfmpegCMD;
import com.my.banana.login.callback.ErrorListener;
import com.my.banana.login.callback.LoginListener;
import com.my.banana.common.util.DeviceIdHelper;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.StoragePaths;
import com.my.utils.strings.StringUtil;


public class AliFileTranscriber implements INativeFileTransCallback{
    NativeNui nativeNui = new NativeNui();
    ErrorListener callback;
    Activity activity;
    String token;
    long expireTime;
    long startTime;
    Gson gson;
    String appKey;
    String resultText;
    String filePath;
    private HandlerThread handlerThread;
    private Handler handler;

    public AliFileTranscriber(Activity context, ErrorListener listener){
        callback = listener;
        activity = context;
        gson = new Gson();
        startTime = System.currentTimeMillis()/1000;
        // The stored expiry is compared with startTime in seconds; it is 0 when nothing has been
        // saved yet, so a first run always fetches a token.
        expireTime = (Long) PrefsHelper.get(context,"ali_expiretime",0L);
        // token即将过期时重新获取
        if(expireTime-startTime<500){
            // Example: an expiry 300 seconds ahead gives 300 < 500, so a new token is requested; a
            // missing expiry gives a negative difference and takes the same path.
            fetchToken();
        }else{
            token = (String) PrefsHelper.get(context,"ali_token","");
            appKey = (String) PrefsHelper.get(context,"ali_appKey","");
            // With cached credentials the engine is set up at once, synchronously inside the
            // constructor.
            initEngine();
        }
    }

    /**
     * Reads the current appKey and token, so it must run only after those fields are set; any
     * exception while building yields an empty string.
     */
    private String buildConfig(String modelPath,String debugPath){
        String config_json = "";
        try {
            JSONObject config = new JSONObject();
            config.put("app_key", appKey);
            config.put("token", token);
            config.put("url", "https://nls-gateway.cn-shanghai.aliyuncs.com/stream/v1/FlashRecognizer");
            config.put("device_id", DeviceIdHelper.getAndroidId());
            config.put("workspace", modelPath);
            config.put("debug_path", debugPath);

            config_json = config.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return config_json;
    }

    /**
     * The request is asynchronous: until onSuccess runs, the engine and handler do not exist, so a
     * transcribe call made earlier reports an error instead of starting.
     */
    private void fetchToken(){
        RequestHelper.requestTts(activity, "1177", "", new LoginListener() {
            @Override
            public void onSuccess(String response) {
                com.my.banana.bl.bizinterface.model.Data responseStr = gson.fromJson(response,com.my.banana.bl.bizinterface.model.Data.class);
                token =  responseStr.Token;
                expireTime =  responseStr.ExpireTime;
                appKey =  responseStr.Appkey;
                // Persisting all three values lets a later instance skip the request while the
                // token has at least 500 seconds left.
                PrefsHelper.put(activity, "ali_token",token);
                PrefsHelper.put(activity,"ali_expiretime",expireTime);
                PrefsHelper.put(activity, "ali_appKey",appKey);
                initEngine();
            }

            @Override
            public void onFailed(String response) {
                // On failure initEngine never runs, so handler stays null.
                callback.onError(4, "提取失败，请重试!");
            }
        });
    }

    /**
     * Takes the format from the last three characters of filePath, e.g. "/tmp/extract.mp3" gives
     * "mp3"; a null or shorter path throws inside the try, so an empty string is returned.
     */
    private String buildTaskParams(){
        String task_prams = "";
        try{
            JSONObject param = new JSONObject();
            param.put("file_path",filePath);
            JSONObject nls_config = new JSONObject();

            nls_config.put("format",filePath.substring(filePath.length()-3,filePath.length()));
            param.put("nls_config",nls_config);

            task_prams = param.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return task_prams;
    }

    /**
     * Produces a wrapper holding an empty nls_config object, which initEngine passes to setParams
     * after initialization.
     */
    private String buildNlsConfig(){
        String task_prams = "";
        try{
            JSONObject nls_config = new JSONObject();

            JSONObject param = new JSONObject();
            param.put("nls_config",nls_config);

            task_prams = param.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return task_prams;
    }

    private void initEngine(){
        // SDK初始化
        // 拷贝assets中的资源，失败则不初始化
        if (false == CommonUtils.copyAssetsData(activity)) {
            // Returning here leaves handler null, which transcribe detects and reports as failure
            // code 4.
            return;
        }

        String modelPath = CommonUtils.getModelPath(ReflectionUtils.getActivity());
        // The millisecond timestamp gives each initialization its own debug directory.
        String debugPath = ReflectionUtils.getActivity().getExternalCacheDir().getAbsolutePath() + "/debug_" + System.currentTimeMillis();
        FileUtil.createDirectory(debugPath);

        nativeNui.initialize(this, buildConfig(modelPath,debugPath),
                Constants.LogLevel.LOG_LEVEL_VERBOSE);

        // 设置nls相关参数
        nativeNui.setParams(buildNlsConfig());

        // 创建子线程用来运行耗时操作
        handlerThread = new HandlerThread("process_thread");
        handlerThread.start();
        // Handler is assigned last, so a non-null handler means initialization got past the asset
        // copy.
        handler = new Handler(handlerThread.getLooper());
    }

    @Override
    public void onFileTransEventCallback(Constants.NuiEvent nuiEvent,
                                         int resultCode, int arg2, AsrResult asrResult, String taskId) {
        // Only the result and error events are handled; every other event is ignored.
        if (nuiEvent == Constants.NuiEvent.EVENT_FILE_TRANS_RESULT) {
            Data result = gson.fromJson(asrResult.asrResult,Data.class);
            // Any status other than this exact code is reported as failure code 4.
            if(result.status.equals("20000000")) {
                StringBuilder stringBuilder = new StringBuilder();
                // Sentence texts are joined with no separator, so sentences "a" and "b" become
                // "ab".
                for (int i = 0; i < result.flash_result.sentences.size(); i++) {
                    stringBuilder.append(result.flash_result.sentences.get(i).text);
                }
                String resultV = stringBuilder.toString();
                if(StringUtil.isEmpty(resultV)){
                    callback.onError(4, "提取失败，请重试!");
                }else {
                    // Code 2 carries the recognized text rather than an error message.
                    callback.onError(2, resultV);
                }
            }else{
                callback.onError(4, "提取失败，请重试!");
            }
        } else if (nuiEvent == Constants.NuiEvent.EVENT_ASR_ERROR) {
            callback.onError(3, "暂不支持此链接");
        }
    }

    /**
     * MP3 input is used as given; other input goes through FfmpegCMD.extractAudio, which writes
     * extract.mp3 in the internal temp directory, and transcription starts from its success
     * callback.
     */
    public void prepareFile(String filePath,boolean isMp3){
        if(isMp3){
            this.filePath = filePath;
            transcribe();
        }else{
            FfmpegCMD.extractAudio(StoragePaths.getInternalTmpDir()+"extract.mp4",StoragePaths.getInternalTmpDir()+"extract.mp3", new LoginListener() {
                @Override
                public void onSuccess(String response) {
                    AliFileTranscriber.this.filePath = StoragePaths.getInternalTmpDir()+"extract.mp3";
                    transcribe();
                }

                @Override
                public void onFailed(String response) {
                    callback.onError(4, "提取失败，请重试!");
                }
            });
        }
    }

    /**
     * The native call never runs on the caller's thread: it is queued on process_thread, and the
     * outcome arrives later through onFileTransEventCallback.
     */
    public void transcribe(){
        if (handler == null) {
            callback.onError(4, "提取失败，请重试!");
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The SDK fills this 32-byte buffer with the task id, which is then kept in
                // resultText as text.
                byte[] taskId = new byte[32];
                nativeNui.startFileTranscriber(buildTaskParams(), taskId);
                resultText = new String(taskId);
            }
        });
    }
}
