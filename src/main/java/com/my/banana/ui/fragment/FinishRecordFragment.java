/*
 * Shows the stored works of type 3 as a plain title list and opens the tapped one in
 * MusicPlayerActivity2.
 */
package com.my.banana.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.my.banana.R;
import com.my.banana.bl.db.TTSData;
import com.my.banana.bl.db.TtsDataDao;
import com.my.banana.ui.play.MusicPlayerActivity2;

import java.util.ArrayList;
import java.util.List;

/**
 * The finished recordings (works of type 3); tapping one opens it in the player.
 */
public class FinishRecordFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_models, container, false);
        List<TTSData> records = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // The records and titles lists are filled in the same loop, so a row's position indexes
        // its matching record.
        for (TTSData data : TtsDataDao.getInstance(getActivity()).getAll()) {
            // Keeps only type 3 and skips every other type.
            if (data.type == 3) {
                records.add(data);
                titles.add(data.title);
            }
        }
        ListView listView = view.findViewById(R.id.m_list_lv);
        // The empty view shows when no work of type 3 exists.
        listView.setEmptyView(view.findViewById(R.id.m_empty_tv));
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, titles));
        // The works are read once, when the view is built, so works saved later show only when the
        // view is created again.
        listView.setOnItemClickListener((parent, item, position, id) ->
                MusicPlayerActivity2.start(requireActivity(), records.get(position)));
        return view;
    }
}
