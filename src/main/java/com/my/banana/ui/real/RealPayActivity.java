/*
 * Shows a payment screen for one RealInfo order, prices it, and lets the user pick one of two
 * payment channels before handing the order to a payment helper. onCreate reads the "type" and
 * "realInfo" extras. It then runs initView to bind views and click handlers, and initData to
 * compute prices and write paid, fee and status back into realInfo before any payment can start.
 * The activity stays registered on RxBus from onCreate to onDestroy. When a "pay_real_success"
 * event arrives, it posts navigation refresh events and opens HomeActivity.
 */
package com.my.banana.ui.real;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.bl.bizinterface.model.RealInfo;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.bl.tts.RealAnchorManager;
import com.my.banana.pay.payinfo.VipPayHelper;
import com.my.banana.pay.payinfo.WxPayManager;
import com.my.banana.common.util.AppUtils;
import com.my.banana.dialog.ConfirmDialog2;
import com.my.banana.ui.main.HomeActivity;
import com.my.utils.strings.StringUtil;

public class RealPayActivity extends BaseActivity implements View.OnClickListener{

    ImageView backIv;
    TextView titleTv;
    TextView sizeTv;
    LinearLayout musicLl;
    TextView musicTv;
    LinearLayout videoLl;
    TextView videoPriceTv;
    LinearLayout auditionLl;
    TextView auditionPriceTv;
    LinearLayout txtLl;
    TextView txtPriceTv;
    LinearLayout couponLl;
    TextView couponTv;
    LinearLayout totalLl;
    TextView totalPriceTv;
    LinearLayout wechatLl;
    ImageView chooseWxIv;
    LinearLayout alipayLl;
    ImageView chooseAliIv;
    TextView payTv;
    RelativeLayout titleLayout;
    View couponLine;

