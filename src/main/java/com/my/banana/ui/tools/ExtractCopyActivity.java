/*
 * Hosts a three-page swipeable screen for extracting text from short-video links, local
 * audio/video files and Txt/Word documents. onCreate inflates the layout and then calls initView,
 * which wires the header, the back button, a ViewPager filled by the inner TabAdapter, and a
 * SlidingTabLayout that shows the tabTitles entries. The page-change callbacks are registered but
 * do nothing.
 */
package com.my.banana.ui.tools;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.ui.fragment.ExtractCopyFragment;
import com.my.banana.ui.fragment.ExtractCopyOnlineFragment;
import com.my.banana.ui.fragment.LocalTextImportFragment;

/**
 * 提取音视频文案
 */

public class ExtractCopyActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * tabTitles sets both the page count and each tab's label, so it has to stay in step with the
     * cases in TabAdapter.getItem.
     */
    private String[] tabTitles = new String[]{"短视频链接", "本地音视频", "Txt/Word"};
    private TabAdapter tabAdapter;

    private void initView() {
        ((TextView) findViewById(R.id.title)).setText("提取文案");
        applyImmersionBar(findViewById(R.id.head));
        findViewById(R.id.back).setOnClickListener(this::onBackClicked);
        viewPager = findViewById(R.id.vp);
        viewPager.addOnPageChangeListener(this);
        tabLayout = findViewById(R.id.tl_1);
        // The adapter is attached to the pager before setViewPager, because the tab layout builds
        // its tabs from the pager adapter's titles.
        tabAdapter = new TabAdapter(getSupportFragmentManager());
        viewPager.setAdapter(tabAdapter);
        tabLayout.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
        // With the limit equal to the page count (3), every fragment is kept alive, so switching
        // tabs never recreates a page or loses its state.
        viewPager.setOffscreenPageLimit(tabTitles.length);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extract_copy);
        initView();
    }


    private class TabAdapter extends FragmentPagerAdapter {
        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each position maps to one fragment type, and the position is passed on to
            // newInstance.
            switch (position) {
                case 0:
                    return ExtractCopyOnlineFragment.newInstance(position);
                case 1:
                    return ExtractCopyFragment.newInstance(position);
                case 2:
                // Position 2 and any index outside 0–1 both fall through to the text-import page.
                default:
                    return LocalTextImportFragment.newInstance(position);

            }
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

}
