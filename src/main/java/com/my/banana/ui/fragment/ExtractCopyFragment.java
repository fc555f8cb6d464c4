/*
 * Lets a logged-in user pick a local audio or video file and turns it into editable narration
 * text, which can then be handed to the text-to-speech input. The flow runs from onCreateView and
 * initViews to a click, then openMediaPicker, the picker activity (request code 1000),
 * onActivityResult and the handler's message 1000. From there the text comes either from a
 * link-to-content history kept in preferences or from uploadLink. For an upload, the
 * ErrorListener's type 2 callback saves the history and posts message 2000. currentLink,
 * historyJson and pendingResult carry state between these asynchronous steps.
 */
package com.my.banana.ui.fragment;

import com.my.banana.common.util.PrefsHelper;
import com.my.banana.common.util.DurationFormatter;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hwangjr.rxbus.RxBus;
import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.base.ui.BaseFragment;
import com.my.banana.bl.aliyunplayer.AliyunPlayerManager;
import com.my.banana.bl.bizinterface.model.Mp3Info;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.login.callback.ErrorListener;
import com.my.banana.remoteconfig.RemoteConfig;
import com.my.banana.common.util.AppUtils;
import com.my.banana.common.util.FileUtil;
import com.my.banana.asr.ToastProxy;
import com.my.banana.permission.PermissionRequester;
import com.my.banana.ui.tools.AudioAndVideoSelectionActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;


public class ExtractCopyFragment extends BaseFragment {
    /**
     * Holds the upload result from the ErrorListener until handler message 2000 writes it into the
     * edit text.
     */
    String pendingResult;
    private View rootView;
    private RelativeLayout addMediaLayout;
    private RelativeLayout mediaInfoLayout;
    private EditText resultEditText;
    private TextView titleText;
    private TextView durationText;
    private TextView artistText;
    private TextView changeAudioText;
    private ImageView anchorImage;
    private TextView notesText;
 
    /**
     * saveHistory appends to this in-memory copy, so it relies on handler case 1000 having
     * reloaded it from preferences first. Otherwise saving starts from "[]" and overwrites the
     * stored history.
     */
    String historyJson = "[]";  // 默认值
    private String audioLinkKey = "audioLinkData";
    /**
     * Static, so it is shared by all instances; saveHistory overwrites it from remote config on
     * every save.
     */
    private static int maxHistorySize = 10;
    /**
     * Set by handler case 1000 and read later by the upload callback as the history key.
     */
    String currentLink;
    ToastProxy textUploader;
    /**
     * Megabytes, truncated by integer division, e.g. 52428800 bytes gives 50. Used only in
     * messages shown to the user.
     */
    long maxSizeMb;


    /**
     * Built without an explicit Looper, so it runs on the Looper of the thread that creates the
     * fragment. Message 1000 carries a picked file URL, and message 2000 shows pendingResult.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1000:
                    currentLink = (String) msg.obj;
                    // Reread on every pick so entries saved since the last lookup are visible.
                    historyJson = (String) PrefsHelper.get(getActivity(), audioLinkKey, "[]");
                    JSONArray historyArray = null;
                    try {
                        historyArray = new JSONArray(historyJson);
                        JSONObject foundItem = null;
                        // Scans in insertion order and stops at the first match, so with duplicate
                        // links the oldest surviving entry wins.
                        for (int i = 0; i < historyArray.length(); i++) {
                            JSONObject obj = historyArray.getJSONObject(i);
                            String link = obj.optString("link", null);
                            // Links are compared after trimming both sides. An entry without
                            // "link" or "content" is skipped.
                            if (link != null && obj.has("content") && currentLink.trim().equals(link.trim())) {
                                foundItem = obj;
                                break;
                            }
                        }
                        if (foundItem != null) {
                            // 如果找到了，就取出内容
                            String content = foundItem.getString("content");
                            resultEditText.setText(content);
                        } else {
                            // Cache miss: the text arrives later through the ErrorListener set up
                            // in initViews.
                            uploadLink(currentLink);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        toast("读取失败，请重试");
                    }
                    break;
                case 2000:
                    resultEditText.setText(pendingResult);
                    break;
            }
            // Returning false also passes the message to Handler.handleMessage, which this
            // anonymous Handler does not override.
            return false;
        }
    });
 


    /**
     * Rejects null or empty text, and also text longer than 20000 characters; exactly 20000
     * passes. It stores the text under "cache" before posting "txtInput", so subscribers that read
     * the cache see the new text. Then it finishes the host activity.
     */
    private void submitText(String txt) {
        if (TextUtils.isEmpty(txt)) {
            toast("无效文案");
            return;
        }

        if (txt.length() > 20000) {
            toast("字数大于20000！");
            return;
        }
 
        RefreshEvent event = new RefreshEvent("home_index");
        event.index = 2;
        RxBus.get().post("refresh", event);
 

        //刷新TTS主页
        RefreshEvent refreshEvent = new RefreshEvent("tts_index");
        refreshEvent.index = 0;
        RxBus.get().post("refresh", refreshEvent);

        PrefsHelper.put(requireActivity(), "cache", txt);
        RxBus.get().post("refresh", new RefreshEvent("txtInput"));
        requireActivity().finish();
    }


