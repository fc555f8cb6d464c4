/*
 * Builds two grids of audio and video tools and opens the activity for a tapped item once external
 * storage access is granted. The whole view is inflated in onCreate and onCreateView only hands it
 * back, so loadTools can fill both RecyclerViews before the view is attached. loadTools rebuilds
 * the audioTools and videoTools lists. Each grid's click listener maps the tapped position back to
 * a list entry, whose id selects the activity in openAudioTool or openVideoTool. The watermark
 * entry is listed only when the remote-config flag held in isVip is set, and setUserVisibleHint
 * rebuilds the menus if that flag turns on later.
 */
package com.my.banana.ui.fragment;

import com.my.banana.common.util.PrefsHelper;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.base.ui.BaseFragment;
import com.my.banana.bl.bizinterface.model.ToolsBean;
import com.my.banana.login.callback.Action;
import com.my.banana.remoteconfig.RemoteConfig;
import com.my.banana.common.util.StoragePermissionHelper;
import com.my.banana.ui.adapter.ToolsMenuAdapter;
import com.my.banana.ui.tools.AudioCutActivity;
import com.my.banana.ui.tools.AudioExtractActivity;
import com.my.banana.ui.tools.AudioFaceActivity;
import com.my.banana.ui.tools.AudioFormatActivity;
import com.my.banana.ui.tools.AudioMergeActivity;
import com.my.banana.ui.tools.AudioMixActivity;
import com.my.banana.ui.tools.AudioParamActivity;
import com.my.banana.ui.tools.AudioToneActivity;
import com.my.banana.ui.tools.AudioVolumeActivity;
import com.my.banana.ui.tools.ExtractCopyActivity;
import com.my.banana.ui.tools.ModifyMD5Activity;
import com.my.banana.ui.tools.RemoveWatermarkActivity;
import com.my.banana.ui.tts.RecordActivity;
import com.my.banana.ui.usercenter.ChargeActivity;

import java.util.ArrayList;
import java.util.List;


public class ToolsFragment extends BaseFragment implements View.OnClickListener{

    private ToolsMenuAdapter audioAdapter;

    private View rootView;

    ImageView bannerImage;

    private RecyclerView audioRecyclerView;
    private RecyclerView videoRecyclerView;
    private ToolsMenuAdapter videoAdapter;
    private TextView titleView;
    private ImageView backButton;
    /**
     * Read once when the fragment is constructed. Afterwards only setUserVisibleHint updates it,
     * and only while it is still false, so once true it stays true for this instance.
     */
    private boolean isVip = RemoteConfig.getInstance().isDeWatermark();
    /**
     * Filled only by loadTools, which clears both lists first. The click handlers index into them
     * by adapter position, so their order must match what the adapters show.
     */
    private final List<ToolsBean> audioTools = new ArrayList<>();
    private final List<ToolsBean> videoTools = new ArrayList<>();

    private void onVideoItemClick(RecyclerView parent, View view, int position) {
        handleVideoToolClick(position);
    }

    private void initTitleBar(View root) {
        onViewInit(root.findViewById(R.id.head));
        backButton = root.findViewById(R.id.back);
        titleView = root.findViewById(R.id.title);
        backButton.setVisibility(View.GONE);
        titleView.setText("特色工具");
    }

