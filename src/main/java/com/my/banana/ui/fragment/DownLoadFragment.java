/*
 * Builds a two-group audio list from which the user picks an audio. onCreateView fills group 0
 * with finished downloads whose files still exist plus the audio in the app's music folder, and
 * group 1 with the audio in the public downloads folder. Both lists go into childLists in the same
 * order as the group headers. A tap toggles playback through AliyunPlayerManager, with this
 * fragment as the callback. onClick uses the adapter's playing group and child as indexes into
 * childLists, posts that track with "update_audio" and closes the activity, or shows an error
 * dialog when nothing is playing.
 */
package com.my.banana.ui.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.hwangjr.rxbus.RxBus;
import com.my.banana.R;
import com.my.banana.base.download.DownloadManage;
import com.my.banana.base.download.DownloadTask;
import com.my.banana.bl.aliyunplayer.AliyunPlayerManager;
import com.my.banana.bl.bizinterface.model.DownPage;
import com.my.banana.bl.bizinterface.model.Mp3Info;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.dialog.ConfirmDialog;
import com.my.banana.ui.adapter.AudioExpandableAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The "downloads" tab of the audio picker: the music this app downloaded, and audio files in the
 * phone's download folder, in two groups. Tapping a row plays it; next takes the playing one.
 */
public class DownLoadFragment extends Fragment implements AliyunPlayerManager.PlayerCallback {
    ExpandableListView mExpandLv;
    private AudioExpandableAdapter adapter;
    /**
     * Indexes 0 and 1 must follow the order of the groups given to the adapter, because onClick
     * uses the adapter's playing group as an index here.
     */
    private final ArrayList<List<Mp3Info>> childLists = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download_models, container, false);
        ButterKnife.bind(this, view);
        List<Mp3Info> downloaded = new ArrayList<>();
        for (DownloadTask task : DownloadManage.getInstance().getFinishedTasks()) {
            File file = new File(task.localPath);
            // Finished tasks whose file is gone are skipped, so no row points at a missing file.
            if (file.exists()) {
                Mp3Info info = new Mp3Info();
                info.setUrl(task.localPath);
                info.setTitle(task.name);
                info.setArtist(AliyunPlayerManager.getInstance().getMetadataArtist(task.localPath));
                // Uses the file's own name when the task has no name.
                info.setFileName(task.name == null ? file.getName() : task.name);
                downloaded.add(info);
            }
        }
        // listAudio returns an empty list when a folder cannot be listed, so a missing music
        // folder adds nothing.
        downloaded.addAll(RecordSelectFragment.listAudio(new File(StoragePaths.getMusicDir())));
        List<Mp3Info> phone = RecordSelectFragment.listAudio(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        ArrayList<DownPage> groups = new ArrayList<>();
        // Each header carries the size its list had when this view was built.
        groups.add(new DownPage("背景音乐", downloaded.size()));
        groups.add(new DownPage("下载", phone.size()));
        childLists.clear();
        childLists.add(downloaded);
        childLists.add(phone);
        adapter = new AudioExpandableAdapter(getActivity(), groups, childLists);
        // If the tapped row is playing, the player pauses; otherwise the url starts playing, and
        // onCompletion is then called back on this fragment.
        adapter.setPlayCallback((group, child, url, playing) -> {
            if (playing) {
                AliyunPlayerManager.getInstance().pause();
            } else {
                AliyunPlayerManager.getInstance().play(url, this);
            }
        });
        mExpandLv.setAdapter(adapter);
        return view;
    }

    void onClick() {
        // A value of -1 in either index means no track is selected, and both must be valid before
        // childLists is indexed.
        if (adapter.getPlayingGroup() == -1 || adapter.getPlayingChild() == -1) {
            ConfirmDialog dialog = new ConfirmDialog(getActivity());
            dialog.setTitleText("出错了");
            dialog.setMessage("请先选择音频，然后才可以进入下一步！");
            dialog.setPositiveButton("知道了", 0, 0, v -> dialog.dismiss());
            dialog.show();
            return;
        }
        // For example, group 1 and child 2 pick the third file from the downloads folder.
        Mp3Info info = childLists.get(adapter.getPlayingGroup()).get(adapter.getPlayingChild());
        RefreshEvent event = new RefreshEvent("update_audio");
        event.setInfo(info);
        RxBus.get().post("refresh", event);
        getActivity().finish();
    }

    @Override
    public boolean onCompletion() {
        // Releases the player when a track ends, and returns true to the manager.
        AliyunPlayerManager.getInstance().release();
        return true;
    }
}