    private void bindClickListeners() {
        addMediaLayout.setOnClickListener(this::onAddMediaClick);
        changeAudioText.setOnClickListener(this::onChangeAudioClick);
        rootView.findViewById(R.id.use_this_copy).setOnClickListener(this::onUseCopyClick);
        rootView.findViewById(R.id.delete_tv).setOnClickListener(this::onDeleteClick);
    }

    /**
     * Submits only when ensureLoggedIn returns true.
     */
    private void onUseCopyClick(View v) {
        if(AppUtils.ensureLoggedIn(requireActivity())) {
            submitText(resultEditText.getText().toString());
        }

    }

    /**
     * Needs rootView to be inflated already. The media info panel stays hidden until a file is
     * picked.
     */
    private void initViews() {
        addMediaLayout = rootView.findViewById(R.id.add_media);
        mediaInfoLayout = rootView.findViewById(R.id.media_info);
        resultEditText = rootView.findViewById(R.id.results_et);
        titleText = rootView.findViewById(R.id.tv_title);
        durationText = rootView.findViewById(R.id.tv_duration);
        artistText = rootView.findViewById(R.id.tv_artist);
        changeAudioText = rootView.findViewById(R.id.change_audio);
        anchorImage = rootView.findViewById(R.id.anchor_img);
        notesText = rootView.findViewById(R.id.notes_tv2);
        bindClickListeners();
        mediaInfoLayout.setVisibility(View.GONE);


        textUploader = new ToastProxy(getActivity(), new ErrorListener() {
            @Override
            public void onError(int type, String err) {
                // Loading is hidden for every callback type. Type 2 is a result and types 3 or 4
                // are shown as a toast; any other type is silently ignored.
                hideLoading();
                if (type == 2) {
                    if(!TextUtils.isEmpty(err)){
                        // Removes every bracketed segment, e.g. "[a]hello[b]" becomes "hello".
                        err = err.replaceAll("\\[[^\\]]+\\]", "");
                    }
                    // Increments a stored extraction counter that starts at 0, before saving and
                    // displaying the text.
                    Integer copyNumber = (Integer) PrefsHelper.get(getActivity(), "CopyExtraction", 0);
                    PrefsHelper.put(getActivity(), "CopyExtraction", copyNumber + 1);
                    saveHistory(currentLink, err);
                    pendingResult = err;
                    handler.sendEmptyMessage(2000);
                } else if (type == 3 || type == 4) {
                    toast(err);
                }
            }
        });

        RemoteConfig remoteConfig = RemoteConfig.getInstance();
        maxSizeMb = (remoteConfig.getExtractCopyFileSize()) / (1024 * 1024);
        // Milliseconds to whole minutes, e.g. 600000 gives 10.
        long maxTimeMinutes = remoteConfig.getExtractCopyFileTime() / (60 * 1000);
        notesText.setText("1.本工具均可用于【短视频链接/音视频等文件，提取解说旁白】\n2.提取文案的音视频大小需小于" + maxSizeMb + "M,时长需小于" + maxTimeMinutes + "分钟");
 
      
    }


