/*
 * Loads text sample categories from SamplesManager, then builds one child page per category for a
 * ViewPager and fills a RecyclerView with the category names. Tapping a name moves the pager to
 * the same index and marks that name selected. The load callbacks post message 0 (success) or 1
 * (failure) to a Handler, which toggles the loading and failure views and rebuilds the pages.
 * currentPage tracks the shown page so its views can be released when the page changes.
 * MediaPlayer callbacks update or reset the playing state shown by a playback adapter, and the
 * player is released on error or destroy.
 */
package com.my.banana.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.my.banana.R;
import com.my.banana.base.ui.BaseRecyclerAdapter;
import com.my.banana.bl.bizinterface.model.TextSamplesType;
import com.my.banana.bl.tts.SamplesManager;
import com.my.banana.ui.adapter.SamplePlaybackAdapter;
import com.my.banana.ui.adapter.TextSampleAdapter;

import java.util.ArrayList;
import java.util.List;

public class TextSamplesFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    View rootView;

    private ViewPager viewPager;

    private TextView failTipView;
    private RecyclerView recyclerView;

    private TextSampleAdapter sampleTypeAdapter;

    /**
     * Index of the page shown in viewPager; onPageSelected uses it to find the page being left, so
     * it must stay a valid index into fragments.
     */
    private int currentPage = 0;
    /**
     * Backing data for the pager adapter, rebuilt by message 0 and indexed by currentPage.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private TextSamplesPagerAdapter pagerAdapter;

    List<String> typeNames;
    MediaPlayer mediaPlayer;
    /**
     * Together with playingOffset, passed to the playback adapter once the player is prepared;
     * onCompletion and onError reset both shown values to -1.
     */
    int playingIndex;
    int playingOffset;
    /**
     * Last successful load result; the Handler iterates its items when rebuilding the pages.
     */
    TextSamplesType textSamplesType;
    List<TextSamplesType.ItemsBean> items;//具体的文本样例
    SamplePlaybackAdapter textSamplesAdapter;

    public TextSamplesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity's viewpager view is passed only for layout parameters; attachToRoot false
        // leaves adding the view to the fragment system.
        rootView = inflater.inflate(R.layout.fragment_text_samples2, (ViewGroup) getActivity().findViewById(R.id.viewpager), false);

        failTipView = rootView.findViewById(R.id.fail_tip);

        viewPager = rootView.findViewById(R.id.vp);
        recyclerView = rootView.findViewById(R.id.recycler_view);

        // This fragment receives page changes itself so it can release the page being left.
        viewPager.addOnPageChangeListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

        sampleTypeAdapter = new TextSampleAdapter(requireContext());
        sampleTypeAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                // Name positions and pager positions match because both lists are filled from the
                // same items in the same order; false jumps without animation.
                viewPager.setCurrentItem(position, false);

                sampleTypeAdapter.setSelectedIndex(position);
            }
        });

        recyclerView.setAdapter(sampleTypeAdapter);

        // The loading view stays visible until the Handler receives message 0 or 1.
        loadTextSamples();

        return rootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            Intent intent = new Intent();
            // Hands result code 1000 with an empty Intent back to the starting activity before
            // closing it.
            getActivity().setResult(1000, intent);
            getActivity().finish();
        }
    }


    @Override
    public void onPageSelected(int position) {
        ((TextSamplesFragment2) fragments.get(currentPage)).releaseViews();
        currentPage = position;
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    public void resetPager() {
        // viewPager is null until onCreateView has run.
        if (viewPager != null)
            viewPager.setCurrentItem(0, false);
    }

    public void pauseCurrentFragment() {
        // The size check avoids indexing an empty list before samples have loaded.
        if (fragments.size() > 0)
            ((TextSamplesFragment2) fragments.get(currentPage)).releaseViews();
    }

    private class TextSamplesPagerAdapter extends FragmentPagerAdapter {

        public TextSamplesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each time the pager asks for a page, the current page's views are released first.
            pauseCurrentFragment();
            return fragments.get(position);
        }

        //Returns the title of the page
        @Override
        public CharSequence getPageTitle(int position) {
            // Returns an empty title when items has fewer entries than the requested position.
            if (position < items.size()) {
                return items.get(position).getName();
            }
            return "";
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // After state is restored, the pager returns to the first page without animation.
        resetPager();
    }

    void loadTextSamples() {
        rootView.findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
        SamplesManager.instance().getTextSamplesType(new SamplesManager.TextSamplesTypeListener() {
            @Override
            public void onSuccess(TextSamplesType textSamplesTypeBean) {
                textSamplesType = textSamplesTypeBean;
                // Only fields are set here; the view work is posted to the Handler as message 0.
                items = textSamplesTypeBean.getItems();
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFail() {
                handler.sendEmptyMessage(1);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    rootView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
                    failTipView.setVisibility(View.GONE);
                    // Old pages and names are cleared so a reload replaces rather than appends;
                    // with two categories, both lists end with two entries in the same order.
                    fragments.clear();
                    if (typeNames == null) {
                        typeNames = new ArrayList<>();
                    } else {
                        typeNames.clear();
                    }
                    for (TextSamplesType.ItemsBean item : textSamplesType.getItems()) {
                        fragments.add(TextSamplesFragment2.newInstance(item.getTypeId()));
                        typeNames.add(item.getName());
                    }
                    if (sampleTypeAdapter != null) {
                        sampleTypeAdapter.setItems(typeNames);
                    }
                    if (!isAdded()) {//判断该Fragment是否已经添加到activity中
                        return;
                    }
                    // getChildFragmentManager needs the fragment attached, hence the check above;
                    // the name list is already filled even if that check returns early.
                    pagerAdapter = new TextSamplesPagerAdapter(getChildFragmentManager());
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(0, false);
                    // Keeps every page alive off-screen; with 5 categories the limit is 5, so no
                    // page is destroyed while swiping.
                    viewPager.setOffscreenPageLimit(fragments.size());
                    break;
                case 1:
                    rootView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
                    failTipView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    // Message 2 starts the load again, showing the loading view.
                    loadTextSamples();
                    break;
            }
        }
    };

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (textSamplesAdapter != null) {
            // -1, -1 marks nothing as playing; notifyDataSetChanged redraws all rows with that
            // state.
            textSamplesAdapter.updatePlayingState(-1, -1);
            textSamplesAdapter.notifyDataSetChanged();

        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        try {
            if (mediaPlayer != null) {
                // The player is released and dropped, so later playback needs a new instance.
                mediaPlayer.release();
                mediaPlayer = null;
            }

            textSamplesAdapter.updatePlayingState(-1, -1);
            textSamplesAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returning false makes MediaPlayer also call onCompletion after this error.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts only once preparation finishes; then the adapter highlights playingIndex
        // and playingOffset.
        mp.start();
        textSamplesAdapter.updatePlayingState(playingIndex, playingOffset);
        textSamplesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the player when the fragment is destroyed and clears the reference.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
