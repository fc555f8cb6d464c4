/*
 * Lets the user page through the anchors held by RealAnchorManager and, for the anchor on screen,
 * shows its description, per-character price and sample list. currentPosition starts from the
 * anchor whose id comes in the "id" extra, then follows the pager; each page change stops playback
 * and refreshes the details. Tapping a sample row plays or stops its audio through
 * AliyunPlayerManager. The make button and the sample adapter's onCount both open MakeActivity
 * with a RealInfo built from the current anchor, then close this screen.
 */
package com.my.banana.ui.real;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.bl.aliyunplayer.AliyunPlayerManager;
import com.my.banana.bl.bizinterface.model.AnchorDetails;
import com.my.banana.bl.bizinterface.model.RealInfo;
import com.my.banana.bl.tts.RealAnchorManager;
import com.my.banana.login.callback.StatusListener;
import com.my.banana.common.util.AppUtils;
import com.my.banana.DepthPageTransformer;
import com.my.banana.ui.adapter.AnchorDetailPagerAdapter;
import com.my.banana.ui.adapter.SampleListAdapter;
import com.my.utils.strings.StringUtil;
import com.my.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 配音员详情页
 */
public class RealAnchorDetailActivity extends BaseActivity implements View.OnClickListener, AnchorDetailPagerAdapter.AdapterListener, ViewPager.OnPageChangeListener, AliyunPlayerManager.PlayerCallback {
    /**
     * Id of the anchor to show first, taken from the "id" extra.
     */
    String anchorId;
    /**
     * Index into the anchor list for the page on screen; every detail lookup uses it.
     */
    int currentPosition;
    ImageView backIv;
    TextView titleTv;
    ViewPager viewPager;
    TextView introTv;
    TextView priceTv;
    ListViewForScrollView sampleListView;
    Button makeButton;
    SampleListAdapter sampleAdapter;

    AnchorDetailPagerAdapter pagerAdapter;

    List<AnchorDetails.AnchorsBean.SampleBean> samples;
    List<AnchorDetails.AnchorsBean> anchors = new ArrayList<>();

    /**
     * Reads the description from the local anchors list but the samples and price from
     * RealAnchorManager's list; both come from the same manager call in onCreate. Selection is
     * reset to -1 whenever the samples are replaced, so a row chosen for the previous anchor is
     * not carried over to the new list.
     */
    private void updateAnchorInfo () {
        introTv.setText(anchors.get(currentPosition).getAnchor().getDesc());

        samples = RealAnchorManager.instance().getAnchors().getAnchors().get(currentPosition).getSample();
        sampleAdapter.setData(samples);
        sampleAdapter.setSelectedPosition(-1);
        sampleAdapter.notifyDataSetChanged();

        String rawPrice = RealAnchorManager.instance().getAnchors().getAnchors().get(currentPosition).getAnchor().getPrice();
        priceTv.setText(AppUtils.formatPerCharPrice(rawPrice));
    }

    private void playSample(String url) {
        // Passes this activity as the player callback, so this activity's onCompletion receives
        // the player's completion.
        AliyunPlayerManager.getInstance().play(url, this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.m_make_btn:
                // Playback stops before the screen switches; the RealInfo carries the id, name,
                // price and icon of the anchor on screen, but no sample.
                AliyunPlayerManager.getInstance().release();

                Intent intent = new Intent(RealAnchorDetailActivity.this, MakeActivity.class);
                AnchorDetails.AnchorsBean.AnchorBean anchor = RealAnchorManager.instance().getAnchors().getAnchors().get(currentPosition).getAnchor();
                RealInfo info = new RealInfo();
                info.anchorid = anchor.getId();
                info.anchorname = anchor.getName();
                info.anchorprice = anchor.getPrice();
                info.anchorPic = anchor.getIcon();
                intent.putExtra("realInfo", info);
                startActivity(intent);
                // Finishing here means pressing back from MakeActivity skips this detail page.
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_anchor_detail);

        anchorId = getIntent().getStringExtra("id");

        backIv = findViewById(R.id.back);
        titleTv = findViewById(R.id.title);
        viewPager = findViewById(R.id.viewpager);
        introTv = findViewById(R.id.m_intro_tv);
        priceTv = findViewById(R.id.m_anchor_price_tv);
        sampleListView = findViewById(R.id.m_sample_lv);
        makeButton = findViewById(R.id.m_make_btn);

        titleTv.setText("主播详情");

        applyImmersionBar(findViewById(R.id.head));

        backIv.setOnClickListener(this);
        makeButton.setOnClickListener(this);

        // The pager is filled before the sample adapter exists; updateAnchorInfo runs only at the
        // end of onCreate, after both adapters are set.
        anchors = RealAnchorManager.instance().getAnchors().getAnchors();
        currentPosition = RealAnchorManager.instance().getPositionById(anchorId);
        pagerAdapter = new AnchorDetailPagerAdapter(this, this);
        pagerAdapter.setData(anchors);
        // Keeps up to four pages alive on each side of the current one.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(false, new DepthPageTransformer());
        // setCurrentItem is called before the page listener is added, so the initial jump does not
        // go through onPageSelected; the final updateAnchorInfo call fills in the first anchor
        // instead.
        viewPager.setCurrentItem(currentPosition);
        viewPager.addOnPageChangeListener(this);

        sampleAdapter = new SampleListAdapter(this);
        sampleAdapter.setStatusListener(new StatusListener() {
            @Override
            public void onStatus(String url, boolean value) {
                // True with a non-empty url starts that sample, false stops whatever is playing,
                // and true with an empty url does nothing.
                if (value) {
                    if (!StringUtil.isEmpty(url)) {
                        playSample(url);
                    }
                } else {
                    AliyunPlayerManager.getInstance().release();
                }
            }

            @Override
            public void onCount(int i) {
                // Works like the make button but also passes the name and url of sample i, so i
                // must fall within the current anchor's sample list.
                Intent intent = new Intent(RealAnchorDetailActivity.this, MakeActivity.class);
                AnchorDetails.AnchorsBean anchorsBean = RealAnchorManager.instance().getAnchors().getAnchors().get(currentPosition);
                RealInfo info = new RealInfo();
                info.anchorid = anchorsBean.getAnchor().getId();
                info.anchorname = anchorsBean.getAnchor().getName();
                info.anchorprice = anchorsBean.getAnchor().getPrice();
                info.anchorPic = anchorsBean.getAnchor().getIcon();
                info.samplename = anchorsBean.getSample().get(i).getName();
                info.sampleurl = anchorsBean.getSample().get(i).getUrl();
                intent.putExtra("realInfo", info);
                startActivity(intent);
                finish();
            }
        });
        sampleListView.setAdapter(sampleAdapter);

        updateAnchorInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released here so audio does not keep playing after the screen is gone.
        AliyunPlayerManager.getInstance().release();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        // Stopping before the refresh means audio from the previous anchor does not continue under
        // the new anchor's details.
        AliyunPlayerManager.getInstance().release();
        updateAnchorInfo();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean onCompletion() {
        AliyunPlayerManager.getInstance().release();
        // Releases the player once a sample finishes and reports the completion as handled by
        // returning true.
        return true;
    }

    @Override
    public void onAdapterReady() {

    }
}