    /**
     * Runs three gates in order: file size against the remote byte limit, playback duration
     * against the remote time limit, then the extraction quota. Only then does it hand the link to
     * textUploader, whose result comes back through the ErrorListener.
     */
    private void uploadLink(String link) {
       
        // 检查文件大小
        long videoFileSizeMB = FileUtil.getFileSizeByPath(MyApplication.getInstance(), link);
        RemoteConfig remoteConfig = RemoteConfig.getInstance();
        if (videoFileSizeMB > remoteConfig.getExtractCopyFileSize()) {
            toast("文件不能超过" + maxSizeMb + "M");
            return;
        }

        long videoDurationMs = AliyunPlayerManager.getInstance().getMetadataDuration(link);

        if (videoDurationMs > remoteConfig.getExtractCopyFileTime()) {
            toast("文件太大了，无法进行提取，请更换链接!");
            return;
        }  
        // 登录检查  
        if (AppUtils.checkExtractionQuota(requireActivity(), this)) {
            return;
        }

        showToast("上传中...");
        textUploader.show(link, true);
    }


    /**
     * The quota is checked again in uploadLink. Only the granted callback is handled, so a denial
     * leaves the screen unchanged.
     */
    private void openMediaPicker() {
        // 通过 AppUtils 判断是否已经登录（传入Activity和fragment）
        if (AppUtils.checkExtractionQuota(requireActivity(), this)) {
            return;
        }
 
        // 权限检测
        XXPermissions.with(requireActivity())
                .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                .interceptor(new PermissionRequester())
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(@NonNull List<String> granted, boolean allGranted) {
                        // SDK initialisation waits for the storage permission and runs before the
                        // picker opens.
                        MyApplication.getInstance().initSdkAfterPermission();
                        Intent intent = new Intent(requireActivity(), AudioAndVideoSelectionActivity.class);
                        // Request code 1000 must match the check in onActivityResult.
                        startActivityForResult(intent, 1000);
                    }
                });
    }

    public static Fragment newInstance(int categoryId) {
        // Returns a fresh fragment with no arguments bundle.
        return new ExtractCopyFragment();
    }



    //缓存格式：[{"link":"https://media.example/a.mp3","content":"这是一段提取文案"}]
    private void saveHistory(String link, String content) {
        // Trimming example with a limit of 10: ten stored entries plus the new one make eleven, so
        // index 0 (the oldest) is removed once. A limit of 0 or less empties the array.
        maxHistorySize = RemoteConfig.getInstance().getRecognizerNumbers();
        try {

            JSONArray array = new JSONArray(historyJson);
            JSONObject newItem = new JSONObject();
            newItem.put("link", link);
            newItem.put("content", content);
            array.put(newItem);
            while (array.length() > maxHistorySize) {
                array.remove(0);
            }
            // Written under the same key that handler case 1000 reads.
            PrefsHelper.put(getActivity(), audioLinkKey, array.toString());
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void onAddMediaClick(View view) {
        if(AppUtils.ensureLoggedIn(requireActivity()))
            openMediaPicker();
    }

    private void onChangeAudioClick(View view) {
        if(AppUtils.ensureLoggedIn(requireActivity()))
            openMediaPicker();
    }

    /**
     * Clears only the field; the saved history keeps the entry.
     */
    private void onDeleteClick(View view) {
        // 清空文案
        resultEditText.setText("");

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and other request codes are ignored. The picker returns its choice as
        // a serializable Mp3Info under "data".
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            Mp3Info item = (Mp3Info) data.getSerializableExtra("data");
 
            titleText.setText(item.getTitle());
            artistText.setText("主播：" + item.getArtist());
            // The duration is cast to int before formatting.
            durationText.setText("时长：" + DurationFormatter.format((int) item.getDuration()));
            anchorImage.setImageResource(R.mipmap.icon_defult_music);
            mediaInfoLayout.setVisibility(View.VISIBLE);
            addMediaLayout.setVisibility(View.GONE);

            // Posting the URL lets the cache lookup or upload start after this callback returns,
            // on the handler's message loop.
            Message message = new Message();
            message.what = 1000;
            message.obj = item.getUrl();
            handler.sendMessage(message);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated with no parent; initViews depends on rootView being set here.
        rootView = inflater.inflate(R.layout.fragment_extract_copy_tab_local, null);
        initViews();
        return rootView;
    }
}
