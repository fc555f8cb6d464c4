/*
 * Builds a two-tab page with a white title bar whose back button is hidden. It also has a
 * scrolling notice row, shown only when RemoteConfig turns it on, and a ViewPager of two fragments
 * tied to a NavigationTabStrip. onCreateView binds the views, registers with RxBus and calls
 * initViews, which sets up the header and notice and then calls setupTabs. The close button only
 * hides the notice row.
 */
package com.my.banana.ui.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.my.banana.R;
import com.my.banana.remoteconfig.RemoteConfig;
import com.my.banana.ui.adapter.FragmentListAdapter;
import com.my.widget.NavigationTabStrip;

import java.util.ArrayList;
import java.util.List;

public class RealFragment extends Fragment {

    @BindView(R.id.m_back_iv)
    ImageView  mBackIv;
    @BindView(R.id.m_title_tv)
    TextView   mTitleTv;
    @BindView(R.id.title_layout)
    RelativeLayout mRoolLl;
    @BindView(R.id.m_marquee_tv)
    TextView   mMarqueeTv;
    @BindView(R.id.m_marquee_ll)
    LinearLayout mMarqueeLl;
    @BindView(R.id.nts_top)
    NavigationTabStrip tab;
    @BindView(R.id.viewpager)
    ViewPager mViewPager;

    /**
     * Order must match mTitles: page 0 is the type list and page 1 is the anchor list created with
     * "0".
     */
    List<Fragment> mFragments = new ArrayList<>();
    String[]       mTitles    = new String[]{"配音分类", "真人主播"};

    private void setupTabs() {
        // Cleared first so that a repeated onCreateView does not stack duplicate pages onto the
        // field's list.
        mFragments.clear();
        mFragments.add(new RealTypeFragment());
        mFragments.add(AnchorListFragment.newInstance("0"));


        // The child fragment manager is used because the pages live inside this fragment.
        mViewPager.setAdapter(new FragmentListAdapter(getChildFragmentManager(), mFragments));
        mViewPager.setCurrentItem(0);
        // With only two pages, a limit of 2 keeps both of them alive while the user swipes.
        mViewPager.setOffscreenPageLimit(2);

        tab.setTitles(mTitles);
        tab.setTypeface(Typeface.SANS_SERIF);

        // Called only after the pager has its adapter and current item, starting the strip at
        // index 0.
        tab.setViewPager(mViewPager, 0);
        tab.setStripType(NavigationTabStrip.StripType.POINT);

        tab.setActiveColor(Color.parseColor("#3A9FFB"));
        tab.setInactiveColor(Color.parseColor("#333333"));

    }

    private void initViews() {

        mBackIv.setVisibility(View.GONE);

        mRoolLl.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        mTitleTv.setText("真人配音");
        mTitleTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.title_txt));


        // The notice shows only when the flag is exactly 1; any other value leaves the row as the
        // layout defines it.
        int isShow = RemoteConfig.getInstance().getRealVoiceEnable();
        if(isShow == 1) {
            mMarqueeLl.setVisibility(View.VISIBLE);
            String realVoiceText = RemoteConfig.getInstance().getRealVoiceText();
            mMarqueeTv.setText(realVoiceText);
            // LinkMovementMethod makes links in the remote text tappable.
            mMarqueeTv.setMovementMethod(LinkMovementMethod.getInstance());
            // valueOf("MARQUEE") gives TruncateAt.MARQUEE. Together with single-line and
            // focusable, this lets the text scroll, and the repeat limit of Integer.MAX_VALUE
            // keeps it scrolling almost without end.
            mMarqueeTv.setEllipsize(TextUtils.TruncateAt.valueOf("MARQUEE"));
            mMarqueeTv.setMarqueeRepeatLimit(Integer.MAX_VALUE);
            mMarqueeTv.setSingleLine(true);
            mMarqueeTv.setFocusable(true);
            mMarqueeTv.setFocusableInTouchMode(true);
        }



        setupTabs();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied.
        View view = inflater.inflate(R.layout.fragment_real, null);
        ButterKnife.bind(this, view);

        RxBus.get().register(this);

        initViews();
        return view;
    }


    @OnClick({R.id.m_close_iv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_close_iv:
                // The hidden state is not saved, so initViews shows the notice again next time the
                // flag is 1.
                mMarqueeLl.setVisibility(View.GONE);
                break;
        }
    }

}
