/*
 * Turns a pasted short-video link into extracted narration text. A play tap first looks the link
 * up in a JSON array history stored under "LINK_DATA" and shows the stored text on a hit. On a
 * miss it resolves the link through ReportManager, downloads the media to a temporary file, checks
 * size and duration against RemoteConfig limits, and passes the resolved URL to extractor.
 * extractor's callback saves the result into the history and shows it. The shared isParsing flag
 * decides whether a tap redisplays cachedContent or looks the link up again, and any edit of the
 * link clears it.
 */
package com.my.banana.ui.fragment;

import com.my.banana.common.util.PrefsHelper;
import com.my.banana.common.util.ErrorReporter;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.my.banana.base.MainThreadPoster;
import com.my.banana.R;
import com.my.banana.asr.ToastProxy;
import com.my.banana.base.ui.BaseFragment;
import com.my.banana.bl.aliyunplayer.AliyunPlayerManager;
import com.my.banana.bl.bizinterface.ReportManager;
import com.my.banana.bl.bizinterface.RequestHandle;
import com.my.banana.bl.bizinterface.model.VideoParseInfo;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.bl.exportshare.BaseShareExportVoiceDataManage;
import com.my.banana.bl.exportshare.ExportVoiceManager;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.login.callback.ErrorListener;
import com.my.banana.login.callback.LoginListener;
import com.my.banana.remoteconfig.RemoteConfig;
import com.my.banana.common.util.AppPreferences;
import com.my.banana.common.util.AppUtils;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.ui.usercenter.OtherLoginActivity;

import org.json.JSONArray;
import org.json.JSONObject;


public class ExtractCopyOnlineFragment extends BaseFragment implements MainThreadPoster {
    private EditText urlEditText;
    private TextView notesTextView;
    private View rootView;
    private EditText resultEditText;
    private RequestHandle subscription;

    /**
     * Base array for saveLinkHistory; it is reloaded from "LINK_DATA" on every play tap, before
     * any parse can start, so a new entry is appended to the current stored list.
     */
    private String linkHistoryJson = "[]"; // 链接保存数据
    /**
     * While true, a play tap only redisplays cachedContent instead of looking up or parsing.
     */
    boolean isParsing = false;

    /**
     * Captured at tap time and later used as the history key, so the key is the link that started
     * the parse even if the field changes afterwards.
     */
    String linkText;
    String cachedContent;

    private void clearUrl(View v) {
        isParsing = false;
        urlEditText.setText("");
    }

    private void onUseCopyClick(View v) {
        if (AppUtils.ensureLoggedIn(requireActivity())) {
            submitCopy(resultEditText.getText().toString());
        }
    }

    public static Fragment newInstance(int type) {
        ExtractCopyOnlineFragment fragment = new ExtractCopyOnlineFragment();
        return fragment;
    }

    private void initViews() {
        // Code 2 is handled as success, with message holding the extracted text; codes 3 and 4
        // show message as a toast; any other code only hides the loading state.
        extractor = new ToastProxy(getActivity(), new ErrorListener() {
            @Override
            public void onError(int code, String message) {
                hideLoading();
                if (code == 2) {
                    // Running count of successful extractions, starting from 0 when the key is
                    // absent.
                    Integer currentTime = (Integer) PrefsHelper.get(getActivity(), "CopyExtraction", 0);
                    PrefsHelper.put(getActivity(), "CopyExtraction", currentTime + 1);
                    // 成功保存数据
                    saveLinkHistory(linkText, message);
                    cachedContent = message;
                    // The text is set through handler3 rather than directly, and cachedContent is
                    // assigned before the message is sent so the handler reads the new value.
                    handler3.sendEmptyMessage(1000);
                } else if (code == 3 || code == 4) {
                    toast(message);
                }
            }
        });

        urlEditText = (EditText) rootView.findViewById(R.id.url_et);
        notesTextView = (TextView) rootView.findViewById(R.id.notes_tv2);
        resultEditText = (EditText) rootView.findViewById(R.id.results_et);
        rootView.findViewById(R.id.url_et_delete_tv).setOnClickListener(v -> clearUrl(v));
        rootView.findViewById(R.id.delete_tv).setOnClickListener(v -> clearResults(v));
        rootView.findViewById(R.id.tts_play_btn).setOnClickListener(v -> onTtsPlayClick(v));
        rootView.findViewById(R.id.use_this_copy).setOnClickListener(v -> onUseCopyClick(v));
        urlEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Editing the link invalidates the shown result, so the next tap looks the new
                // link up instead of redisplaying cachedContent.
                isParsing = false;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Integer division truncates: a 52428800-byte limit shows as 50 M, and a 90000 ms limit
        // shows as 1 minute.
        long fileSize = RemoteConfig.getInstance().getExtractCopyFileSize() / 1024 / 1024;
        long milliSeconds = RemoteConfig.getInstance().getExtractCopyFileTime();
        long minute = milliSeconds / (60 * 1000);
        notesTextView.setText("1.本工具均可用于【短视频链接/音视频等文件，提取解说旁白】\n" + "2.提取文案的音视频大小需小于" + fileSize + "M,时长需小于" + minute + "分钟");
    }

