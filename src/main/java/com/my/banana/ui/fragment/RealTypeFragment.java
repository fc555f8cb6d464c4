/*
 * Shows the categories of voice actors and opens RealAnchorActivity with the tapped row's index.
 * The categories come from RealAnchorManager when it already holds them. Otherwise AnchorTypeApi
 * fetches them, Gson parses the JSON, and view.post sets the result on the adapter on the UI
 * thread.
 */
package com.my.banana.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.my.banana.R;
import com.my.banana.bl.bizinterface.AnchorTypeApi;
import com.my.banana.bl.bizinterface.model.AnchorTypes;
import com.my.banana.bl.tts.RealAnchorManager;
import com.my.banana.ui.adapter.TypeAdapter;
import com.my.banana.ui.real.RealAnchorActivity;

/**
 * The categories of voice actors; tapping one opens the actors on that category's tab.
 */
public class RealTypeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_models, container, false);
        TypeAdapter adapter = new TypeAdapter(getActivity());
        AnchorTypes types = RealAnchorManager.instance().getAnchorTypes();
        if (types != null) {
            adapter.setItemList(types.getItems());
        } else {
            // None held yet (the start's preload may not have run): loaded here, as the sample list loads the actors.
            new AnchorTypeApi(getActivity()).loadAnchorTypes(result -> view.post(() -> {
                // notifyDataSetChanged is needed here because the adapter is already attached when
                // the result arrives; in the other branch the items are set before setAdapter.
                adapter.setItemList(new Gson().fromJson(result, AnchorTypes.class).getItems());
                adapter.notifyDataSetChanged();
            }));
        }
        ListView listView = view.findViewById(R.id.m_list_lv);
        listView.setEmptyView(view.findViewById(R.id.m_empty_tv));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, item, position, id) -> {
            Intent intent = new Intent(getActivity(), RealAnchorActivity.class);
            // Only the row position is sent as "index", not the category itself.
            intent.putExtra("index", position);
            startActivity(intent);
        });
        return view;
    }
}
