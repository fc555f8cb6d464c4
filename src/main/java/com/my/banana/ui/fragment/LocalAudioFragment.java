/*
 * Lists the device's audio so it can be added as media. onCreateView wires an AudioAdapter to the
 * audios list and calls refresh, which reloads the list from AudioItemRepo on the calling thread.
 * When the adapter reports a URL, the first matching track is posted with "update_audio" on the
 * "refresh" bus, and the activity closes.
 */
package com.my.banana.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.hwangjr.rxbus.RxBus;
import com.my.banana.AudioItemRepo;
import com.my.banana.R;
import com.my.banana.bl.bizinterface.model.Mp3Info;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.login.callback.StatusListener;
import com.my.banana.ui.adapter.AudioAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's audio files to add as media; tapping one posts "update_audio" with it and closes the
 * screen.
 */
public class LocalAudioFragment extends Fragment {
    /**
     * The adapter shares this list, so refresh clears and refills it instead of replacing it.
     */
    private final List<Mp3Info> audios = new ArrayList<>();
    private AudioAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_models, container, false);
        adapter = new AudioAdapter(getActivity());
        adapter.setAudioList(audios);
        adapter.setPlayListener(new StatusListener() {
            @Override
            public void onStatus(String url, boolean playing) {
                // Any status event selects the track, playing or not; a URL that matches nothing
                // does nothing.
                for (Mp3Info info : audios) {
                    if (info.getUrl().equals(url)) {
                        RefreshEvent event = new RefreshEvent("update_audio");
                        event.setInfo(info);
                        RxBus.get().post("refresh", event);
                        requireActivity().finish();
                        return;
                    }
                }
            }

            @Override
            public void onCount(int count) {
            }
        });
        ListView listView = view.findViewById(R.id.m_list_lv);
        listView.setEmptyView(view.findViewById(R.id.m_empty_tv));
        listView.setAdapter(adapter);
        refresh();
        return view;
    }

    /** Reads the phone's audio again; does nothing before the list is shown. */
    public void refresh() {
        if (adapter == null) {
            return;
        }
        audios.clear();
        // The load runs on the calling thread, which is the UI thread when called from
        // onCreateView.
        audios.addAll(AudioItemRepo.load(getActivity()));
        adapter.notifyDataSetChanged();
    }
}
