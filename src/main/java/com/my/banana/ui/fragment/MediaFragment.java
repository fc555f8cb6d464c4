/*
 * Shows a list of audio items, lets the user play or pause each one, and on "next" posts the
 * chosen item on the event bus and closes the host activity. onCreateView binds the views,
 * registers with RxBus and calls loadAudioList. That method fills mAudioList from loadAudios and
 * hands the list to an AudioAdapter, whose play listener drives the shared AliyunPlayerManager
 * instance. The next handler uses the adapter's last played position as an index into mAudioList,
 * so the adapter and the list must keep the same order.
 */
package com.my.banana.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.my.banana.R;
import com.my.banana.bl.aliyunplayer.AliyunPlayerManager;
import com.my.banana.bl.bizinterface.model.Mp3Info;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.AudioItemRepo;
import com.my.banana.login.callback.StatusListener;
import com.my.banana.common.util.FileUtil;
import com.my.banana.dialog.ConfirmDialog;
import com.my.banana.ui.adapter.AudioAdapter;
import com.my.utils.strings.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MediaFragment extends Fragment implements AliyunPlayerManager.PlayerCallback{
    /**
     * 音频列表
     */
    @BindView(R.id.m_audio_lv)
    ListView           mAudioLv;
    /**
     * Null until loadAudioList runs from onCreateView; onClick reads it without a check.
     */
    AudioAdapter       mAudioAdapter;
    /**
     * Replaced outright by loadAudioList, so this initial empty list only matters before the view
     * is created.
     */
    List<Mp3Info> mAudioList = new ArrayList<>();

    private void loadAudioList() {
        mAudioList = loadAudios();
        mAudioAdapter = new AudioAdapter(getActivity());
        mAudioAdapter.setAudioList(mAudioList);
        // The adapter reports whether the tapped item is already playing: if it is, the shared
        // player is paused; otherwise the item's path is played.
        mAudioAdapter.setPlayListener(new StatusListener() {
            @Override
            public void onStatus(String path, boolean isPlaying) {
                if (isPlaying) {
                    AliyunPlayerManager.getInstance().pause();
                } else {
                    playAudio(path);
                }
            }

            @Override
            public void onCount(int load) {

            }

        });

        mAudioLv.setAdapter(mAudioAdapter);
    }


    /** The audio items this page offers; subclasses list other places. */
    protected List<Mp3Info> loadAudios() {
        return AudioItemRepo.load(getActivity());
    }

    private void playAudio(String path) {
        // Passing this fragment as the callback makes onCompletion run when the track ends.
        AliyunPlayerManager.getInstance().play(path, this);
    }

    @OnClick({R.id.m_next_tv})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_next_tv:
                // A value of -1 means nothing has been played yet, so the dialog shows. Otherwise
                // the value indexes the list, e.g. after playing the third row, 2 selects
                // mAudioList.get(2).
                int playPosition = mAudioAdapter.getLastPlayedPosition();

                if (playPosition == -1) {
                    final ConfirmDialog dialog = new ConfirmDialog(getActivity());
                    dialog.setTitleText("出错了");
                    dialog.setMessage("请先选择音频，然后才可以进入下一步！");
                    dialog.setPositiveButton("知道了", 0, 0, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    Mp3Info info = mAudioList.get(playPosition);

                    // An empty title is filled in from the item's file name before posting, so
                    // receivers get a label.
                    if (StringUtil.isEmpty(info.getTitle()))
                        info.setTitle(FileUtil.removeExtension(info.getFileName()));
                    RefreshEvent event = new RefreshEvent("update_audio");
                    event.setInfo(info);
                    // Subscribers to the "refresh" tag receive the item with action
                    // "update_audio". The activity finishes right after, so nothing here waits for
                    // a reply.
                    RxBus.get().post("refresh", event);
                    getActivity().finish();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.fragment_media, null);
        ButterKnife.bind(this, view);
        RxBus.get().register(this);
        loadAudioList();
        return view;
    }

    @Override
    public boolean onCompletion() {
        // Frees the shared player as soon as a track finishes, then returns true to the player
        // manager.
        AliyunPlayerManager.getInstance().release();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call made in onCreateView.
        RxBus.get().unregister(this);
    }
}
