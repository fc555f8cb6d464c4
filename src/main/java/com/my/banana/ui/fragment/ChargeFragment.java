/*
 * Shows a membership purchase screen with two tiers: a snapping gallery of tier cards on top, and
 * a two-page pager with a segmented tab bar below, all kept on the same tier index. newInstance
 * stores the plan lists, an upgrade item and the start page as arguments. onCreateView binds the
 * views, registers on the RxBus and runs initData, which builds the gallery, then the pager, then
 * the expiry texts. Page changes recolor the tabs, scroll the gallery and post a refresh event. A
 * "refresh" event of type "vip" rebuilds the card descriptions from stored membership status and
 * remote text.
 */
package com.my.banana.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.flyco.tablayout.listener.OnTabSelectListener;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.banana.base.ContextAccess;
import com.my.banana.R;
import com.my.banana.bl.bizinterface.model.ChargeInfo;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.remoteconfig.RemoteConfig;
import com.my.banana.common.util.AppPreferences;
import com.my.banana.common.util.AppUtils;
import com.my.banana.ui.adapter.FragmentListAdapter;
import com.my.banana.ui.adapter.VipGalleryAdapter;
import com.flyco.tablayout.SegmentTabLayout;
import com.my.utils.strings.StringUtil;

import github.hellocsl.layoutmanager.gallery.GalleryLayoutManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChargeFragment extends Fragment implements ContextAccess {
    @BindView(R.id.recycler)
    RecyclerView mVipRv;
    @BindView(R.id.stl_top)
    SegmentTabLayout mSegmentTabLayout;
    @BindView(R.id.viewpager)
    ViewPager mViewPager;
    List<Fragment> fragments = new ArrayList<>();
    VipGalleryAdapter adapter;
    String[] tabTitles = new String[]{"普通会员", "超级会员"};
    private List<ChargeInfo> vipList = new ArrayList<>();
    private List<ChargeInfo> svipList = new ArrayList<>();
    ChargeInfo upsvipInfo;
    /**
     * Start tier page, 1 when no argument gives one; the gallery listener later sets it to 0 so
     * that only one of its selection events is absorbed.
     */
    int currentIndex = 1;
    /**
     * Card descriptions indexed like the tabs, 0 for the normal tier and 1 for the super tier;
     * updateExpireText fills them and hands them to the gallery adapter.
     */
    String[] expireTexts = new String[2];
    String normalFlag, svipFlag;

    /**
     * Both lists are stored by casting to Serializable, so callers must pass list types that
     * implement it; these keys must match the ones read back in initData.
     */
    public static ChargeFragment newInstance(List<ChargeInfo> vipList, List<ChargeInfo> svipList, ChargeInfo upsvipInfo, int currentIndex) {
        ChargeFragment fragment = new ChargeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("vips", (Serializable) vipList);
        bundle.putSerializable("svips", (Serializable) svipList);
        bundle.putSerializable("upsvip", upsvipInfo);
        bundle.putInt("index", currentIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Position 0 takes the normal-tier colors and any other position the super-tier ones; the
     * indicator gets the secondary shade and the selected tab text the primary one.
     */
    private void updateTabColor(int position) {
        int color1, color2;
        if (position == 0) {
            color1 = getColor(R.color.vip2);
            color2 = getColor(R.color.vip);
        } else {
            color1 = getColor(R.color.svip2);
            color2 = getColor(R.color.svip);
        }
        mSegmentTabLayout.setIndicatorColor(color1);
        mSegmentTabLayout.setTextSelectColor(color2);
    }

    private void initData() {
        // Arguments are read before the views are built because initViewPager uses the lists, the
        // upgrade item and the start index; a missing index falls back to 1.
        if (getArguments() != null) {
            vipList = (List<ChargeInfo>) getArguments().getSerializable("vips");
            svipList = (List<ChargeInfo>) getArguments().getSerializable("svips");
            upsvipInfo = (ChargeInfo) getArguments().getSerializable("upsvip");
            currentIndex = getArguments().getInt("index", 1);
        }
        GalleryLayoutManager layoutManager = new GalleryLayoutManager(0);
        layoutManager.attach(mVipRv);
        adapter = new VipGalleryAdapter(getActivity());
        layoutManager.setItemTransformer(new ScaleTransformer());
        mVipRv.setAdapter(adapter);
        // Remove the current fling listener before attaching the snap helper below
        mVipRv.setOnFlingListener(null);

        // PagerSnapHelper throws IllegalStateException when attached while a fling listener is
        // already set, which is why the listener is cleared just above.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(mVipRv);
        layoutManager.setOnItemSelectedListener( new GalleryLayoutManager.OnItemSelectedListener() {
            @Override
            public void onItemSelected(RecyclerView recyclerView, View item, int position) {
                // The first selection reported while currentIndex is non-zero only resets it to 0
                // and leaves the pager on the start page set in initViewPager; every later
                // selection moves the pager to the selected card's position.
                if (currentIndex != 0) {
                    currentIndex = 0;
                } else {
                    mViewPager.setCurrentItem(position);
                }
            }
        });
        initViewPager();
        // This must follow the adapter creation above, since updateExpireText pushes its texts
        // into that adapter.
        updateExpireText();
    }

    private void updateExpireText() {
        String expireText1 = AppPreferences.getInstance().getVipEndTime();
        String expireText2 = AppPreferences.getInstance().getSVipEndTime();

        normalFlag = AppPreferences.getInstance().getVipStatus();
        svipFlag = AppPreferences.getInstance().getSVipStatus();
        // The remote tip holds both tiers' fallback texts separated by a pipe, escaped because
        // split takes a regex; part 0 serves the normal tier and part 1 the super tier, so at
        // least two parts are expected.
        String[] remoteText = RemoteConfig.getInstance().getVipTextTip().split("\\|");
        // With no status stored for either tier, both cards show the remote texts; otherwise each
        // tier is decided on its own, and only a flag of "1" counts as an active membership.
        if (StringUtil.isEmpty(normalFlag) && StringUtil.isEmpty(svipFlag)) {
            expireTexts[0] = remoteText[0];
            expireTexts[1] = remoteText[1];
        } else {
            if (normalFlag.equals("1")) {
                // 普通会员
                if (StringUtil.isEmpty(expireText1)) {
                    expireTexts[0] = "-";
                } else {
                    // The stored expiry must start with a four-digit year and hold at least 10
                    // characters, since both substrings index it directly; the current year comes
                    // from formatting the seconds timestamp as yyyy.
                    int year = Integer.parseInt(expireText1.substring(0, 4));// 到期时间的年
                    int nowYear = Integer.parseInt(AppUtils.formatTimestamp(System.currentTimeMillis() / 1000 + "", "yyyy"));// 现在时间的年

                    // An expiry more than 30 years ahead is shown as a lifetime membership: a year
                    // 31 ahead gives 31 > 30, while exactly 30 ahead still shows the date text.
                    if (year - nowYear > 30) {
                        // 终身会员
                        expireTexts[0] = "终身会员";
                    } else {
                        expireTexts[0] = expireText1.substring(0, 10) + "到期，购后到期时间顺序延长";
                    }
                }
            } else {
                expireTexts[0] = remoteText[0];
            }

            if (svipFlag.equals("1")) {
                // 超级会员
                if (StringUtil.isEmpty(expireText2)) {
                    expireTexts[1] = "-";
                } else {
                    // The super tier has no lifetime check and shows the first 10 characters of
                    // its expiry followed by the extension note.
                    expireTexts[1] = expireText2.substring(0, 10) + "到期，购后到期时间顺序延长";
                }
            } else {
                expireTexts[1] = remoteText[1];
            }
        }


        // The adapter receives this field's array and is notified, so the gallery cards redraw
        // with the new texts.
        adapter.setDescriptions(expireTexts);
        adapter.notifyDataSetChanged();

    }

    public ChargeFragment() {
        // The handler is created but never kept
        new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                mViewPager.setCurrentItem(currentIndex);
                return false;
            }
        });
    }

    /**
     * Pages are appended in tab order: 0 is VipFragment, 1 is SvipFragment.
     */
    private void initViewPager() {
        // Clearing first keeps the list at two pages when the view is created again and this runs
        // once more.
        fragments.clear();
        fragments.add(VipFragment.newInstance(vipList));
        fragments.add(SvipFragment.newInstance(svipList, upsvipInfo));

        mViewPager.setAdapter(new FragmentListAdapter(getChildFragmentManager(), fragments));
        // A limit of 2 covers the only other page, so both tier pages stay alive while the user
        // switches.
        mViewPager.setOffscreenPageLimit(2);

        mSegmentTabLayout.setBarStrokeColor(getColor(R.color.white));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Whether the change comes from a swipe, a tab tap or the gallery, this keeps the
                // tabs, the gallery and the tab colors in step and tells "refresh" subscribers the
                // new page through a coupon_index event.
                mSegmentTabLayout.setCurrentTab(position);
                RefreshEvent event = new RefreshEvent("coupon_index");
                event.position = position;
                RxBus.get().post("refresh", event);
                mVipRv.smoothScrollToPosition(position);
                updateTabColor(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mSegmentTabLayout.setTabData(tabTitles);
        mSegmentTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        // The start index is applied after the listeners are attached; the tab and colors are also
        // set directly rather than left to onPageSelected, which need not fire when the start page
        // is already the current one.
        mViewPager.setCurrentItem(currentIndex);
        mSegmentTabLayout.setCurrentTab(currentIndex);
        updateTabColor(currentIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_charge, null);
        // Binding must come before initData, which uses all three bound views.
        ButterKnife.bind(this, view);

        // This registration is undone in onDestroy, not when the view is destroyed.
        RxBus.get().register(this);

        initData();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    /**
     * Shrinks gallery items around their center by 10% per unit of distance from the selected
     * slot: fraction 0 gives scale 1, ±0.5 gives 0.95 and ±1 gives 0.9.
     */
    public class ScaleTransformer implements GalleryLayoutManager.ItemTransformer {

        @Override
        public void transformItem(GalleryLayoutManager layoutManager, View item, float fraction) {
            item.setPivotX(item.getWidth() / 2.0f);
            item.setPivotY(item.getHeight() / 2.0f);
            float scale = 1 - 0.1f * Math.abs(fraction);
            item.setScaleX(scale);
            item.setScaleY(scale);
        }
    }

    /**
     * Delivered on the main thread for events posted under the "refresh" tag; only events of type
     * "vip" are acted on, and they re-read the stored status so the card texts match it.
     */
    @Subscribe(
            tags = {
                    @Tag("refresh")
            },
            thread = EventThread.MAIN_THREAD
    )
    public void onRefresh(RefreshEvent refreshEvent) {
        if (refreshEvent.type.equals("vip")) {
            updateExpireText();
        }
    }
}
