/*
 * Loads background music grouped by type and shows it as a vertical tab list beside a pager.
 * Creating the view starts a background load through the repository, whose callbacks post message
 * 0 (loaded) or 1 (failed) to a handler. On 0 the handler hides the loading indicator, fills the
 * tab labels and builds one pager page per item; on 1 it shows a failure tip. Tab clicks move the
 * pager, and page changes mark the tab and stop a playing media player. A static name-to-TextView
 * map is shared by all instances and emptied when any instance's view is destroyed.
 */
package com.my.banana.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.my.banana.R;
import com.my.banana.base.download.DownloadManage;
import com.my.banana.base.ui.BaseRecyclerAdapter;
import com.my.banana.bl.bizinterface.MusicRepository;
import com.my.banana.bl.bizinterface.model.BgMusicItems;
import com.my.banana.ui.adapter.TextSampleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnlineMusicFragment extends Fragment implements View.OnClickListener,ViewPager.OnPageChangeListener{

    private ViewPager viewPager;
    /**
     * Not created in this class; when non-null it is released on a page change (only while
     * playing) and in onDestroy.
     */
    MediaPlayer mediaPlayer;
    List<String> tabNames;
    private TextSampleAdapter tabAdapter;
    private RecyclerView recyclerView;
    /**
     * Set from the load callback and read by the handler and pager adapter; item i backs both page
     * i and tab label i.
     */
    List<BgMusicItems> musicItems;
    private TabPagerAdapter pagerAdapter;
    MusicRepository musicRepository;
    LinearLayout loadingLayout;
    /**
     * Read from the "type" argument in loadData and passed unchanged to every page fragment.
     */
    int musicType;
    private TextView failTip;
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (null == getView()) {
                return;
            }
            switch (message.what) {
                case 0: {
                    loadingLayout.setVisibility(View.GONE);
                    failTip.setVisibility(View.GONE);
                    // The label list is reused across reloads and cleared first, so a second
                    // successful load does not append its names after the old ones.
                    if(tabNames == null){
                        tabNames = new ArrayList<>();
                    }else{
                        tabNames.clear();
                    }
                    for(BgMusicItems item:musicItems){
                        tabNames.add(item.getTypename());
                    }
                    // A fresh adapter is built on each success so its page count matches the newly
                    // loaded list.
                    pagerAdapter = new TabPagerAdapter(getParentFragmentManager());
                    viewPager.setAdapter(pagerAdapter);
                    if(null != tabAdapter) {
                        tabAdapter.setItems(tabNames);
                    }
                    viewPager.setCurrentItem(0,false);
                    // The limit equals the item count, so every page is kept alive; with 4 types,
                    // up to 4 pages on each side stay created.
                    viewPager.setOffscreenPageLimit(musicItems.size());
                    break;
                }
                case 1: {
                    loadingLayout.setVisibility(View.GONE);
                    failTip.setVisibility(View.VISIBLE);
                    break;
                }
            }

        }
    };

    public static OnlineMusicFragment newInstance(int musicType) {
        OnlineMusicFragment fragment = new OnlineMusicFragment();
        Bundle args = new Bundle();
        // Stored under "type", the key loadData reads back.
        args.putInt("type", musicType);
        fragment.setArguments(args);
        return fragment;
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return musicItems.get(position).typename;
        }


        @Override
        public int getCount() {
            return musicItems.size();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment exists yet for the position;
            // each page gets its own item plus the shared music type.
            return MusicSelectFragment.newInstance(musicItems.get(position), musicType);
        }

    }


    /**
     * Static, so one map serves every instance; created lazily by putTabView and set to null again
     * in onDestroyView.
     */
    public static Map<String, TextView> tabViews = null;

    public static void putTabView(String name, TextView tab) {
        if (null == tabViews) {
            tabViews = new HashMap<>();
        }
        tabViews.put(name, tab);
    }

    public static TextView getTabView(String name) {
        // Returns null both when the map does not exist and when the name is unknown.
        return null != tabViews ? tabViews.get(name) : null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                Intent intent = new Intent();
                // Reports result code 1000 with an empty intent before closing the host activity.
                getActivity().setResult(1000, intent);
                getActivity().finish();
                break;

            default:
                break;
        }
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null root, so the root's layout parameters are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_online_music2,null);
        failTip = view.findViewById(R.id.fail_tip);
        viewPager =  view.findViewById(R.id.vp);
        viewPager.addOnPageChangeListener(this);
        loadingLayout = view.findViewById(R.id.loading_layout);

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        tabAdapter = new TextSampleAdapter(requireContext());
        tabAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                // Selection is set explicitly as well, because tapping the page already shown does
                // not fire onPageSelected.
                viewPager.setCurrentItem(position,false);
                tabAdapter.setSelectedIndex(position);
            }
        });
        recyclerView.setAdapter(tabAdapter);
        // Must follow the lookups above, since loadData shows loadingLayout immediately.
        loadData();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mediaPlayer) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != pagerAdapter) {
            // The next successful load builds a new adapter.
            pagerAdapter = null;
        }
        if (null != tabViews) {
            // Because the map is static, this also empties entries put there while other instances
            // were showing.
            tabViews.clear();
            tabViews = null;
        }
        // Clears pending 0/1 messages so no queued update reaches a destroyed view.
        if (null != messageHandler) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        // Detaches the listener from the shared download manager so it no longer refers to this
        // fragment.
        DownloadManage.getInstance().setListener(null);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (null != tabAdapter) {
            tabAdapter.setSelectedIndex(position);
        }
        // Only a player that is currently playing is stopped; a paused one stays alive until
        // onDestroy.
        if (null != mediaPlayer && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    void loadData(){
        // Without arguments musicType keeps its current value, 0 on a new instance.
        if(getArguments() != null) {
            musicType = getArguments().getInt("type", 0);
        }
        loadingLayout.setVisibility(View.VISIBLE);
        // Results reach the UI through messageHandler, not onPostExecute, so doInBackground just
        // returns null.
        AsyncTask<Void,Void,String> asyncTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // Created on the first load and reused by later ones.
                if (null == musicRepository) {
                    musicRepository = new MusicRepository();
                }
                musicRepository.loadMusicItems(false,new MusicRepository.LoadCallback() {
                    @Override
                    public void onSuccess(ArrayList<BgMusicItems> items) {
                        // The list is stored before message 0 is sent so the handler reads the new
                        // items.
                        musicItems = items;
                        // The handler ignores messages while there is no view, so a result that
                        // arrives after the view is gone is dropped instead of touching released views.
                        if (null != messageHandler) {
                            messageHandler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void onFailed() {
                        if (null != messageHandler) {
                            messageHandler.sendEmptyMessage(1);
                        }
                    }
                }, getContext());
                musicRepository.loadMusic(getContext());
                return null;
            }
        };
        asyncTask.execute();
    }
}
