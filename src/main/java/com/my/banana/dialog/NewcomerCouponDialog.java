/*
 * Builds a centered dialog, not cancelable by outside touches, that shows a newcomer coupon
 * countdown, price tiers and a payment choice before purchase. Callers pass coupon and price data
 * through the chained setters, then call bind to fill the views. The constructor's own bind call
 * runs while those fields are still null, so it fills nothing. bind also sets the coupon's start
 * and end seconds when they are missing, starts the countdown and, the first time, saves the
 * coupon to a file and posts a refresh event. onClick keeps the payType and agreed state and
 * reports a purchase through the CodeListener with code 1.
 */
package com.my.banana.dialog;

import com.my.banana.common.util.CryptoUtils;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;
import cn.iwgang.countdownview.DynamicConfig;

import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.my.banana.R;
import com.my.banana.base.ui.BaseDialog;
import com.my.banana.bl.bizinterface.model.ChargeInfo;
import com.my.banana.bl.bizinterface.model.CouponInfos;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.login.callback.Action;
import com.my.banana.login.callback.CodeListener;
import com.my.banana.remoteconfig.RemoteConfig;
import com.my.banana.common.util.AppUtils;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.ui.usercenter.SpreadWebActivity;
import com.my.utils.strings.StringUtil;

import java.io.File;
import java.math.BigDecimal;

public final class NewcomerCouponDialog extends BaseDialog.BottomDialogBuilder<NewcomerCouponDialog> {