    private void clearResults(View v) {
        resultEditText.setText("");
    }

    private void parseVideoLink() {
        if (!UserInfo.getInstance().isLoggedIn()) {
            OtherLoginActivity.start(requireActivity());
            return;
        }
        // An empty field or the placeholder text is replaced by the stored AppPreferences value;
        // if that is also empty, the empty check below stops the parse.
        if (TextUtils.isEmpty(urlEditText.getText().toString()) || "粘贴复制短视频链接".equals(urlEditText.getText().toString())) {
            urlEditText.setText(AppPreferences.getInstance().getBackgroundMusicPath());
        }
        if (TextUtils.isEmpty(urlEditText.getText())) {
            toast("请先设置视频地址");
            return;
        }

        // A true result means the quota check has taken over, so no request is sent.
        if (AppUtils.checkExtractionQuota(requireActivity(), this)) {
            return;
        }

        // isParsing is cleared again as soon as the link resolves or fails, so it stays true only
        // while the resolve request is outstanding.
        isParsing = true;
        showToast("解析中...");
        new ReportManager(requireActivity()).reportUrl(urlEditText.getText().toString(), new LoginListener() {
            @Override
            public void onSuccess(String data) {
                isParsing = false;
                try {
                    // Malformed JSON or a missing data object throws and lands in the catch below,
                    // which reports "解析失败".
                    VideoParseInfo videoParseInfo = new Gson().fromJson(data, VideoParseInfo.class);
                    if (videoParseInfo != null) {
                        // Every parse writes to the same extract.mp4, overwriting the previous
                        // download.
                        ExportVoiceManager.getInstance().exportVoice(videoParseInfo.getData().getUrl(), StoragePaths.getInternalTmpDir(), "extract.mp4", new BaseShareExportVoiceDataManage.ResultCallback() {
                            @Override
                            public void onSuccess() {
                                // 此处还需要先校验下文件的大小再继续
                                long fileSize = FileUtil.getFileSizeByPath(getActivity(), StoragePaths.getInternalTmpDir() + "extract.mp4");
                                // Both limits use raw units: bytes for size and milliseconds for
                                // duration. With a 52428800-byte limit, a 60000000-byte file is
                                // rejected before the duration is checked.
                                long milliSeconds = AliyunPlayerManager.getInstance().getMetadataDuration(StoragePaths.getInternalTmpDir() + "extract.mp4");
                                ErrorReporter.log("fileSize = " + fileSize + "::" + RemoteConfig.getInstance().getExtractCopyFileSize());
                                if (fileSize > RemoteConfig.getInstance().getExtractCopyFileSize()) {
                                    hideLoading();
                                    // 超过大小了，友好提示
                                    toast("文件过大，无法进行提取，请更换链接");
                                } else if (milliSeconds > RemoteConfig.getInstance().getExtractCopyFileTime()) {
                                    // 超过时长了，友好提示
                                    hideLoading();
                                    toast("文件太大了，无法进行提取，请更换链接!");
                                } else {
                                    // The remote URL, not the local file, goes to extractor; the
                                    // text comes back through its code-2 callback.
                                    isParsing = false;
                                    // 开始进行解析
                                    extractor.show(videoParseInfo.getData().getUrl(), false);
                                }
                            }

                            @Override
                            public void onError(String err) {
                                hideLoading();
                                toast("下载失败");
                            }
                        });
                    }
                } catch (Exception e) {
                    hideLoading();
                    e.printStackTrace();
                    toast("解析失败");
                }
            }

            @Override
            public void onFailed(String err) {
                // The link is tried again on the next tap.
                isParsing = false;
                hideLoading();
                toast(err);
            }
        });
    }

