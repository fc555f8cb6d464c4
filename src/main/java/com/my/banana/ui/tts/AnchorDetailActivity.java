/*
 * Shows a swipeable pager of voice anchors, and for the selected anchor shows its description,
 * price tiers and playable samples. Each page change calls showAnchor, which builds the price rows
 * and posts message 1 to the handler; the handler then fills the lists and text. If the anchor at
 * a position is null, message 2 retries showAnchor one second later with the loading overlay
 * shown. The select button stores the anchor's settings in AppPreferences, posts refresh events on
 * RxBus and finishes the activity.
 */
package com.my.banana.ui.tts;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.bl.tts.Anchor;
import com.my.banana.bl.tts.AnchorManager;
import com.my.banana.common.util.AppPreferences;
import com.my.banana.common.util.AppUtils;
import com.my.banana.DepthPageTransformer;
import com.my.banana.common.util.ScreenUtil;
import com.my.banana.dialog.DialogHelper;
import com.my.banana.ui.adapter.AnchorPagerAdapter;
import com.my.banana.ui.adapter.AnchorSampleAdapter;
import com.my.widget.ProgressWheel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class AnchorDetailActivity extends BaseActivity implements View.OnTouchListener, View.OnClickListener, AnchorSampleAdapter.SamplePlayListener, AnchorPagerAdapter.OnLoadedListener ,ViewPager.OnPageChangeListener{
    /**
     * 配音员id
     */
    private String voiceId = "";
    /**
     * Anchor for the page most recently passed to showAnchor; the handler reads it when message 1
     * runs.
     */
    private Anchor currentAnchor;
    private ViewPager viewPager;
    private TextView introductionView;
    private ListView priceListView, sampleListView;
    private LinearLayout priceLayout;
    private AnchorPagerAdapter pagerAdapter;
    private List<Anchor> anchors;
    private RelativeLayout loadingLayout;
    private ProgressWheel progressWheel;
    private ScrollView scrollView;
    private AnchorSampleAdapter sampleAdapter;
    /**
     * Set to true on the first onLoaded callback.
     */
    private boolean pageScrolled = false;

    /**
     * Price rows for the current anchor, each with "range" and "price" keys that the SimpleAdapter
     * in message 1 maps to R.id.range and R.id.price.
     */
    List<Map<String, Object>> priceItems = new ArrayList<Map<String, Object>>();
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 runs after showAnchor has filled priceItems, and redraws the detail
                // area for currentAnchor.
                case 1:
                    introductionView.setText(currentAnchor.getDetail().getAnchor().getDesc());
                    priceListView.setAdapter(new SimpleAdapter(AnchorDetailActivity.this, priceItems,
                            R.layout.price_item, new String[]{"range", "price"}, new int[]{
                            R.id.range, R.id.price}));
                    sampleAdapter = new AnchorSampleAdapter(AnchorDetailActivity.this, currentAnchor.getDetail().getSample(),
                            AnchorDetailActivity.this);
                    // The anchor's type string is comma-separated, so "a,b" gives the sample
                    // adapter the tags a and b.
                    sampleAdapter.setTags(Arrays.asList(currentAnchor.getDetail().getAnchor().getType().split(",")));
                    sampleListView.setAdapter(sampleAdapter);
                    // The lists are made non-focusable and the introduction takes focus, so the
                    // page does not jump to a list.
                    priceListView.setFocusable(false);
                    sampleListView.setFocusable(false);
                    // The list heights are set after their adapters are attached, because
                    // setListViewHeight measures the adapter's rows.
                    setListViewHeight(priceListView);
                    setListViewHeight(sampleListView);
                    introductionView.setFocusable(true);
                    introductionView.setFocusableInTouchMode(true);
                    introductionView.requestFocus();
                    // Posting the scroll lets it run after the new list heights are laid out, so
                    // the page starts at the top.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_UP);
                        }
                    });
                    loadingLayout.setVisibility(View.GONE);
                    break;
                // Message 2 is the delayed retry queued by showAnchor when the anchor at arg1 was
                // null.
                case 2:
                    int arg = msg.arg1;
                    showAnchor(arg);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anchor_detail);
        voiceId = getIntent().getStringExtra("voice_id");
        // The value is read but never stored.
        getIntent().getStringExtra("from");// from 参数现在没有用的
        initViews();
    }

    /**
     * 以下是选择声音的判断
     */
    private void confirmSelect() {
        //判断存储卡权限
        if (!AppUtils.hasStoragePermission(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            // The message names the app through R.string.app_name and the method returns without
            // saving anything.
            DialogHelper.showOkDialog(this, String.format("此功能需要将合成作品存储到存储卡，您已经禁用了存储卡权限，如需使用此功能，请在\"手机设置\"->\"应用\"->\"权限管理\"里面找到%s应用，打开存储卡使用权限！", getString(R.string.app_name)));
            return;
        }
        //更换配音员时重置语速
        if (!AppPreferences.getInstance().getVoicePersonId().equals(voiceId)) {
            // The id and name are only rewritten when the anchor changes, and the speed goes back
            // to 50 at that point; picking the same anchor again keeps the user's speed.
            AppPreferences.getInstance().setVoicePersonId(voiceId);
            AppPreferences.getInstance().setVoicePersonName(AnchorManager.instance().getAnchorNameById(voiceId));
            AppPreferences.getInstance().setVoiceSpeed(50);
        }
        //保存语言
        AppPreferences.getInstance().setVoiceLanguage(currentAnchor.getDetail().getAnchor().getLg());
        AppPreferences.getInstance().setIsSVipVoicePerson(currentAnchor.getDetail().getAnchor().getIssvip());
        AppPreferences.getInstance().setIsSrt(currentAnchor.getDetail().getAnchor().getIssrt());
        if (sampleAdapter != null) {
            sampleAdapter.pausePlayback();
        }
        //发消息
        RxBus.get().post("refresh", new RefreshEvent("anchor_finish"));
        RxBus.get().post("refresh", new RefreshEvent("anchor"));
        finish();
    }

    /**
     * 初始化配音员页面
     */
    private void initViews() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.select).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.title_anchor_detail);
        applyImmersionBar(findViewById(R.id.head));
        findViewById(R.id.next).setVisibility(View.GONE);
        priceLayout = (LinearLayout) findViewById(R.id.m_price_ll);
        viewPager = (ViewPager) findViewById(R.id.vp_main_pager);
        anchors = AnchorManager.instance().getAnchors();
        priceLayout = (LinearLayout) findViewById(R.id.m_price_ll);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        progressWheel.setBarWidth(ScreenUtil.dpToPx(1.5f));
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        // The page for the incoming voiceId is found before the adapter is attached, so the pager
        // can open on that anchor.
        int position = AnchorManager.instance().getPositionById(voiceId);
        pagerAdapter = new AnchorPagerAdapter(this, anchors, this);
        // Up to four pages on each side of the current one stay alive.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);
        //设置滚动的动画效果
        viewPager.setPageTransformer(false, new DepthPageTransformer());
        viewPager.setCurrentItem(position);
        // The listener is added after setCurrentItem, so the first page does not reach
        // onPageSelected; showAnchor is called directly at the end instead.
        viewPager.addOnPageChangeListener(this);
        introductionView = (TextView) findViewById(R.id.introduction);
        priceListView = (ListView) findViewById(R.id.price);
        sampleListView = (ListView) findViewById(R.id.sample_list);
        showAnchor(position);
    }

    @Override
    public void onPageSelected(int position) {
        showAnchor(position);
    }

    private void showAnchor(int position) {
        // With no anchors, nothing on screen changes and the loading overlay keeps whatever state
        // it had.
        if (anchors == null || anchors.isEmpty()) {
            return;
        }
        currentAnchor = anchors.get(position);
        com.my.banana.common.util.ErrorReporter.report(new Gson().toJson(currentAnchor));

        // A null entry shows the loading overlay and queues one retry for this position; removing
        // message 2 first keeps only one retry pending.
        if (currentAnchor == null) {
            loadingLayout.setVisibility(View.VISIBLE);
            handler.removeMessages(2);
            Message msg = handler.obtainMessage(2);
            msg.arg1 = position;
            handler.sendMessageDelayed(msg, 1000);
            return;
        }
        //svip配音员隐藏价格
        if ("1".equals(currentAnchor.getDetail().getAnchor().getIssvip())) {
            priceLayout.setVisibility(View.GONE);
        } else {
            priceLayout.setVisibility(View.VISIBLE);
        }
        // A valid anchor cancels any pending retry, so a late message 2 cannot switch back to an
        // older page.
        handler.removeMessages(2);
        loadingLayout.setVisibility(View.GONE);
        // voiceId follows the displayed page, which is the id confirmSelect saves.
        voiceId = currentAnchor.getDetail().getAnchor().getId();
        // The price string holds tiers separated by "|", each as "upper,price". For "100,2|300,5"
        // the rows are "1-100" priced "2" and "101-300" priced "5", each with the words or coins
        // string after it. A tier without a comma or with a non-numeric bound throws.
        String[] split = currentAnchor.getDetail().getAnchor().getPrice().split("\\|");
        priceItems.clear();
        String preRange = "0";
        for (String priceItem : split) {
            String curRange = priceItem.split(",")[0];
            Map<String, Object> temp = new HashMap<String, Object>();
            temp.put("range", (Integer.parseInt(preRange) + 1) + "-" + Integer.parseInt(curRange) + " " + getString(R.string.words));
            temp.put("price", priceItem.split(",")[1] + " " + getString(R.string.coins));
            priceItems.add(temp);
            preRange = curRange;
        }
        // Only the newest display request is kept when pages change fast.
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
        //暂停声音播放
        if (sampleAdapter != null) {
            sampleAdapter.pausePlayback();
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Touches on the view using this listener are passed to the pager, so swiping there turns
        // pages.
        return viewPager.dispatchTouchEvent(motionEvent);
    }

    /**
     * Makes a ListView as tall as all its rows, for use inside a ScrollView. Each row is measured
     * with unspecified size and the heights are summed, plus one divider between each pair: three
     * rows of 40px with 1px dividers give 122px. It does nothing if no adapter is attached.
     */
    public static void setListViewHeight(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        layoutParams.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both buttons stop sample playback before leaving the screen: select does this inside
        // confirmSelect.
        if (id == R.id.select) {
            confirmSelect();
        } else if (id == R.id.back) {
            //暂停声音播放
            if (sampleAdapter != null) {
                sampleAdapter.pausePlayback();
            }
            onBackPressed();
        }
    }

    @Override
    public void onPlayStart() {
    }

    @Override
    public void onLoaded() {
        if (!pageScrolled) {
            pageScrolled = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping all pending messages stops message 1 or 2 from updating views after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        //暂停声音播放
        if (sampleAdapter != null) {
            sampleAdapter.pausePlayback();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
