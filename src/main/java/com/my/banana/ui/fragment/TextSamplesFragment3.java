/*
 * Lists the recorded samples for one record type and lets the user preview or export each one.
 * loadSamples asks SamplesManager for the samples; its callback stores them and posts message 0 to
 * the handler, which builds the adapter. Tapping play on a row plays that sample on mainPlayer.
 * Once mainPlayer is prepared, bgmPlayer starts a background track, and each time that track
 * completes it is started again. selectedPosition and lastClickedView record the row last tapped,
 * so a later tap or a completion can reset that row's icons.
 */
package com.my.banana.ui.fragment;

import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.PrefsHelper;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.hwangjr.rxbus.RxBus;
import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.base.play.AudioPlayer;
import com.my.banana.bl.bizinterface.model.RecordSamples;
import com.my.banana.bl.db.TTSData;
import com.my.banana.bl.rxbus.PlayerService;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.bl.tts.SamplesManager;
import com.my.banana.Analytics;
import com.my.banana.FeatureSwitch;
import com.my.banana.common.util.AppUtils;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.dialog.DialogHelper;
import com.my.banana.ui.adapter.RecordSamplesAdapter;
import com.my.banana.ui.exportshare.ExportActivity;


public class TextSamplesFragment3 extends Fragment implements View.OnClickListener,
        AudioPlayer.PlaybackListener,
        RecordSamplesAdapter.OnItemActionListener{
    ListView samplesList;
    /**
     * Index of the row tapped last; -1 until the first tap, so no position matches it at first.
     */
    private int selectedPosition = -1;
    /**
     * Row view of the last tap. Completion and stopPlayback use it to switch the row back from the
     * playing icon to the idle icon.
     */
    private View lastClickedView = null;
    /**
     * Players belong to this instance of the fragment; each onCreateView replaces them with new
     * ones.
     */
    private AudioPlayer mainPlayer;
    private AudioPlayer bgmPlayer;
    private View adView;
    RecordSamplesAdapter adapter;
    View rootView;
    RecordSamples samples;

    /**
     * Message codes: 0 builds the list once samples are loaded, 1 restarts the background track,
     * and 3 empties and hides the ad container passed in obj.
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    initAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // Locks on the fragment itself while emptying the container; a null obj is
                // skipped.
                case 3:
                    synchronized (TextSamplesFragment3.this) {
                        FrameLayout frameLayout = (FrameLayout) message.obj;
                        if (frameLayout != null) {
                            frameLayout.removeAllViews();
                            frameLayout.setVisibility(View.GONE);
                        }
                    }
                    break;
                // Sent when the background track completes, so replaying here makes the track loop
                // until bgmPlayer is stopped.
                case 1:
                    bgmPlayer.play(StoragePaths.getMusicDir() + "samplebgm.mp3");
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        // Only the back button is handled: the activity gets result code 1000 with an empty intent
        // and finishes.
        if (view.getId() == R.id.back) {
            Intent intent = new Intent();
            getActivity().setResult(1000, intent);
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The type comes from the arguments set in newInstance; the value written in
        // onSaveInstanceState is not read back here.
        recordType = getArguments().getString("record_type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from container are not applied.
        View view = inflater.inflate(R.layout.fragment_text_samples_tab, (ViewGroup) null);
        rootView = view;
        samplesList = rootView.findViewById(R.id.text_samples_list);
        mainPlayer = new AudioPlayer();
        bgmPlayer = new AudioPlayer();
        // Background music plays at 0.8 volume so the sample stays louder.
        bgmPlayer.setVolume(0.8f);
        bgmPlayer.setListener(new AudioPlayer.PlaybackListener() {
            @Override
            public void onPrepared() {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
            }

            // Completion of the background track only schedules a replay through message 1; the
            // other callbacks do nothing.
            @Override
            public void onCompletion2() {
                handler.sendEmptyMessage(1);
            }
        });
        mainPlayer.setListener(this);
        loadSamples();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops both players and resets the last row when the view is torn down, so audio does not
        // outlive the list.
        stopPlayback();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The background track starts only when the sample itself is prepared, so the two begin
     * together.
     */
    @Override
    public void onPrepared() {
        bgmPlayer.play(StoragePaths.getMusicDir() + "samplebgm.mp3");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("record_type", recordType);
    }

    String recordType;

    /**
     * When the sample ends, the last row goes back to its idle icon and the background track is
     * stopped. Nothing happens if no row has been tapped.
     */
    @Override
    public void onCompletion2() {
        if (lastClickedView != null) {
            lastClickedView.findViewById(R.id.sound_play).setVisibility(View.GONE);
            lastClickedView.findViewById(R.id.sound_line).setVisibility(View.VISIBLE);
            bgmPlayer.stop();
        }
    }

    /**
     * The result is handed to the handler instead of building the adapter inside the callback. On
     * failure nothing is posted and the list stays without an adapter.
     */
    void loadSamples() {
        SamplesManager.instance().getRecordSamplesByType(new SamplesManager.RecordSamplesListener() {
            @Override
            public void onSuccess(RecordSamples recordSamples) {
                samples = recordSamples;
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFail() {
            }
        }, recordType);
    }

    private void initAdapter() {
        // Mode 0 is passed to the adapter; play and record clicks come back to this fragment
        // through OnItemActionListener.
        adapter = new RecordSamplesAdapter(samples.getItems(), (RecordSamplesAdapter.OnItemActionListener) this, 0);
        samplesList.setAdapter(adapter);
    }

    @Override
    public void onRecordClick(RecordSamples.ItemsBean itemsBean) {
        // Without storage permission, a dialog naming the app is shown and export is skipped.
        if (!AppUtils.hasStoragePermission(getActivity(), "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            DialogHelper.showOkDialog(getContext(), (String) String.format("此功能需要将合成作品存储到存储卡，您已经禁用了存储卡权限，如需使用此功能，请在\"手机设置\"->\"应用\"->\"权限管理\"里面找到%s应用，打开存储卡使用权限！", new Object[]{getString(R.string.app_name)}));
            return;
        }
        TTSData data = new TTSData();
        data.title = itemsBean.getTitle();
        data.type = 5;
        data.ossMp3Url = itemsBean.getMp3url();
        // Sample ids are shifted into their own range: id "12" gives 40012. A non-numeric id or
        // fee throws NumberFormatException from parseInt.
        data.ID = 40000 + Integer.parseInt(itemsBean.getId());
        data.coins = Integer.parseInt(itemsBean.getFee());
        data.mp3worksName = itemsBean.getTitle() + ".mp3";
        // If the exported mp3 already exists at the work path, the sample is marked as purchased
        // before export opens.
        if (FileUtil.isExistingFile(data.getMp3worksPath())) {
            data.mp3Purchased = true;
        }
        ExportActivity.launch(getActivity(), "tts", data);
    }

    public static TextSamplesFragment3 newInstance(String type) {
        TextSamplesFragment3 fragment = new TextSamplesFragment3();
        Bundle bundle = new Bundle();
        bundle.putString("record_type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Null checks allow a call before onCreateView has created the players.
     */
    public void stopPlayback() {
        if (mainPlayer != null) {
            mainPlayer.stop();
        }
        if (bgmPlayer != null) {
            bgmPlayer.stop();
        }
        if (lastClickedView != null) {
            lastClickedView.findViewById(R.id.sound_play).setVisibility(View.GONE);
            lastClickedView.findViewById(R.id.sound_line).setVisibility(View.VISIBLE);
            lastClickedView.findViewById(R.id.hint).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPlayClick(final View rowView, int position) {
        // Before playing, any other playback in the app is stopped: the saved loop index is
        // removed, a stop_play refresh event is posted and PlayerService is stopped.
        Analytics.onEvent(MyApplication.getInstance(), "RecordSamplesClick", (String) ("Sample name: " + samples.getItems().get(position).getTitle()));
        PrefsHelper.remove(MyApplication.getInstance(), "loop_index");
        RxBus.get().post("refresh", new RefreshEvent("stop_play"));
        Intent intent = new Intent(getActivity(), PlayerService.class);
        getActivity().stopService(intent);
        boolean isEnabled = FeatureSwitch.get(getActivity()).isEnabled();
        // When the feature switch is off, ads in the previously tapped row are removed first.
        if (!isEnabled &&
                lastClickedView != null) {
            FrameLayout adContainer1 = lastClickedView.findViewById(R.id.ad_content);
            adContainer1.removeAllViews();
        }
        // Tapping the row already selected toggles it: stop if the sample is playing or preparing,
        // otherwise play it again.
        if (selectedPosition == position) { //点击的是正在播放的列表
            if (mainPlayer.isPlaying() || mainPlayer.isPreparing()) {
                mainPlayer.stop();
                bgmPlayer.stop();
                rowView.findViewById(R.id.sound_play).setVisibility(View.GONE);
                rowView.findViewById(R.id.sound_line).setVisibility(View.VISIBLE);
                rowView.findViewById(R.id.hint).setVisibility(View.GONE);
                if (!isEnabled) {
                    final FrameLayout adContainer = rowView.findViewById(R.id.ad_content);
                    // The ad container is cleared through message 3, so it is emptied and hidden
                    // on a later pass of the handler, not during this click.
                    Message msg = handler.obtainMessage(3);
                    msg.obj = adContainer;
                    msg.sendToTarget();
                }
            } else {
                RecordSamples.ItemsBean item = samples.getItems().get(position);
                mainPlayer.play(item.getMp3url());
                rowView.findViewById(R.id.sound_play).setVisibility(View.VISIBLE);
                rowView.findViewById(R.id.sound_line).setVisibility(View.GONE);
                rowView.findViewById(R.id.hint).setVisibility(View.VISIBLE);
            }
        } else {  //点击的不是正在播放的列表
            // For a different row, any current playback is stopped and the old row is reset,
            // including its ad container when the switch is off. The new sample then always
            // starts.
            if (mainPlayer.isPlaying() || mainPlayer.isPreparing()) {
                mainPlayer.stop();
                bgmPlayer.stop();

                if (lastClickedView != null) {
                    lastClickedView.findViewById(R.id.sound_play).setVisibility(View.GONE);
                    lastClickedView.findViewById(R.id.sound_line).setVisibility(View.VISIBLE);
                    lastClickedView.findViewById(R.id.hint).setVisibility(View.GONE);
                    if (!isEnabled) {
                        if (lastClickedView != null) {
                            FrameLayout frameLayout = lastClickedView.findViewById(R.id.ad_content);
                            if (lastClickedView != null && adView != null) {
                                frameLayout.removeView(adView);
                            }
                            frameLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
            RecordSamples.ItemsBean item = samples.getItems().get(position);
            mainPlayer.play(item.getMp3url());
            rowView.findViewById(R.id.sound_play).setVisibility(View.VISIBLE);
            rowView.findViewById(R.id.sound_line).setVisibility(View.GONE);
            rowView.findViewById(R.id.hint).setVisibility(View.VISIBLE);
        }
        // Saved after every branch, so the next tap is compared against this row.
        selectedPosition = position;
        lastClickedView = rowView;
    }
}