    /**
     * Entry point for extraction: checks login, then chooses between cachedContent, a history hit
     * or a fresh parse.
     */
    private void onTtsPlayClick(View v) {
        // 优先从已保存的链接数据中读取
        linkText = urlEditText.getText().toString();
        linkHistoryJson = (String) PrefsHelper.get(getActivity(), "LINK_DATA", "[]");
        if (AppUtils.ensureLoggedIn(requireActivity())) {
            if (!isParsing) {
                try {
                    JSONArray jsonArray = new JSONArray(linkHistoryJson);
                    JSONObject resultJson = null;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Entries without a "link" string yield null here and are skipped.
                        String key = jsonObject.optString("link", null);
                        // Both sides are trimmed, so "a " matches a stored "a". The first matching
                        // entry wins. An entry without "link" or "content" is skipped.
                        if (key != null && jsonObject.has("content") && urlEditText.getText().toString().trim().equals(key.trim())) {
                            resultJson = jsonObject;
                            break;
                        }
                    }

                    // A hit sets isParsing, so later taps reuse cachedContent without re-reading
                    // the history until the link is edited.
                    if (resultJson != null) {
                        isParsing = true;
                        cachedContent = resultJson.getString("content");
                        resultEditText.setText(cachedContent);
                    } else {
                        if (!isParsing) {
                            parseVideoLink();
                        }
                    }
                } catch (Exception exception) {
                    // A corrupt history string is only logged; nothing is shown and no parse
                    // starts.
                    exception.printStackTrace();
                }
            } else {
                resultEditText.setText(cachedContent);
            }
        }
    }

    /**
     * Without an explicit Looper, this Handler binds to the looper of the thread that constructs
     * the fragment.
     */
    Handler handler3 = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1000) {
                resultEditText.setText(cachedContent);
            }
            // Returning false lets the Handler's own handleMessage run as well after this
            // callback.
            return false;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters from the root XML element are not
        // applied against the container.
        rootView = inflater.inflate(R.layout.fragment_extract_copy_tab_online, null);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscription != null) {
            subscription.release();
        }
    }

    /**
     * Empty text and text over 20000 characters are rejected with a toast; exactly 20000
     * characters passes.
     */
    private void submitCopy(String copy) {
        if (TextUtils.isEmpty(copy)) {
            toast("无效文案");
            return;
        }
        if (copy.length() > 20000) {
            toast("字数大于20000！");
            return;
        }
        // The two events carry indexes 2 and 0 for "home_index" and "tts_index"; both go out
        // before the text is stored.
        RefreshEvent refreshEvent = new RefreshEvent("home_index");
        refreshEvent.index = 2;
        RxBus.get().post("refresh", refreshEvent);

        RefreshEvent refreshEvent2 = new RefreshEvent("tts_index");
        refreshEvent2.index = 0;
        RxBus.get().post("refresh", refreshEvent2);
        // 剪切板生效则进行复制
        if (AppPreferences.getInstance().isClipboardEnable()) {
            // Copying to the clipboard is optional and depends on the user setting.
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(getContext().CLIPBOARD_SERVICE);
            clipboard.setText(copy);
        }
        // The text is stored under "cache" before the "txtInput" event is posted, and the host
        // activity is finished last.
        PrefsHelper.put(getActivity(), "cache", copy);
        RxBus.get().post("refresh", new RefreshEvent("txtInput"));
        requireActivity().finish();
    }

    ToastProxy extractor;
    /**
     * Appends the new pair at the end, then drops entries from the front until at most maxNumbers
     * remain. For example, with a limit of 3 and 3 stored entries, the append gives 4 and index 0
     * is removed. The same link can be saved twice, and lookup then returns the older entry
     * because the first match wins.
     */
    private void saveLinkHistory(String link, String content) {
        int maxNumbers = RemoteConfig.getInstance().getRecognizerNumbers();
        try {
            JSONArray jsonArray = new JSONArray(linkHistoryJson);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("link", link);
            jsonObject.put("content", content);
            jsonArray.put(jsonObject);
            // 从头部开始移除超出数量的数据
            while (jsonArray.length() > maxNumbers) {
                jsonArray.remove(0);
            }

            // 更新缓存数据
            PrefsHelper.put(getActivity(), "LINK_DATA", jsonArray.toString());
        } catch (Exception e) {
            // On failure the stored history is left unchanged.
            e.printStackTrace();
        }
    }
}
