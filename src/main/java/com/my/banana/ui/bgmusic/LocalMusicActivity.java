/*
 * Lists the device's audio so the user can pick background music. onCreate binds the views, hands
 * the shown list to the adapter and loads the tracks on a background thread; post brings the
 * result back, where tracks is replaced and filter runs on the UI thread. filter rebuilds shown
 * from tracks by the search word. A play event from the adapter is matched back to its track by
 * URL and passed to choose, which stores the track in AppPreferences, posts a "music" refresh on
 * the bus and closes the screen.
 */
package com.my.banana.ui.bgmusic;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.hwangjr.rxbus.RxBus;
import com.my.banana.AudioItemRepo;
import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.bl.bizinterface.model.Mp3Info;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.common.util.AppPreferences;
import com.my.banana.login.callback.StatusListener;
import com.my.banana.ui.adapter.AudioAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's audio as background music: loads it, narrows it by name on search, and a tapped
 * track becomes the background music ("music" event) and closes the screen.
 */
public class LocalMusicActivity extends BaseActivity {
    TextView mTitleTv;
    EditText mInputEt;
    ListView mLocalLv;
    LinearLayout mEmptyLl;
    LinearLayout mLoadingLl;

    /**
     * All loaded tracks. The list is replaced whole on the UI thread once loading ends and is
     * never edited in place.
     */
    private List<Mp3Info> tracks = new ArrayList<>();
    /**
     * The subset on screen. The adapter holds this same list object, so it is cleared and refilled
     * rather than replaced.
     */
    private final List<Mp3Info> shown = new ArrayList<>();
    private AudioAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_music_screens);
        ButterKnife.bind(this);
        mTitleTv.setText(R.string.local_music_screens);
        adapter = new AudioAdapter(this);
        adapter.setAudioList(shown);
        adapter.setPlayListener(new StatusListener() {
            @Override
            public void onStatus(String url, boolean playing) {
                // The adapter reports only a URL. The first shown track with that URL is chosen,
                // whether the event says playing or not.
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
        mLocalLv.setAdapter(adapter);
        mLoadingLl.setVisibility(View.VISIBLE);
        // Reading storage runs off the main thread, and the loading view stays up until post hands
        // the result back.
        new Thread(() -> {
            List<Mp3Info> list = AudioItemRepo.load(this);
            post(() -> {
                tracks = list;
                mLoadingLl.setVisibility(View.GONE);
                filter();
            });
        }).start();
    }

    void onClick(View view) {
        if (view.getId() == R.id.m_back_iv) {
            finish();
        } else if (view.getId() == R.id.m_search_ll) {
            filter();
        }
    }

    private void filter() {
        String word = mInputEt.getText().toString().trim();
        shown.clear();
        for (Mp3Info info : tracks) {
            // An empty word keeps every track. Otherwise the match is a case-sensitive substring
            // of the file name, and tracks with no file name drop out of any search.
            if (word.isEmpty() || (info.getFileName() != null && info.getFileName().contains(word))) {
                shown.add(info);
            }
        }
        adapter.notifyDataSetChanged();
        mEmptyLl.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void choose(Mp3Info info) {
        // Uses the file name when the track has no title.
        String name = info.getTitle() == null ? info.getFileName() : info.getTitle();
        AppPreferences.getInstance().setBackgroundMusicName(name);
        // The path is stored as the name, then ";", then the URL, e.g. "Song;/sdcard/a.mp3".
        AppPreferences.getInstance().setBackgroundMusicPath(name + ";" + info.getUrl());
        AppPreferences.getInstance().setIsBackgroundMusic(true);
        RxBus.get().post("refresh", new RefreshEvent("music"));
        finish();
    }
}
