/*
 * Lists every stored work by title so it can be added as media. refreshData reloads works and
 * titles from TtsDataDao together, and a tap posts the work at that position with
 * "update_audio_work" on the "refresh" bus and closes the activity.
 */
package com.my.banana.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.hwangjr.rxbus.RxBus;
import com.my.banana.R;
import com.my.banana.bl.db.TTSData;
import com.my.banana.bl.db.TtsDataDao;
import com.my.banana.bl.rxbus.RefreshEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's works to add as media; tapping one posts "update_audio_work" with it and closes the
 * screen.
 */
public class MyWorksFragment extends Fragment {
    private final List<TTSData> works = new ArrayList<>();
    /**
     * Kept parallel to works: entry i is the title of works.get(i), which is how a clicked
     * position finds its work.
     */
    private final List<String> titles = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_models, container, false);
        // The ArrayAdapter wraps the titles list itself, so titles is cleared and refilled and
        // never replaced.
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, titles);
        ListView listView = view.findViewById(R.id.m_list_lv);
        listView.setEmptyView(view.findViewById(R.id.m_empty_tv));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, item, position, id) -> {
            RefreshEvent event = new RefreshEvent("update_audio_work");
            event.setTtsData(works.get(position));
            RxBus.get().post("refresh", event);
            requireActivity().finish();
        });
        refreshData();
        return view;
    }

    /** Reads the works again; does nothing before the list is shown. */
    public void refreshData() {
        if (adapter == null) {
            return;
        }
        works.clear();
        titles.clear();
        // No type filter is applied, so every stored work is listed.
        works.addAll(TtsDataDao.getInstance(getActivity()).getAll());
        for (TTSData data : works) {
            titles.add(data.title);
        }
        // Both lists are rebuilt before the adapter is notified, so the view never sees them at
        // different lengths.
        adapter.notifyDataSetChanged();
    }
}
