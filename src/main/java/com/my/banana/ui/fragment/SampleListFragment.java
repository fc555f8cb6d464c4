/*
 * Shows real-voice samples of one type, which is passed in the arguments. If the RealAnchorManager
 * singleton already holds sample details, the list is filtered from them. Otherwise it is fetched
 * through ConfigLoader, parsed with Gson, stored in the singleton, written to a local file and
 * then filtered. Each time the list is set, message 1001 goes to the handler, which copies the
 * list into the adapter and refreshes it. Adapter callbacks play or stop a sample through
 * AliyunPlayerManager, or open MakeActivity. A row click opens the actor detail page, and the
 * player is released on completion, when the view is destroyed and before leaving.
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

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.my.banana.R;
import com.my.banana.bl.aliyunplayer.AliyunPlayerManager;
import com.my.banana.bl.bizinterface.ConfigLoader;
import com.my.banana.bl.bizinterface.model.AnchorDetails;
import com.my.banana.bl.bizinterface.model.RealInfo;
import com.my.banana.bl.bizinterface.model.RealSampleInfo;
import com.my.banana.bl.tts.RealAnchorManager;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.login.callback.LoginListener;
import com.my.banana.login.callback.StatusListener;
import com.my.banana.ui.adapter.RealSampleAdapter;
import com.my.banana.ui.real.MakeActivity;
import com.my.banana.ui.real.RealAnchorDetailActivity;
import com.my.utils.strings.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 真人样本列表
 */
public class SampleListFragment extends Fragment implements AdapterView.OnItemClickListener, AliyunPlayerManager.PlayerCallback {


    RealSampleAdapter adapter;//数据适配器
    ListView listView;//样本列表
    String sampleType;//请求所用的参数

    private List<RealSampleInfo> samples = new ArrayList<>();//所有样本数据
    /**
     * Message 1001 is the only one handled: it hands the current samples list to the adapter.
     * Returning false lets Handler's own handleMessage run too.
     */
    Handler handler = new Handler(new Handler.Callback() {//更新UI
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1001) {
                adapter.setSampleList(samples);
                adapter.notifyDataSetChanged();
            }
            return false;
        }
    });

    /**
     * Needs listView to be set already, since it attaches the adapter and click listener at the
     * end; onCreateView calls it right after findViewById.
     */
    private void initList() {
        if (getArguments() != null) {
            sampleType = getArguments().getString("type");
        }
        //查看本地是否有记录，有直接取出，没有就去服务器下载
        RealAnchorManager anchorManager = RealAnchorManager.instance();
        // A sample opens its actor, so the actors load here as on the app's start when none are held.
        if (anchorManager.getAnchors() == null) {
            anchorManager.loadData();
        }
        AnchorDetails details = anchorManager.getSample();
        // Details missing, or details without a sample list, both count as nothing cached and
        // trigger a network load.
        if (details == null || details.getSamples() == null) {
            loadSampleDetails();
        } else {
            samples = anchorManager.getSamplesByType(sampleType);
            // The message is queued rather than handled at once, so the adapter created below
            // exists by the time it is processed.
            handler.sendEmptyMessage(1001);//发送到主线程更新UI
        }
        //集合适配器
        adapter = new RealSampleAdapter(getActivity());
        // A play request with an empty or null path is ignored. A stop request always releases the
        // player.
        adapter.setListener(new StatusListener() {
            @Override
            public void onStatus(String path, boolean play) {
                if (play) {//播放
                    if (!StringUtil.isEmpty(path)) {
                        playSample(path);//样本播放
                    }
                } else {//停止
                    AliyunPlayerManager.getInstance().release();//释放播放器
                }
            }

            @Override
            public void onCount(int position) {
                AliyunPlayerManager.getInstance().release();//先释放播放器
                Intent intentMake = new Intent(getActivity(), MakeActivity.class);//启动制作页
                // Position indexes the same samples list the handler gave to the adapter, so the
                // row and the data stay aligned.
                RealSampleInfo sampleInfo = samples.get(position);
                RealInfo realInfo = new RealInfo();
                realInfo.anchorid = sampleInfo.id;
                realInfo.anchorname = sampleInfo.anchorname;
                realInfo.anchorprice = sampleInfo.price;
                realInfo.anchorPic = sampleInfo.icon;
                realInfo.sampleurl = sampleInfo.sampleurl;
                realInfo.samplename = sampleInfo.name;
                intentMake.putExtra("realInfo", realInfo);//将真人数据传递过去
                startActivity(intentMake);
                // The host activity is closed, so back from the make page does not return to this
                // list.
                getActivity().finish();//销毁本页面
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    //创建带类型参数的fragment
    public static SampleListFragment newInstance(String type) {
        // The type is stored under "type", the key initList reads back.
        SampleListFragment fragment = new SampleListFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    private void playSample(String path) {
        AliyunPlayerManager.getInstance().play(path, this);
    }

    private void loadSampleDetails() {
        // On success the parsed details replace the singleton's data and the JSON copy on disk,
        // then the list is filtered by sampleType.
        new ConfigLoader(getActivity()).loadByType("1", new LoginListener() {
            @Override
            public void onSuccess(String s) {
                //解析服务器返回的json数据
                Gson gson = new Gson();
                AnchorDetails details = gson.fromJson(s, AnchorDetails.class);
                //将格式化好的数据给到单例的采样数据对象中
                RealAnchorManager anchorManager = RealAnchorManager.instance();
                anchorManager.setSampleDetails(details);
                //保存到本地
                FileUtil.writeStringToFile(StoragePaths.getRealAnchorSamplesFile(), JSON.toJSONString(details), false);
                samples = anchorManager.getSamplesByType(sampleType);
                handler.sendEmptyMessage(1001);
            }

            @Override
            public void onFailed(String s) {

            }
        });
    }

    @Override
    public boolean onCompletion() {
        AliyunPlayerManager.getInstance().release();
        return true;
    }

    //渲染页面布局
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_real_sample, null);
        //获取listview控件
        listView = (ListView) view.findViewById(R.id.m_real_lv);
        initList();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending 1001 message so the handler does not touch the adapter after the
        // fragment is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops any sample still playing when the list view is torn down.
        AliyunPlayerManager.getInstance().release();
    }

    //点击某一项
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), RealAnchorDetailActivity.class);
        // The id of the clicked sample is passed to the detail page under the key "id".
        intent.putExtra("id", samples.get(position).id);//将样本id传递过去
        startActivity(intent);
    }


}
