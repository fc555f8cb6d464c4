/*
 * Hosts two tabbed lists in a ViewPager, a works list and a local audio list, under a white title
 * bar with a back arrow. onCreate reads the starting tab from the "index" extra, binds the views
 * and then calls initView. initView builds the fragments, adapter and tabs, then hooks page
 * changes so that moving between pages calls a refresh method on one of the two fragments.
 */
package com.my.banana.ui.tools;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.ui.adapter.FragmentListAdapter;
import com.my.banana.ui.fragment.LocalAudioFragment;
import com.my.banana.ui.fragment.MyWorksFragment;

import java.util.ArrayList;
import java.util.List;

public class AddMediaActivity extends BaseActivity {
    ImageView backImage;
    TextView titleText;
    RelativeLayout titleLayout;
    SlidingTabLayout slidingTabLayout;
    ViewPager viewPager;

    /**
     * Tab labels in the same order as the fragments added in initView; SlidingTabLayout pairs them
     * with pages by position.
     */
    String[] tabTitles = new String[]{"我的作品", "本地音频"};

    /**
     * The page listener casts index 0 to MyWorksFragment and index 1 to LocalAudioFragment, so the
     * add order in initView must stay the same.
     */
    List<Fragment> fragments = new ArrayList<>();

    private void initView() {
        applyImmersionBar(findViewById(R.id.head));
        backImage.setImageResource(R.mipmap.icon_arrow_left_black);
        titleLayout.setBackgroundColor(ContextCompat.getColor(this,R.color.white));
        titleText.setText("作品");
        titleText.setTextColor(ContextCompat.getColor(this,R.color.title_txt));

        fragments.add(new MyWorksFragment());
        fragments.add(new LocalAudioFragment());

        viewPager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(), fragments));
        // startIndex comes from the launching intent; it is 0, the first tab, when no extra is
        // given.
        viewPager.setCurrentItem(startIndex);
        slidingTabLayout.setViewPager(viewPager, tabTitles);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Selecting page 1 refreshes the works fragment at index 0; any other position,
                // including 0, refreshes the local audio fragment at index 1.
                if (position == 1) {
                    MyWorksFragment fragment = (MyWorksFragment) fragments.get(0);
                    fragment.refreshData();
                } else {
                    LocalAudioFragment fragment = (LocalAudioFragment) fragments.get(1);
                    fragment.refresh();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // This callback fires repeatedly while a page is dragged, so the matching refresh
                // call runs on every scroll step, not once per page.
                if (position == 1) {
                    MyWorksFragment fragment = (MyWorksFragment) fragments.get(0);
                    fragment.refreshData();
                } else {
                    LocalAudioFragment fragment = (LocalAudioFragment) fragments.get(1);
                    fragment.refresh();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    int startIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_list);
        // Read before initView runs, because setCurrentItem uses it there.
        startIndex = getIntent().getIntExtra("index", 0);
        backImage = (ImageView) findViewById(R.id.m_back_iv);
        titleText = (TextView) findViewById(R.id.m_title_tv);
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.m_slide_tab);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Every view above must be bound first, since initView dereferences each of them.
        initView();
    }

}