    /**
     * Three outcomes. With the permission granted, refuse_sdcard is reset to false, the SDK is
     * initialised and the tool opens at once. Without it and with refuse_sdcard stored as true,
     * only a toast is shown. Otherwise a dialog is shown; its action requests the permission with
     * refuse_sdcard as the preference key, and the success action initialises the SDK and opens
     * the tool.
     */
    private void handleVideoToolClick(int position) {
        if (!StoragePermissionHelper.isPermissionGranted(getActivity(), "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            boolean refuse = (boolean) PrefsHelper.get(getActivity(), "refuse_sdcard", false);
                if (refuse) {
                StoragePermissionHelper.showPermissionToast(getActivity(), "读取手机存储权限");
            } else {
                    StoragePermissionHelper.showPermissionDialog(getActivity(), new Action() {
                        @Override
                        public void run() {
                            StoragePermissionHelper.requestPermission(
                                    getActivity(),
                                    "android.permission.MANAGE_EXTERNAL_STORAGE",
                                    "refuse_sdcard",
                                    new Action() {
                                        @Override
                                        public void run() {
                                            MyApplication.getInstance().initSdkAfterPermission();
                                            // position is looked up in videoTools when this
                                            // callback runs, not when the tap happened, so the
                                            // entry it resolves to is whatever the list holds at
                                            // that moment.
                                            openVideoTool(videoTools.get(position).getId());
                                        }
                                    }
                            );
                        }                    
                    });
            }
        } else {
            PrefsHelper.put(getActivity(), "refuse_sdcard", false);
            MyApplication.getInstance().initSdkAfterPermission();
            openVideoTool(videoTools.get(position).getId());
        }
    }

    /**
     * Same permission flow as handleVideoToolClick, but the position is resolved against
     * audioTools and the tool opens through openAudioTool.
     */
    private void handleAudioToolClick(int position) {
        if (!StoragePermissionHelper.isPermissionGranted(getActivity(), "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            boolean refuse = (boolean) PrefsHelper.get(getActivity(), "refuse_sdcard", false);
            if (refuse) {
                StoragePermissionHelper.showPermissionToast(getActivity(), "读取手机存储权限");
            } else {
                StoragePermissionHelper.showPermissionDialog(getActivity(), new Action() {
                    @Override
                    public void run() {
                        StoragePermissionHelper.requestPermission(
                                getActivity(),
                                "android.permission.MANAGE_EXTERNAL_STORAGE",
                                "refuse_sdcard",
                                new Action() {
                                    @Override
                                    public void run() {
                                        MyApplication.getInstance().initSdkAfterPermission();
                                        openAudioTool(audioTools.get(position).getId());
                                    }
                                }
                        );
                    }                    
                });
            }
        } else {
            PrefsHelper.put(getActivity(), "refuse_sdcard", false);
            MyApplication.getInstance().initSdkAfterPermission();
            openAudioTool(audioTools.get(position).getId());
        }
    }

    private void onAudioItemClick(RecyclerView parent, View view, int position) {
        handleAudioToolClick(position);
    }

    /**
     * id is the first ToolsBean argument set in loadTools, which for this list equals the item's
     * position; an id outside 0 to 7 starts nothing. For example, tapping the third grid cell
     * gives position 2, then id 2, then an explicit Intent to AudioMergeActivity.
     */
    private void openAudioTool(int id) {
        switch (id) {
            case 0:
                AudioFormatActivity.start(getActivity());
                break;
            case 1:
                AudioCutActivity.start(getActivity());
                break;
            case 2:
                Intent intent = new Intent();
                intent.setClass(getActivity(), AudioMergeActivity.class);
                startActivity(intent);
                break;
            case 3:
                AudioMixActivity.launch(getActivity());
                break;
            case 4:
                AudioToneActivity.start(getActivity());
                break;
            case 5:
                AudioVolumeActivity.launch(getActivity());
                break;
            case 6:
                startActivity(new Intent(requireActivity(), RecordActivity.class));
                break;
            case 7:
                AudioParamActivity.start(getActivity());
                break;
        }
    }

    /**
     * Ids 0 to 3 are always listed. Id 4 is listed only when isVip was true at the last loadTools,
     * and any other id starts nothing.
     */
    private void openVideoTool(int id) {
        switch (id) {
            case 0:
                AudioExtractActivity.startForResult(getActivity());
                break;
            case 1:
                startActivity(new Intent(getActivity(), ModifyMD5Activity.class));
                break;
            case 2:
                startActivity(new Intent(getActivity(), ExtractCopyActivity.class));
                break;
            case 3:
                startActivity(new Intent(getActivity(), AudioFaceActivity.class));
                break;
            case 4:
                startActivity(new Intent(getActivity(), RemoveWatermarkActivity.class));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The banner image is the only view registered with this listener, and every tap opens
        // ChargeActivity with vip_index set to 1.
        Intent intent = new Intent(getActivity(), ChargeActivity.class);
        intent.putExtra("vip_index", 1);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating here needs getActivity to be non-null during onCreate. The viewpager is passed
        // only so the root gets layout params, since attachToRoot is false.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.fragment_tools, (ViewGroup)getActivity().findViewById(R.id.viewpager), false);   // 加载布局到该对象中
        initTitleBar(v);
        rootView = v;
        rootView.findViewById(R.id.back).setVisibility(View.GONE);

        bannerImage = rootView.findViewById(R.id.m_banner_iv);
        bannerImage.setOnClickListener(this);

        // Runs before onCreateView, so both grids already have adapters and layout managers when
        // the view is first returned.
        loadTools();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The rootView check skips calls that arrive before onCreate has built the view. The isVip
        // check stops the re-check once the tool is unlocked.
        if (isVisibleToUser && !isVip && rootView != null) {
            isVip = RemoteConfig.getInstance().isDeWatermark();
            // Rebuild the menus only once the watermark tool became available
            if (isVip) {
                loadTools();
            }
        }
    }

    /**
     * Rebuilds both menus from scratch: the lists are cleared and new adapters with new click
     * listeners replace earlier ones. Calling it again after isVip turns true therefore adds the
     * watermark entry without duplicating the rest.
     */
    public void loadTools() {
        audioTools.clear();
        videoTools.clear();
        audioRecyclerView = rootView.findViewById(R.id.audio_rv);
        videoRecyclerView = rootView.findViewById(R.id.video_rv);
        // The first argument becomes the id switched on in openAudioTool. The last argument is
        // null for every entry except the video entry with id 3.
        audioTools.add(new ToolsBean(0, R.mipmap.menu_format,"格式转换","改变文件格式", null));
        audioTools.add(new ToolsBean(1, R.mipmap.menu_cut,"音频剪辑","保留需要的部分", null));
        audioTools.add(new ToolsBean(2, R.mipmap.menu_concat, getString(R.string.音频合并),"合并多个音频", null));
        audioTools.add(new ToolsBean(3, R.mipmap.menu_add_background_sound,"加背景音","添加背景音乐", null));
        audioTools.add(new ToolsBean(4, R.mipmap.menu_audio_changer,"音频变声","改变主播音色", null));
        audioTools.add(new ToolsBean(5, R.mipmap.menu_volume,"音量调整","增强音频音量", null));
        audioTools.add(new ToolsBean(6, R.mipmap.menu_recorder,"录音机","录制音频", null));
        audioTools.add(new ToolsBean(7, R.mipmap.menu_audio_change,"声道调整","改变音频声道", null));

        audioAdapter = new ToolsMenuAdapter(requireContext());
        audioAdapter.setItems(audioTools);
        audioAdapter.setOnItemClickListener((parent, view, position) -> {
            onAudioItemClick(parent, view, position);
        });
        audioRecyclerView.setAdapter(audioAdapter);
        // Both grids use two columns, so the eight audio entries fill four rows. The video grid
        // takes two rows with four entries and three rows once the watermark entry is added.
        audioRecyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 2));

        videoTools.add(new ToolsBean(0, R.mipmap.menu_audio_extract, "音频提取", "提取文件音频", null));
        videoTools.add(new ToolsBean(1, R.mipmap.menu_audio_md5_change, "MD5修改", "修改文件md5", null));
        videoTools.add(new ToolsBean(2, R.mipmap.menu_audio_extract_copy, "提取文案", "快捷获取文案", null));
        videoTools.add(new ToolsBean(3, R.mipmap.menu_audio_triple_cover, "三联封面", "快速分割封面", "免费"));
        // Uses the isVip value current at this call, so the entry appears only after the flag has
        // been read as true, either at construction or in setUserVisibleHint.
        if (isVip) {
            videoTools.add(new ToolsBean(4, R.mipmap.menu_audio_remove_watermark, "去除水印", "清除视频中的水印", null));
        }

        videoAdapter = new ToolsMenuAdapter(requireContext());
        videoAdapter.setItems(videoTools);
        videoAdapter.setOnItemClickListener((parent, view, position) -> {
            onVideoItemClick(parent, view, position);
        });
        videoRecyclerView.setAdapter(videoAdapter);
        videoRecyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 2));
    }
}