    /**
     * Prices are whole numbers shown with a "元" suffix; they are filled by initData and read when
     * building the totals.
     */
    int videoPrice;
    int textPrice;
    int paidPrice;
    int giftPrice;
    RealInfo realInfo;
    //1微信  2支付宝
    int payType = 1;
    /**
     * Only the exact value "pay" selects the full-payment layout; any other value is handled as an
     * audition order.
     */
    String type;
    /**
     * Gross charge from text, video and audition parts, before the gift card is taken off.
     */
    int fee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_pay);
        // Registration here is paired with unregister in onDestroy, so onRefresh only receives
        // events while this activity exists.
        RxBus.get().register(this);
        // initData calls type.equals and reads realInfo fields directly, so both extras must be
        // present.
        type = getIntent().getStringExtra("type");
        realInfo = (RealInfo) getIntent().getSerializableExtra("realInfo");
        initView();
        initData();
    }

    private void initView() {
        titleLayout = findViewById(R.id.title_layout);
        backIv = findViewById(R.id.m_back_iv);
        titleTv = findViewById(R.id.m_title_tv);
        sizeTv = findViewById(R.id.m_size_tv);
        musicLl = findViewById(R.id.m_music_ll);
        musicTv = findViewById(R.id.m_music_tv);
        videoLl = findViewById(R.id.m_video_ll);
        videoPriceTv = findViewById(R.id.m_video_price_tv);
        auditionLl = findViewById(R.id.m_audition_ll);
        auditionPriceTv = findViewById(R.id.m_audition_price_tv);
        txtLl = findViewById(R.id.m_txt_ll);
        txtPriceTv = findViewById(R.id.m_txt_price_tv);
        couponLl = findViewById(R.id.m_coupon_ll);
        couponTv = findViewById(R.id.m_coupon_tv);
        couponLine = findViewById(R.id.coupon_line);
        totalLl = findViewById(R.id.m_total_ll);
        totalPriceTv = findViewById(R.id.m_total_price_tv);
        wechatLl = findViewById(R.id.m_wechat_ll);
        chooseWxIv = findViewById(R.id.m_choose_wx_iv);
        alipayLl = findViewById(R.id.m_alipay_ll);
        chooseAliIv = findViewById(R.id.m_choose_ali_iv);
        payTv = findViewById(R.id.m_pay_tv);

        payTv.setOnClickListener(this);
        wechatLl.setOnClickListener(this);
        alipayLl.setOnClickListener(this);
        backIv.setOnClickListener(this);

    }

    private void initData() {
        titleLayout.setBackgroundResource(R.color.white);
        backIv.setImageResource(R.mipmap.icon_arrow_left_black);
        titleTv.setTextColor(ContextCompat.getColor(this, R.color.title_txt));
        titleTv.setText("支付");

        sizeTv.setText(realInfo.textlength);
        // Replaces the incoming anchor price with the one from RealAnchorManager, so the text
        // charge below uses that price.
        realInfo.anchorprice = RealAnchorManager.instance().getAnchorById(realInfo.anchorid).getAnchor().getPrice();
        textPrice = AppUtils.calcChargeAmount(realInfo.anchorprice, realInfo.textlength);
        // The video part is a flat 100 when a video URL is set and 0 when it is empty.
        if (StringUtil.isEmpty(realInfo.videourl)) {
            videoPrice = 0;
        } else {
            videoPrice = 100;
        }
        if (StringUtil.isEmpty(realInfo.giftcard)) {
            giftPrice = 0;
        } else {
            // Integer.parseInt throws NumberFormatException if giftcard is not a plain integer.
            giftPrice = Integer.parseInt(realInfo.giftcard);
        }
        // text price + video price + audition fee of 10
        fee = textPrice + videoPrice + 10;
        if (type.equals("pay")) {
            musicLl.setVisibility(View.GONE);
            videoLl.setVisibility(View.VISIBLE);
            auditionLl.setVisibility(View.GONE);
            txtLl.setVisibility(View.VISIBLE);
            totalLl.setVisibility(View.VISIBLE);
            videoPriceTv.setText(videoPrice + "元");
            txtPriceTv.setText(textPrice + "元");

            // The coupon row and its divider are hidden both when giftcard is empty and when it
            // parses to 0.
            if (StringUtil.isEmpty(realInfo.giftcard)) {
                couponLl.setVisibility(View.GONE);
                couponLine.setVisibility(View.GONE);
                giftPrice = 0;
                couponTv.setText("0元");
            }else{
                giftPrice = Integer.parseInt(realInfo.giftcard);
                if(giftPrice==0){
                    couponLl.setVisibility(View.GONE);
                    couponLine.setVisibility(View.GONE);
                }else{
                    couponLl.setVisibility(View.VISIBLE);
                    couponLine.setVisibility(View.VISIBLE);
                }
                couponTv.setText("-"+realInfo.giftcard+"元");
            }

            // With textPrice 50, video 100 and gift 20, fee starts at 160. If isaudition is "0",
            // fee drops to 150 and paid is 130. Otherwise fee stays 160 and paid is 160 − 20 − 10
            // = 130, so the audition charge is subtracted as already paid.
            if (realInfo.isaudition.equals("0")) {
                fee -= 10;
                paidPrice = fee - giftPrice;
            } else {
                paidPrice = fee - giftPrice - 10;
            }
            totalPriceTv.setText(paidPrice + "元");
            realInfo.paid = paidPrice + "";
            realInfo.fee = fee + "";
            // Marks the full payment with status "3"; the audition branch uses "1".
            realInfo.status = "3";
        } else {
            // An audition order charges a fixed 10 and stores the full gross fee. It forces
            // isaudition to "1", which makes a later "pay" pass take the 10 off.
            realInfo.paid = "10";
            realInfo.fee=fee+"";
            realInfo.status = "1";
            realInfo.isaudition = "1";
            // An empty background-music name is shown as "无".
            if(StringUtil.isEmpty(realInfo.bgmname)){
                realInfo.bgmname= "无";
            }
            musicTv.setText(realInfo.bgmname);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_pay_tv:
                // Payment only starts for a logged-in user; otherwise a dialog offers the login
                // page.
                if (UserInfo.getInstance().isLoggedIn()) {
                    // payType 1 goes to WxPayManager; any other value goes to VipPayHelper. Both
                    // receive the realInfo already updated by initData.
                    if (payType == 1) {
                        WxPayManager.getInstance(this).payOrder(realInfo, 3,this);
                    } else {
                        VipPayHelper.getInstance(this).startRealInfoPayment(realInfo, 3, this);
                    }

                } else {
                    final ConfirmDialog2 dialog= new ConfirmDialog2(this, "温馨提示", "您尚未登录，请先登录!", "登录", "取消");
                    dialog.setListener(new ConfirmDialog2.ConfirmListener() {
                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }

                        @Override
                        public void onConfirm() {
                            AppUtils.openLoginPage(RealPayActivity.this);
                        }
                    });
                    dialog.show();
                }

                break;
            case R.id.m_wechat_ll:
                // The channel and both check icons change together, so the selection shown matches
                // the helper the pay button will use.
                payType = 1;
                chooseWxIv.setImageResource(R.mipmap.icon_choice_pay);
                chooseAliIv.setImageResource(R.mipmap.icon_unchice_pay);
                break;
            case R.id.m_alipay_ll:
                payType = 2;
                chooseWxIv.setImageResource(R.mipmap.icon_unchice_pay);
                chooseAliIv.setImageResource(R.mipmap.icon_choice_pay);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    @Subscribe(
            tags = {
                    @Tag("refresh")
            },
            thread = EventThread.MAIN_THREAD)
    public void onRefresh(RefreshEvent event) {
        // Other event types on the "refresh" tag are ignored here.
        if(event.type.equals("pay_real_success")){
            // Posts the home index 2, the work index 1 and then a work refresh on the "refresh"
            // tag before HomeActivity is started.
            RefreshEvent homeEvent = new RefreshEvent("home_index");
            homeEvent.index = 2;
            RxBus.get().post("refresh", homeEvent);
            RefreshEvent workEvent = new RefreshEvent("work_index");
            workEvent.index = 1;
            RxBus.get().post("refresh", workEvent);
            RxBus.get().post("refresh", new RefreshEvent("work_refresh"));
            startActivity(new Intent(this,HomeActivity.class));
        }
    }

}
