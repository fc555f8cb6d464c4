/*
 * Lets the user pick background music from two sources, switched by the left and right tabs.
 * loadTracks fills tracks from AudioItemRepo or from the download manager's finished tasks, and
 * then filter copies the tracks that match the search word into shown, which the adapter displays.
 * A play event from the adapter is matched back to its track by URL and handed to choose. The type
 * argument from newInstance decides what choose does: type 0 opens a MusicCutDialog whose callback
 * sets the flag and posts the "music" event, and any other type stores the name and path in
 * AppPreferences directly and posts the event. Choosing does not close the screen.
 */
package com.my.banana.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.hwangjr.rxbus.RxBus;
import com.my.banana.AudioItemRepo;
import com.my.banana.base.download.DownloadManage;
import com.my.banana.base.download.DownloadTask;
import com.my.banana.R;
import com.my.banana.bl.aliyunplayer.AliyunPlayerManager;
import com.my.banana.bl.bizinterface.model.Mp3Info;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.common.util.AppPreferences;
import com.my.banana.dialog.MusicCutDialog;
import com.my.banana.login.callback.StatusListener;
import com.my.banana.ui.adapter.AudioAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Background music from the phone: the left tab lists the phone's audio, the right tab the music
 * this app downloaded; search narrows either list by name. Tapping a track takes it as background
 * music, as an online track is taken: type 0 opens the cut dialog first.
 */
public class LocalMusicFragment extends Fragment {
    EditText mInputEt;
    ListView mMusicLv;
    LinearLayout mEmptyLl;
    TextView mLeftTv;
    TextView mRightTv;

    /**
     * Taken from the "type" argument, or 0 when it is missing; only 0 sends a chosen track through
     * the cut dialog.
     */
    private int type;
    /**
     * False shows the phone's audio and true shows the finished downloads; only the tab clicks
     * change it.
     */
    private boolean downloadedTab;
    private List<Mp3Info> tracks = new ArrayList<>();
    /**
     * This is the list object the adapter holds, so filter clears and refills it.
     */
    private final List<Mp3Info> shown = new ArrayList<>();
    private AudioAdapter adapter;

    /**
     * Fragment arguments are restored when the fragment is recreated, so type travels in the
     * Bundle and not in a field set by the caller.
     */
    public static LocalMusicFragment newInstance(int type) {
        LocalMusicFragment fragment = new LocalMusicFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_music_models, container, false);
        ButterKnife.bind(this, view);
        // A fragment built without newInstance gets type 0.
        type = getArguments() == null ? 0 : getArguments().getInt("type", 0);
        adapter = new AudioAdapter(getActivity());
        adapter.setAudioList(shown);
        adapter.setPlayListener(new StatusListener() {
            @Override
            public void onStatus(String url, boolean playing) {
                for (Mp3Info info : shown) {
                    if (info.getUrl().equals(url)) {
                        choose(info);
                        return;
                    }
                }
            }

            @Override
            public void onCount(int count) {
            }
        });
        mMusicLv.setAdapter(adapter);
        loadTracks();
        return view;
    }

    void onClick(View view) {
        int id = view.getId();
        if (id == R.id.m_left_tv || id == R.id.m_right_tv) {
            // The clicked tab sets the source, and clicking the tab that is already active reloads
            // it too.
            downloadedTab = id == R.id.m_right_tv;
            loadTracks();
        } else if (id == R.id.m_delete_ll) {
            // Clearing the word before filtering shows the whole list again.
            mInputEt.setText("");
            filter();
        } else if (id == R.id.m_search_ll) {
            filter();
        }
    }

    private void loadTracks() {
        mLeftTv.setSelected(!downloadedTab);
        mRightTv.setSelected(downloadedTab);
        if (downloadedTab) {
            // A new list each time, so the previous source's tracks never mix in.
            tracks = new ArrayList<>();
            for (DownloadTask task : DownloadManage.getInstance().getFinishedTasks()) {
                Mp3Info info = new Mp3Info();
                info.setUrl(task.localPath);
                info.setTitle(task.name);
                info.setFileName(task.name);
                // Reads the duration from each file's metadata, one lookup per task, on the UI
                // thread.
                info.setDuration(AliyunPlayerManager.getInstance().getMetadataDuration(task.localPath));
                tracks.add(info);
            }
        } else {
            tracks = AudioItemRepo.load(getActivity());
        }
        filter();
    }

    private void filter() {
        String word = mInputEt.getText().toString().trim();
        shown.clear();
        for (Mp3Info info : tracks) {
            // A null name counts as "", so it matches only an empty search.
            String name = info.getFileName() == null ? "" : info.getFileName();
            if (word.isEmpty() || name.contains(word)) {
                shown.add(info);
            }
        }
        adapter.notifyDataSetChanged();
        mEmptyLl.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void choose(Mp3Info info) {
        // Uses the title first and the file name when there is no title.
        String name = info.getTitle() == null ? info.getFileName() : info.getTitle();
        if (type == 0) {
            // Wraps the local file as a DownloadTask whose url and localPath are both the file
            // path, with taskFrom Local, so the cut dialog takes it like a downloaded track.
            DownloadTask task = new DownloadTask();
            task.name = name;
            task.url = info.getUrl();
            task.localPath = info.getUrl();
            task.taskFrom = DownloadTask.TaskFrom.Local;
            MusicCutDialog dialog = new MusicCutDialog(getActivity());
            dialog.setTask(task);
            // The callback does not check ok, and it writes no name or path; it only sets the flag
            // and posts "music".
            dialog.setCutCallback(ok -> {
                AppPreferences.getInstance().setIsBackgroundMusic(true);
                RxBus.get().post("refresh", new RefreshEvent("music"));
            });
            dialog.show();
        } else {
            AppPreferences.getInstance().setBackgroundMusicName(name);
            // Stored as name;url, e.g. "Rain;/sdcard/Music/rain.mp3".
            AppPreferences.getInstance().setBackgroundMusicPath(name + ";" + info.getUrl());
            AppPreferences.getInstance().setIsBackgroundMusic(true);
            RxBus.get().post("refresh", new RefreshEvent("music"));
        }
    }
}
