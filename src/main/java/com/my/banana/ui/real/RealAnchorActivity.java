/*
 * Shows the voice-anchor categories as sliding tabs over a ViewPager, with one SampleListFragment
 * page per category name. The category list comes from RealAnchorManager's cache, or from an
 * AnchorTypeApi request parsed with Gson when the cache returns null. Both paths fill anchorTypes
 * and then post message 1000 to typeHandler. The handler builds the tab titles, the fragments and
 * the pager adapter, then selects the tab passed in the "index" extra. The back image finishes the
 * activity.
 */
package com.my.banana.ui.real;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.bl.bizinterface.AnchorTypeApi;
import com.my.banana.bl.bizinterface.model.AnchorTypes;
import com.my.banana.bl.tts.RealAnchorManager;
import com.my.banana.common.util.ToastUtil;
import com.my.banana.login.callback.LoginListener;
import com.my.banana.ui.adapter.FragmentListAdapter;
import com.my.banana.ui.fragment.SampleListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 配音分类页
 */
public class RealAnchorActivity extends BaseActivity {
    @BindView(R.id.m_back_iv)
    ImageView mBackIv;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.title_layout)
    RelativeLayout mRootLl;
    @BindView(R.id.m_slide_tab)
    SlidingTabLayout mTabLayout;
    @BindView(R.id.viewpager)
    ViewPager mViewPager;

    /**
     * Tab titles, built in the handler in the same order as anchorTypes.
     */
    String[] categoryNames;
    /**
     * Tab to open, read from the "index" extra in onCreate; it defaults to 0.
     */
    int selectedIndex;
    List<AnchorTypes.ItemsBean> anchorTypes = new ArrayList<>();
    List<Fragment> categoryFragments = new ArrayList<>();

    private void initView () {
        mTitleTv.setText("配音分类");

        AnchorTypes response = RealAnchorManager.instance().getAnchorTypes();
        // A null cache means the categories have not been loaded yet, so they are requested from
        // the server; otherwise the cached items are used directly.
        if (response == null) {
            fetchAnchorTypes();
        } else {
            anchorTypes = response.getItems();
            typeHandler.sendEmptyMessage(1000);
        }
    }

    private void fetchAnchorTypes () {
        AnchorTypeApi request = new AnchorTypeApi(this);
        request.loadAnchorTypes(new LoginListener() {
            @Override
            public void onSuccess(String responseStr) {
                Gson gson = new Gson();
                AnchorTypes response = gson.fromJson(responseStr, AnchorTypes.class);
                // Appends the parsed items to the list the handler reads; on failure only a toast
                // is shown and no tabs are built.
                anchorTypes.addAll(response.getItems());
                typeHandler.sendEmptyMessage(1000);
            }

            @Override
            public void onFailed(String showErrorMessage) {
                ToastUtil.show(RealAnchorActivity.this, showErrorMessage);
            }
        });
    }

    Handler typeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // For example, three categories give a three-element title array and three fragments,
            // each created with its category name, and both the pager and the tab bar move to
            // selectedIndex.
            if (message.what == 1000) {
                categoryNames = new String[anchorTypes.size()];
                for (int i = 0; i < anchorTypes.size(); i++) {
                    categoryNames[i] = anchorTypes.get(i).getName();
                    categoryFragments.add(SampleListFragment.newInstance(anchorTypes.get(i).getName()));
                }
                mViewPager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(), categoryFragments));
                mTabLayout.setViewPager(mViewPager, categoryNames);
                mTabLayout.setCurrentTab(selectedIndex);
                mViewPager.setCurrentItem(selectedIndex);
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    @OnClick
    public void onClick () {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_anchor);

        ButterKnife.bind(this);

        // Read before initView so that selectedIndex is already set when the handler selects a
        // tab, including on the cached path where message 1000 is posted at once.
        selectedIndex = getIntent().getIntExtra("index", 0);
        initView();
    }
}
