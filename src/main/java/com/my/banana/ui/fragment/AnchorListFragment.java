/*
 * Shows a list of anchors filtered by a type argument, taking the data from the RealAnchorManager
 * singleton if it is already loaded, or else fetching it through ConfigLoader. A fetched result is
 * parsed with Gson, stored in the manager and written back to the real-anchors file as JSON.
 * Whichever path fills anchorList, it sends message 1001 so the handler gives that list to the
 * adapter. Tapping a row opens RealAnchorDetailActivity with that anchor's id.
 */
package com.my.banana.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.my.banana.R;
import com.my.banana.bl.bizinterface.ConfigLoader;
import com.my.banana.bl.bizinterface.model.AnchorDetails;
import com.my.banana.bl.tts.RealAnchorManager;
import com.my.banana.login.callback.LoginListener;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.ui.adapter.AnchorAdapter;
import com.my.banana.ui.real.RealAnchorDetailActivity;

import java.util.List;

public class AnchorListFragment extends Fragment implements AdapterView.OnItemClickListener {
    ListView listView;
    com.my.banana.ui.adapter.AnchorAdapter adapter;
    private List<AnchorDetails.AnchorsBean> anchorList;
    /**
     * Message 1001 is the only signal this fragment uses: it hands the current anchorList to the
     * adapter and redraws the list, so every path that changes anchorList must send it afterwards.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == 1001) {
                adapter.setAnchors(anchorList);
                adapter.notifyDataSetChanged();
            }
            return false;
        }
    });
    String type;

    public static AnchorListFragment newInstance(String type) {
        AnchorListFragment fragment = new AnchorListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void loadAnchorDetails() {
        new ConfigLoader(getActivity()).loadByType(null, new LoginListener() {
            @Override
            public void onSuccess(String msg) {
                AnchorDetails anchors = new Gson().fromJson(msg, AnchorDetails.class);
                RealAnchorManager.instance().setAnchorDetails(anchors);
                // type must have been set through newInstance because it is dereferenced here; "0"
                // selects the full anchor list, and any other value goes to getAnchorsByType.
                if (type.equals("0")) {
                    anchorList = RealAnchorManager.instance().getAnchors().getAnchors();
                } else {
                    anchorList = RealAnchorManager.instance().getAnchorsByType(type);
                }
                FileUtil.writeStringToFile(StoragePaths.getRealAnchorsFile(), JSON.toJSONString(anchors), false);
                // The list is applied by posting to the handler, not by touching the adapter from
                // this callback.
                handler.sendEmptyMessage(1001);
            }

            @Override
            public void onFailed(String message) {

            }
        });
    }

    private void initData() {
        if (getArguments() != null) {
            type = getArguments().getString("type");
        }
        AnchorDetails anchorDetails = RealAnchorManager.instance().getAnchors();
        if (anchorDetails == null || anchorDetails.getAnchors() == null) {
            loadAnchorDetails();
        } else {
            // Same type rule as in the load callback: "0" takes every anchor, and any other value
            // filters by type.
            if (type.equals("0")) {
                anchorList = RealAnchorManager.instance().getAnchors().getAnchors();
            } else {
                anchorList = RealAnchorManager.instance().getAnchorsByType(type);
            }
            // The message is only queued here, so on the same thread the adapter is created below
            // before handleMessage uses it.
            handler.sendEmptyMessage(1001);
        }
        adapter = new AnchorAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_real_list, null);
        listView = view.findViewById(R.id.m_real_lv);
        initData();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending 1001 so a late load result is not applied after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(getActivity(), RealAnchorDetailActivity.class);
        // Position i indexes anchorList, the same list the handler gave the adapter, so row and
        // anchor match.
        intent.putExtra("id", anchorList.get(i).getAnchor().getId());
        startActivity(intent);
    }
}