    public NewcomerCouponDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_newcomer_coupon_confirm);
        setGravity(Gravity.CENTER);
        setAnimStyle(R.style.ScaleAnimStyle);
        setCanceledOnTouchOutside(false);
        countdownView = findViewById(R.id.coupon_time_tv);
        originalPriceTv = findViewById(R.id.tv_history_progress_1);
        anniversaryPriceTv = findViewById(R.id.tv_history_progress_2);
        holidayPriceTv = findViewById(R.id.tv_history_progress_3);
        restorePriceTv = findViewById(R.id.tv_history_progress_4);
        elementTv = findViewById(R.id.tv_newcomer_special);
        savedTv = findViewById(R.id.tv_direct_descent);
        wxPayLayout = findViewById(R.id.m_wxpay_ll);
        alipayLayout = findViewById(R.id.m_alipay_ll);
        wxChooseIv = findViewById(R.id.m_choose_wx_iv);
        aliChooseIv = findViewById(R.id.m_choose_ali_iv);
        agreeIv = findViewById(R.id.m_agree_iv);
        agreementTv = findViewById(R.id.m_xieyi_tv);
        buyNowTv = findViewById(R.id.tv_buy_now);


        // No setter can have run yet, so couponInfos and chargeInfo are null and this call only
        // returns this; callers must call bind again after setting them.
        bind(context);
        setClickListeners(agreeIv,agreementTv,buyNowTv,wxPayLayout,alipayLayout);
    }
    /**
     * Turns a decimal string into its shortest plain form, e.g. "39.0" becomes "39" and "12.50"
     * becomes "12.5"; a non-numeric string makes the BigDecimal constructor throw
     * NumberFormatException.
     */
    private String formatPrice(String price){
       return new BigDecimal(price).stripTrailingZeros().toPlainString();
    }
    /**
     * Shows the red choice icon on only one of the two options: payType 1 marks the wx row and 2
     * marks the ali row.
     */
    private void updatePayIcons() {
        wxChooseIv.setImageResource(payType == 1 ? R.mipmap.icon_choice_red : R.mipmap.icon_unchoose);
        aliChooseIv.setImageResource(payType == 2 ? R.mipmap.icon_choice_red : R.mipmap.icon_unchoose);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        case R.id.m_xieyi_tv:
            SpreadWebActivity.start(getContext(), "会员协议", "http://www.app-help.example/newapp/default/#/pages/agreement/agreement?app=示例应用&c=示例企业&type=py&abb=示例");
            break;
        case R.id.m_alipay_ll:
            payType = 2;
            updatePayIcons();
            break;
        // Purchase requires agreement: without it the agreement dialog opens, and code 1 is sent
        // only after the user accepts there, which also ticks the checkbox here; listener must be
        // set before this runs.
        case R.id.tv_buy_now:
            if (!agreed){
                ShowVipXieyiDialog vipXieyiDialog = new ShowVipXieyiDialog(getContext());
                vipXieyiDialog.setOnAgreeListener(new Action() {
                    @Override
                    public void run() {
                        agreeIv.setImageResource(R.mipmap.icon_choice_red);
                        agreed = true;
                        listener.onCode(1);
                    }
                });
                vipXieyiDialog.show();

            }else {
                listener.onCode(1);
            }
            break;

        case R.id.m_wxpay_ll:
            payType = 1;
            updatePayIcons();
            break;

        // Toggles only the agreement flag and its icon; it does not start a purchase.
        case R.id.m_agree_iv:
            if (agreed) {
                agreed = false;
                agreeIv.setImageResource(R.mipmap.icon_unchoose);
            } else {
                agreeIv.setImageResource(R.mipmap.icon_choice_red);
                agreed = true;
            }
            break;
        default:
            break;
        }
    }
    @SuppressLint("SetTextI18n")
    public NewcomerCouponDialog bind(Context context){
        if (couponInfos != null){
            // No end time yet: start now, end after the configured duration, but not after the coupon's expiry
            if (StringUtil.isEmpty(couponInfos.end_time)) {
                // Times are kept as Unix seconds in strings. Example: now 1000 and a configured
                // 600 give an end of 1600; if the coupon's endtime parses to 1500, the check below
                // lowers end_time to 1500.
                couponInfos.start_time = "" + System.currentTimeMillis() / 1000;
                int coupouTime = RemoteConfig.getInstance().getCoupouTime();
                long end_time = Long.parseLong(couponInfos.start_time) + coupouTime;
                couponInfos.end_time = "" + end_time;
                long leftLongTime = Long.parseLong(AppUtils.dateToUnixSeconds(couponInfos.endtime, "yyyy-MM-dd HH:mm:ss"));
                if (leftLongTime - end_time > 0) {

                    couponInfos.end_time = "" + end_time;
                } else {

                    couponInfos.end_time = "" + leftLongTime;
                }

            }
            // A span of one day (86400 seconds) or less hides the day field; longer spans show
            // days as well.
            long timespan = Long.parseLong(couponInfos.end_time) - Long.parseLong(couponInfos.start_time);
            DynamicConfig.Builder countDownTimeModule=null;
            if (timespan <= 3600) {
                countDownTimeModule = new DynamicConfig.Builder().setShowDay(false).setShowHour(true).setShowMinute(true).setShowSecond(true).setShowMillisecond(false);
            } else if (timespan <= 24 * 3600) {
                countDownTimeModule = new DynamicConfig.Builder().setShowDay(false).setShowHour(true).setShowMinute(true).setShowSecond(true).setShowMillisecond(false);
            } else {
                countDownTimeModule = new DynamicConfig.Builder().setShowDay(true).setShowHour(true).setShowMinute(true).setShowSecond(true).setShowMillisecond(false);
            }
            countdownView.dynamicShow(countDownTimeModule.build());
            // Remaining seconds from now to end_time, converted to milliseconds for the countdown.
            // Once end_time is set on this object, later binds reuse that deadline instead of
            // recomputing it.
            long timer = Long.parseLong(couponInfos.end_time);
            timer -= System.currentTimeMillis() / 1000;
            countdownView.start(timer * 1000);
            filePath= StoragePaths.getCouponFile();
            // First time only: store the coupon and notify subscribers
            if (!new File(filePath).exists()){
                // The JSON is encrypted with CryptoUtils before writing. The file's existence
                // marks the coupon as stored, so later binds neither rewrite it nor post the event
                // again.
                String json = new Gson().toJson(couponInfos);
                json = CryptoUtils.encrypt(json, "banana_coupon");
                FileUtil.writeStringToFile(filePath,json, false);
                RefreshEvent refreshEvent = new RefreshEvent("coupon_get");
                refreshEvent.setCoupon(couponInfos);
                // Subscribers on the "refresh" tag receive the coupon_get event carrying this
                // coupon.
                RxBus.get().post("refresh", refreshEvent);
            }
        }
        if (chargeInfo != null){
            // The list price fills the first and last tiers, and promotionPrice fills both middle
            // tiers.
            originalPriceTv.setText("原价" + formatPrice( chargeInfo.price) + "元");
            anniversaryPriceTv.setText("周年庆 \n" + formatPrice(chargeInfo.promotionPrice) + "元");
            holidayPriceTv.setText("节日福利 \n" + formatPrice( chargeInfo.promotionPrice) + "元");
            restorePriceTv.setText("恢复原价" + formatPrice(chargeInfo.price) + "元");

            String futurePrice = chargeInfo.promotionPrice;
            // Coupon discounts apply only when the promotion price is at least 90, and the prices
            // of both couponInfos and coupon are subtracted when present. Example: promotion 99
            // and one coupon priced 10 give "89.0".
            if (Float.parseFloat(futurePrice) >= 90){
                if (couponInfos != null){
                    futurePrice = Float.parseFloat(futurePrice) - Float.parseFloat(couponInfos.price) + "";
                }
                if (coupon!=null){
                    futurePrice = Float.parseFloat(futurePrice) - Float.parseFloat(coupon.price) + "";
                }
            }
            elementTv.setText(getString(R.string.element) + futurePrice);
            // The saving is list price minus final price, e.g. 128 - 89.0 = 39.0, which
            // formatPrice shows as "39".
            float saved = Float.parseFloat(chargeInfo.price) - Float.parseFloat(futurePrice);
            savedTv.setText(formatPrice(saved + ""));
        }
        return this;
    }
    /**
     * View references looked up once in the constructor from dialog_newcomer_coupon_confirm.
     */
    private final CountdownView countdownView;
    private final TextView originalPriceTv;
    private final TextView anniversaryPriceTv;
    private final TextView holidayPriceTv;
    private final TextView restorePriceTv;
    private final TextView elementTv;
    private final TextView savedTv;
    private final LinearLayout wxPayLayout;
    private final LinearLayout alipayLayout;
    private final ImageView wxChooseIv;
    private final ImageView aliChooseIv;
    private final ImageView agreeIv;
    private final TextView agreementTv;
    private final TextView buyNowTv;

    /**
     * Set by the checkbox toggle or by accepting the agreement dialog; buy-now reads it to decide
     * whether to ask for agreement first.
     */
    public boolean agreed=false;
    String filePath;
    /**
     * Receives code 1 when the purchase goes ahead, either directly or after the agreement dialog
     * is accepted.
     */
    CodeListener listener;
    public void setListener(CodeListener listener){
        this.listener = listener;
    }
    /**
     * Second coupon whose price bind also subtracts from the promotion price, in addition to
     * couponInfos.
     */
    CouponInfos coupon;
    public NewcomerCouponDialog setCoupon(CouponInfos coupon) {
        this.coupon = coupon;
        return this;
    }
    public NewcomerCouponDialog setChargeInfo(ChargeInfo chargeInfo){
        this.chargeInfo = chargeInfo;
        return this;
    }
    /**
     * Coupon whose times drive the countdown and whose JSON is stored on the first bind.
     */
    CouponInfos couponInfos;
    ChargeInfo chargeInfo;

    public ChargeInfo getChargeInfo() {
        return chargeInfo;
    }

    public int getPayType() {
        return payType;
    }

    /**
     * Default 1 preselects the wx option; callers read the choice through getPayType.
     */
    int payType = 1;

    public NewcomerCouponDialog setCouponInfos(CouponInfos couponInfos) {
        this.couponInfos = couponInfos;
        return this;
    }
}
