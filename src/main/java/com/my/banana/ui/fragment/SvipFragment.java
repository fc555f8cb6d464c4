/*
 * Shows the super-membership products, works out the total to charge from the selected product,
 * the month count and up to two coupons, and starts a payment. bindViews reads the product list
 * from the arguments, binds the views and maps rounded prices to product ids, then setupPowerList
 * wires the product adapter and sets the first price. Product clicks and the month picker rewrite
 * productId, quantity, couponApplicable and the price strings, then call refreshPrice. RxBus
 * "refresh" events show, hide, expire or consume coupons and reset state after a payment. A failed
 * payment can call applyCoupon, which issues one extra reduction coupon, saves it and broadcasts
 * it.
 */
package com.my.banana.ui.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.iwgang.countdownview.CountdownView;
import cn.iwgang.countdownview.DynamicConfig;

import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.asr.AppViewUtil;
import com.my.banana.base.ui.BaseDialog;
import com.my.banana.bl.bizinterface.model.ChargeInfo;
import com.my.banana.bl.bizinterface.model.CommentBean;
import com.my.banana.bl.bizinterface.model.CouponInfos;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.channel.ChannelStatReporter;
import com.my.banana.FeatureSwitch;
import com.my.banana.login.callback.Action;
import com.my.banana.login.callback.CodeListener;
import com.my.banana.pay.payinfo.PayResultListener;
import com.my.banana.pay.payinfo.VipPayHelper;
import com.my.banana.pay.payinfo.WxPayManager;
import com.my.banana.remoteconfig.RemoteConfig;
import com.my.banana.common.util.AppPreferences;
import com.my.banana.common.util.AppUtils;
import com.my.banana.common.util.CryptoUtils;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.dialog.ChoiceMonthDialog;
import com.my.banana.dialog.ReductionBondDialog;
import com.my.banana.dialog.ShowVipXieyiDialog;
import com.my.banana.dialog.UpSvipDialog;
import com.my.banana.ui.adapter.PowerAdapter;
import com.my.banana.ui.adapter.VipChargeAdapter;
import com.my.banana.ui.adapter.rv.WordWrapLayoutManager;
import com.my.banana.ui.usercenter.SpreadWebActivity;
import com.my.widget.GridViewForScrollView;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The pay flow, the price display and the coupon handling all share the mutable fields below, so
 * every handler must leave productId, totalPrice, payPrice and quantity consistent with the
 * selected adapter position.
 */
public class SvipFragment extends Fragment implements View.OnClickListener {

    RecyclerView vipGrid;
    TextView payTv;
    TextView priceTv;
    LinearLayout wxPayLayout;
    LinearLayout aliPayLayout;
    ImageView wxChooseIv, aliChooseIv;
    private int payType = 2; //1 wxpay 2alipay
    /**
     * Passed unchanged to the payment calls for non-upgrade products; nothing in this class
     * reassigns it.
     */
    private int couponType = 1;

    /**
     * totalPrice is the amount after coupons, shown to the user and sent as the charge; payPrice
     * holds the undiscounted price of the same product. Both are decimal strings that startPay
     * parses with Double.parseDouble.
     */
    String totalPrice;
    String payPrice;
    String productId;
    String quantity;
    List<ChargeInfo> chargeInfos;
    VipChargeAdapter vipAdapter;

    LinearLayout upLayout;
    TextView upTipTv;

    /**
     * Set by startPay and never cleared here; on "pay_vip_success" it allows the used coupon file
     * to be deleted.
     */
    boolean payVipPending = false;
    boolean showXieyiResult = false;
    /**
     * Maps each product's promotion price, formatted with the "0" pattern, to its product id;
     * startPay uses it to swap productId for the product whose rounded price equals the current
     * total.
     */
    HashMap<String, String> productIdByPrice = new HashMap<>();

    ChargeInfo upVipInfo;
    LinearLayout couponLayout;
    TextView couponPriceTv;
    CountdownView couponCountdown;
    String couponFilePath;
    TextView couponNameTv;
    /**
     * True when the first coupon should be subtracted in refreshPrice; recomputed on every product
     * or month change.
     */
    boolean couponApplicable = false;

    LinearLayoutCompat reductionLayout;
    TextView reductionTv;
    TextView reductionMoneyTv;
    CountdownView reductionCouponTime;
    /**
     * While true, refreshPrice also subtracts upgradeCoupon.price; set by showUpgradeCoupon and
     * cleared by the "coupon_use2" and "coupon_over2" events.
     */
    boolean upCouponApplied = false;
    CouponInfos upgradeCoupon;

    /**
     * Read from RemoteConfig in setupPowerList; it decides whether the coupon may apply to
     * products of type "4".
     */
    boolean isSvip = false;

    ImageView agreeIv;
    TextView xieyiTv;
    TextView tipTv;
    boolean agreed = false;

    GridViewForScrollView powerGrid;
    PowerAdapter powerAdapter;

    CouponInfos coupon;
    BGABanner commentBanner;
    /**
     * Parallel to powerIcons: label i is shown with icon i, so both arrays must keep the same
     * length and order.
     */
    String[] powerNames = new String[]{"所有主播", "背景音乐", "免费导出", "文案提取", "录音机", "三联封面", "去除水印", "MD5修改"};
    int[] powerIcons = new int[]{R.mipmap.icon_svip_all_anchors, R.mipmap.icon_svip_unlimited_synthesis, R.mipmap.icon_svip_free_export, R.mipmap.icon_svip_copy_writing, R.mipmap.icon_svip_recorder, R.mipmap.icon_svip_triple_cover, R.mipmap.icon_svip_remove_watermark, R.mipmap.icon_svip_md5_modification};

    /**
     * Attached to the tip text in setupPowerList; a tap opens the terms page in SpreadWebActivity.
     */
    ClickableSpan userAgreementSpan = new ClickableSpan() {
        @Override
        public void onClick(View view) {
            SpreadWebActivity.start(getActivity(), "用户服务条款",
                    "http://www.app.example/newapp/default/#/?app=香蕉配音&c=示例企业&type=py&abb=示例");
        }
    };

    /**
     * Fires from the reduction dialog shown by applyCoupon; by then totalPrice already has the new
     * reduction subtracted, so the retry charges the lower amount.
     */
    private void onCouponDialogSubmit(BaseDialog dialog, View view) {
        startPay();
    }

    /**
     * The month picker reports a zero-based index, which selectProduct turns into a month count
     * for the upgrade item.
     */
    private void onUpVipClick(RecyclerView parent, View itemView, int position) {
        ChoiceMonthDialog dialog = new ChoiceMonthDialog(getActivity());
        dialog.setChargeInfo(upVipInfo);
        dialog.setListener(this::selectProduct);
        dialog.show();
    }

    /**
     * Only a logged-in user reaches payment; both flags are set before the notice dialog, so they
     * stay true even if the user cancels it. The notice callback continues only for code 1. Each
     * of the four payment paths installs an error listener that calls applyCoupon, so a failed or
     * abandoned payment may offer the one-time reduction coupon.
     */
    private void startPay() {
        if (UserInfo.getInstance().isLoggedIn()) {
            payVipPending = true;
            showXieyiResult = true;
            AppUtils.showPaymentNotice(requireActivity(), payType, new CodeListener() {
                @Override
                public void onCode(int code) {
                    if (code == 1) {

                        // Upgrade products go through the quantity-based calls, where quantity is
                        // the month count chosen in the picker.
                        if (productId.contains("upsvip")) {
                            if (payType == 1) {
                                WxPayManager.getInstance(getActivity()).payVip(quantity, productId, Double.parseDouble(totalPrice), Double.parseDouble(payPrice), getActivity());
                                WxPayManager.getInstance(getActivity()).setListener(new PayResultListener() {

                                    @Override
                                    public void onError(String msg) {
                                        applyCoupon();
                                    }
                                });
                            } else {
                                VipPayHelper.getInstance(getActivity()).startSVipPayment(quantity, productId, Double.parseDouble(totalPrice), Double.parseDouble(payPrice), getActivity());
                                VipPayHelper.getInstance(getActivity()).setListener(new PayResultListener() {

                                    @Override
                                    public void onError(String msg) {
                                        applyCoupon();
                                    }
                                });
                            }
                        } else {

                            // If the rounded total equals some product's rounded price, that
                            // product id replaces the current one; if there is no match, productId
                            // is left as it is.
                            if (productIdByPrice.get(AppUtils.formatDecimal("0", totalPrice)) != null) {
                                productId = productIdByPrice.get(AppUtils.formatDecimal("0", totalPrice));
                            }


                            if (payType == 1) {
                                // Both the discounted totalPrice and the undiscounted payPrice go
                                // to the payment call; the listener is set right after, on the
                                // same singleton instance.
                                WxPayManager.getInstance(getActivity()).payWithType(productId, "2", Double.parseDouble(totalPrice), Double.parseDouble(payPrice), couponType, getActivity());
                                WxPayManager.getInstance(getActivity()).setListener(new PayResultListener() {

                                    @Override
                                    public void onError(String msg) {
                                        applyCoupon();
                                    }
                                });
                            } else {
                                VipPayHelper.getInstance(getActivity()).startVipPayment(productId, "3", Double.parseDouble(totalPrice), Double.parseDouble(payPrice), couponType, getActivity());
                                VipPayHelper.getInstance(getActivity()).setListener(new PayResultListener() {

                                    @Override
                                    public void onError(String msg) {
                                        applyCoupon();
                                    }
                                });
                            }
                        }


                    }
                }
            });
        } else {
            // Not logged in: only the login page opens; the pending flags and prices are
            // unchanged.
            AppUtils.openLoginPage(getActivity());
        }

    }

    /**
     * position is the picker's zero-based index, so position 2 means 3 months. The price is
     * refreshed only when the first product is selected; for any other selection the month count
     * is stored but nothing is recomputed here.
     */
    private void selectProduct(int position) {
        vipAdapter.setMonths(position + 1);
        if (vipAdapter.getSelectedPosition() == 0) {
            // Coupon rule, the same as in onProductClick: it needs both the coupon file on disk
            // and an in-memory coupon, and type "4" products qualify only when isSvip is true.
            if (new File(couponFilePath).exists() && coupon != null) {
                if ("4".equals(chargeInfos.get(0).getProductType())) {
                    if (isSvip) {
                        couponApplicable = true;
                    } else {
                        couponApplicable = false;
                    }
                } else {
                    couponApplicable = true;
                }

            } else {
                couponApplicable = false;
            }
            refreshPrice();
        }
    }

    /**
     * The list is cast to Serializable, so callers must pass a List implementation such as
     * ArrayList, or the cast throws ClassCastException.
     */
    public static SvipFragment newInstance(List<ChargeInfo> chargeInfos, ChargeInfo upChargeInfo) {
        SvipFragment fragment = new SvipFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("svips", (Serializable) chargeInfos);
        bundle.putSerializable("upsvip", upChargeInfo);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Besides the feature grid, this sets the linked tip text, the coupon file path, the product
     * adapter and the first price. It needs chargeInfos and every view already bound, which is why
     * bindViews calls it last.
     */
    private void setupPowerList() {
        isSvip = RemoteConfig.getInstance().isUpUseCoupon();
        powerAdapter = new PowerAdapter(getActivity());
        powerAdapter.setTexts(powerNames);
        powerAdapter.setImages(powerIcons);
        powerGrid.setAdapter(powerAdapter);

        String tip = String.format("1.会员时长1个月=30天，会员时长到期后不会自动续费。\n" +
                "2.开通会员默认您已同意香蕉配音《用户协议》，所有主播可试听效果，会员开通后不支持退款，请试听满意后再购买。\n" +
                "3.若开通特权后10分钟内标识仍然没有点亮，请退出账号后重新登录进行尝试，或联系客服。\n");

        SpannableStringBuilder builder = new SpannableStringBuilder(tip);
        ForegroundColorSpan span1 = new ForegroundColorSpan(requireActivity().getColor((R.color.svip)));

        // Offsets 45 to 50 are fixed character positions in tip; both spans cover the same range,
        // so any edit to the tip text must move these numbers with it.
        builder.setSpan(userAgreementSpan, 45, 50, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(span1, 45, 50, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView ignores taps on the ClickableSpan.
        tipTv.setMovementMethod(LinkMovementMethod.getInstance());
        tipTv.setText(builder);

        // Must be set before any product or month selection, because new File(null) throws
        // NullPointerException in the coupon checks.
        couponFilePath = StoragePaths.getCouponFile();

        String upsvipMonth = AppPreferences.getInstance().getUpSVipMonth();
        TextUtils.isEmpty(upsvipMonth);

        vipAdapter = new VipChargeAdapter(requireActivity());
        vipAdapter.setOnItemClickListener((parent, itemView, position) -> onProductClick(parent, itemView, position));
        vipAdapter.setOnChildClickListener(R.id.m_up_vip_ll, (parent, itemView, position) -> onUpVipClick(parent, itemView, position));
        vipAdapter.setItems(chargeInfos);

        WordWrapLayoutManager manager = new WordWrapLayoutManager();

        // Turning off change animations stops the selected item flashing when the adapter updates
        // it; the cast relies on the RecyclerView's default animator being a SimpleItemAnimator.
        vipGrid.setLayoutManager(manager);
        ((SimpleItemAnimator) vipGrid.getItemAnimator()).setSupportsChangeAnimations(false);
        vipGrid.setAdapter(vipAdapter);

        // couponApplicable is still false on first setup, so productId starts as the first
        // product; refreshPrice then prices the adapter's current selection.
        if (chargeInfos != null && chargeInfos.size() > 0) {
            if (!couponApplicable) {
                productId = chargeInfos.get(0).getProductId();
            }
            refreshPrice();
        }

    }

    /**
     * Rebuilds the total from the product's promotion price each time, so repeated calls never
     * stack discounts. Type "4": price per month times months, e.g. 30 × 3 = 90.0, formatted
     * "#.##" to "90", with no coupons. Other types: promotion price, minus the coupon when the
     * price is at least 90 and couponApplicable, then minus the upgrade coupon, e.g. 128 − 20 − 7
     * = "101". It needs a non-empty chargeInfos and a valid selected position.
     */
    private void refreshPrice() {
        if ("4".equals(chargeInfos.get(vipAdapter.getSelectedPosition()).getProductType())) {
            totalPrice = AppUtils.formatDecimal("#.##", "" + Float.parseFloat(chargeInfos.get(vipAdapter.getSelectedPosition()).getPromotionPrice()) * vipAdapter.getMonths());
            payPrice = totalPrice;
            quantity = "" + vipAdapter.getMonths();
        } else {
            totalPrice = chargeInfos.get(vipAdapter.getSelectedPosition()).getPromotionPrice();
            payPrice = totalPrice;
            // The first coupon counts only when the undiscounted price is 90 or more; BigDecimal
            // keeps the subtraction exact for decimal strings.
            if (Float.parseFloat(totalPrice) >= 90 && couponApplicable) {
                if (coupon != null) {
                    BigDecimal bigDecimal = new BigDecimal(totalPrice);
                    BigDecimal bigDecimal2 = new BigDecimal(coupon.price);
                    totalPrice = bigDecimal.subtract(bigDecimal2).toPlainString();
                }
            }

            // The upgrade coupon has no price threshold and is subtracted after the first coupon.
            if (upCouponApplied) {
                if (upgradeCoupon != null) {
                    BigDecimal bigDecimal = new BigDecimal(totalPrice);
                    BigDecimal bigDecimal2 = new BigDecimal(upgradeCoupon.price);
                    totalPrice = bigDecimal.subtract(bigDecimal2).toPlainString();
                }
            }
        }

        // Only this label is reformatted to two decimals; totalPrice itself keeps the unformatted
        // BigDecimal string.
        priceTv.setText("总计：￥" + AppUtils.formatTwoDecimals(totalPrice));
    }

    /**
     * Expects the "svips" argument to be a non-null list: the price-map loop below dereferences
     * chargeInfos with no null check.
     */
    private void bindViews(View view) {
        if (getArguments() != null) {
            chargeInfos = (List<ChargeInfo>) getArguments().getSerializable("svips");
            upVipInfo = (ChargeInfo) getArguments().getSerializable("upsvip");
        }
        vipGrid = (RecyclerView) view.findViewById(R.id.m_vip_gv);
        payTv = (TextView) view.findViewById(R.id.m_pay_tv);
        priceTv = (TextView) view.findViewById(R.id.m_price_tv);
        wxPayLayout = (LinearLayout) view.findViewById(R.id.m_wxpay_ll);
        aliPayLayout = (LinearLayout) view.findViewById(R.id.m_alipay_ll);
        wxChooseIv = (ImageView) view.findViewById(R.id.m_choose_wx_iv);
        aliChooseIv = (ImageView) view.findViewById(R.id.m_choose_ali_iv);

        upLayout = (LinearLayout) view.findViewById(R.id.m_up_ll);
        upTipTv = (TextView) view.findViewById(R.id.m_up_tip_tv);

        couponLayout = (LinearLayout) view.findViewById(R.id.m_get_coupon_ll);
        couponPriceTv = (TextView) view.findViewById(R.id.m_coupon_price_tv);
        couponCountdown = (CountdownView) view.findViewById(R.id.m_coupon_time_tv);
        couponNameTv = (TextView) view.findViewById(R.id.m_coupon_name_tv);

        agreeIv = (ImageView) view.findViewById(R.id.m_agree_iv);
        xieyiTv = (TextView) view.findViewById(R.id.m_xieyi_tv);

        reductionLayout = (LinearLayoutCompat) view.findViewById(R.id.legislative_reduction_of_bonds_llc);
        reductionTv = (TextView) view.findViewById(R.id.legislative_reduction_tv);
        reductionMoneyTv = (TextView) view.findViewById(R.id.legislative_reduction_money_tv2);
        reductionCouponTime = (CountdownView) view.findViewById(R.id.legislative_reduction_coupon_time_tv);

        powerGrid = (GridViewForScrollView) view.findViewById(R.id.m_power_gv);
        tipTv = (TextView) view.findViewById(R.id.m_tip_tv);

        commentBanner = (BGABanner) view.findViewById(R.id.banner_comment);
        List<CommentBean> tips = new ArrayList<>();
        AppViewUtil.fillComments(tips);
        // The banner reuses item views, so each bind overwrites name, hint, comment and avatar; a
        // null model leaves the view as it was.
        commentBanner.setAdapter((BGABanner.Adapter<View, CommentBean>) (banner, itemView, model, position) -> {
            if (model != null) {
                TextView nameTv = itemView.findViewById(R.id.name_tv);
                TextView hintTv = itemView.findViewById(R.id.hint_tv);
                ImageView headIv = itemView.findViewById(R.id.head_iv);
                TextView commentTv = itemView.findViewById(R.id.comment_tv);

                nameTv.setText(model.name);
                hintTv.setText(model.hint);
                commentTv.setText(model.comment);
                headIv.setBackgroundResource(model.head);
            }
        });

        commentBanner.setData(R.layout.item_comment, tips, null);
        payTv.setOnClickListener(this);
        wxPayLayout.setOnClickListener(this);
        aliPayLayout.setOnClickListener(this);
        upLayout.setOnClickListener(this);
        agreeIv.setOnClickListener(this);
        xieyiTv.setOnClickListener(this);

        // Products whose prices round to the same value share one key; the later product in the
        // list wins.
        for (int i = 0; i < chargeInfos.size(); i++) {
            productIdByPrice.put(AppUtils.formatDecimal("0", chargeInfos.get(i).getPromotionPrice()), chargeInfos.get(i).productId);
        }

        // Runs last because it needs the bound views and the loaded product list.
        setupPowerList();
    }

    /**
     * A tap on the already selected product returns at once, keeping the current prices and coupon
     * state.
     */
    private void onProductClick(RecyclerView parent, View itemView, int position) {
        if (vipAdapter.getSelectedPosition() == position) {
            return;
        }
        vipAdapter.setSelectedPosition(position);
        productId = chargeInfos.get(position).getProductId();
        // Type "4" products are bought per month, so quantity follows the adapter's month count;
        // other products carry their own quantity.
        if ("4".equals(chargeInfos.get(position).getProductType())) {
            quantity = "" + vipAdapter.getMonths();
            totalPrice = AppUtils.formatDecimal("#.##", "" + Float.parseFloat(chargeInfos.get(position).getPromotionPrice()) * vipAdapter.getMonths());
        } else {
            totalPrice = chargeInfos.get(position).getPromotionPrice();
            quantity = chargeInfos.get(position).getQuantity();
        }

        payPrice = totalPrice;


        // Coupon eligibility is recomputed for the new product, using the same rule as
        // selectProduct.
        if (new File(couponFilePath).exists() && coupon != null) {
            if ("4".equals(chargeInfos.get(position).getProductType())) {
                if (isSvip) {
                    couponApplicable = true;
                } else {
                    couponApplicable = false;
                }
            } else {
                couponApplicable = true;
            }

        } else {
            couponApplicable = false;
        }

        refreshPrice();

    }

    /**
     * Runs from a payment error listener. It returns without effect under review or hidden mode,
     * when the second coupon file already exists (one offer per install), when there is no coupon,
     * or when the coupon is unavailable. Otherwise the reduction is a third of the coupon price
     * rounded half-up to a whole number, e.g. 20 / 3 = 6.67 gives "7".
     */
    private void applyCoupon() {
        try {
            if (FeatureSwitch.get(MyApplication.getInstance()).isUnderReview() || FeatureSwitch.get(MyApplication.getInstance()).isHidden()) {
                return;
            }

            String filePath = StoragePaths.getCoupon2File();
            File couponFile = new File(filePath);
            if (couponFile.exists()) {
                return;
            }
            if (coupon == null) {
                return;
            }
            // Working on a clone keeps the original coupon's price and times unchanged for
            // refreshPrice.
            upgradeCoupon = coupon.clone();
            if (upgradeCoupon == null || !coupon.getAvailable()) {
                return;
            }
            BigDecimal reduceNum = new BigDecimal(upgradeCoupon.price).divide(new BigDecimal(3), 0, BigDecimal
                    .ROUND_HALF_UP);
            String price = reduceNum.stripTrailingZeros().toPlainString();

            //触发降价券
            ReductionBondDialog reductionBondDialog = new ReductionBondDialog(requireContext());
            // Dialog show() does not block, so the fields and totalPrice below are updated before
            // the user can tap submit.
            reductionBondDialog.setBonusAmount(price);
            reductionBondDialog.setOnClickListener(R.id.dialog_submit, (dialog, view) -> {
                onCouponDialogSubmit(dialog, view);
            });
            reductionBondDialog.show();

            upgradeCoupon.price = price;
            // Start time is in Unix seconds; the RemoteConfig coupon time is added to it as a span
            // in the same unit.
            upgradeCoupon.start_time = "" + System.currentTimeMillis() / 1000L;
            long endTime = Long.parseLong(upgradeCoupon.start_time) + RemoteConfig.getInstance().getCoupouTime();
            upgradeCoupon.end_time = "" + endTime;

            // The offer ends at whichever is earlier: start plus the configured span, or the
            // coupon's own endtime. E.g. start 1000 with span 3600 gives 4600; an endtime of 4000
            // makes the difference −600, so end_time becomes 4000.
            long end = Long.parseLong(AppUtils.dateToUnixSeconds(upgradeCoupon.endtime, "yyyy-MM-dd HH:mm:ss"));
            long i = end - endTime;
            if (i > 0) {
                upgradeCoupon.end_time = "" + endTime;
            } else {
                upgradeCoupon.end_time = "" + end;
            }
            // Subtracts straight from the current total, e.g. 108 − 7 = "101"; if
            // showUpgradeCoupon then calls refreshPrice, the total is rebuilt the same way.
            BigDecimal bigDecimal = new BigDecimal(totalPrice);
            BigDecimal bigDecimal2 = new BigDecimal(upgradeCoupon.price);
            totalPrice = bigDecimal.subtract(bigDecimal2).toPlainString();

            showUpgradeCoupon();
            // The coupon is saved encrypted to the second coupon file; the existence of that file
            // is what blocks a second offer at the top of this method.
            String json = new Gson().toJson(upgradeCoupon);
            json = CryptoUtils.encrypt(json, "banana_coupon");
            FileUtil.writeStringToFile(filePath, json, false);
            // This fragment is also subscribed to "refresh", so it receives its own "coupon_get2"
            // event and runs showUpgradeCoupon again.
            RefreshEvent refreshEvent = new RefreshEvent("coupon_get2");
            refreshEvent.setCoupon(upgradeCoupon);
            RxBus.get().post("refresh", refreshEvent);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }


    }

    /**
     * Under review or hidden mode the reduction row is hidden and upCouponApplied stays as it was.
     * Otherwise the row shows the amount, and only when the coupon file at getCouponFile exists
     * and products exist does it select the first product, refresh the price and start the
     * countdown.
     */
    private void showUpgradeCoupon() {
        if (FeatureSwitch.get(getActivity()).isUnderReview() || FeatureSwitch.get(getActivity()).isHidden()) {
            reductionLayout.setVisibility(View.GONE);
            return;
        }
        upCouponApplied = true;
        File file = new File(StoragePaths.getCouponFile());
        reductionLayout.setVisibility(View.VISIBLE);
        // The large label uses the "#" pattern for a whole number; the minus label shows two
        // decimals.
        String price = AppUtils.formatDecimal("#", upgradeCoupon.price);
        reductionTv.setText(price);
        String price2 = String.format("-￥%s", AppUtils.formatTwoDecimals(upgradeCoupon.price));
        reductionMoneyTv.setText(price2);
        if (file.exists() && chargeInfos.size() > 0) {
            vipAdapter.setSelectedPosition(0);
            reductionLayout.setVisibility(View.VISIBLE);
            payPrice = chargeInfos.get(0).getPromotionPrice();

            reductionLayout.setClickable(false);
            upCouponApplied = true;
            reductionLayout.setVisibility(View.VISIBLE);
            refreshPrice();
            // Remaining validity in seconds; if it is negative the offer has expired and the row
            // is hidden again.
            long i = Long.parseLong(upgradeCoupon.end_time) - System.currentTimeMillis() / 1000L;
            if (i < 0) {
                reductionLayout.setVisibility(View.GONE);
            } else {
                long diff = Long.parseLong(upgradeCoupon.end_time) - Long.parseLong(upgradeCoupon.start_time);
                DynamicConfig.Builder builder1 = new DynamicConfig.Builder();
                // The countdown units depend on the coupon's total span: up to an hour it shows
                // minutes, seconds and milliseconds; up to a day it shows hours to seconds; longer
                // spans add days. E.g. a 1800-second span shows minutes, seconds and milliseconds.
                if (diff <= 3600) {
                    builder1.setShowDay(false);
                    builder1.setShowHour(false);
                    builder1.setShowMinute(true);
                    builder1.setShowSecond(true);
                    builder1.setShowMillisecond(true);
                } else if (diff <= 3600 * 24) {
                    builder1.setShowDay(false);
                    builder1.setShowHour(true);
                    builder1.setShowMinute(true);
                    builder1.setShowSecond(true);
                    builder1.setShowMillisecond(false);
                } else {
                    builder1.setShowDay(true);
                    builder1.setShowHour(true);
                    builder1.setShowMinute(true);
                    builder1.setShowSecond(true);
                    builder1.setShowMillisecond(false);
                }
                DynamicConfig dynamicConfig = builder1.build();
                reductionCouponTime.dynamicShow(dynamicConfig);
                // CountdownView takes milliseconds, so the remaining seconds are scaled by 1000.
                reductionCouponTime.start(i * 1000L);
                reductionCouponTime.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                    @Override
                    public void onEnd(CountdownView cv) {
                        // Expiry goes through the event bus, so "coupon_over2" in onRefresh does
                        // the cleanup.
                        RxBus.get().post("refresh", new RefreshEvent("coupon_over2"));
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Paying requires the agreement box to be checked; if it is not, the agreement dialog
        // checks it and then starts payment in one step.
        switch (v.getId()) {
            case R.id.m_pay_tv: {
                if (!agreed) {
                    ShowVipXieyiDialog dialog = new ShowVipXieyiDialog(getActivity());
                    dialog.setOnAgreeListener(new Action() {
                        @Override
                        public void run() {
                            agreeIv.setImageResource(R.mipmap.icon_choice_red);
                            agreed = true;
                            startPay();
                        }
                    });
                    dialog.show();
                } else {
                    startPay();
                }
            }
            break;
            // payType 1 and 2 choose the payment path in startPay; the two icons are swapped so
            // that only one looks selected.
            case R.id.m_wxpay_ll: {
                payType = 1;
                wxChooseIv.setImageResource(R.mipmap.icon_choice_svip);
                aliChooseIv.setImageResource(R.mipmap.icon_unchoose);
            }
            break;
            case R.id.m_alipay_ll: {
                payType = 2;
                wxChooseIv.setImageResource(R.mipmap.icon_unchoose);
                aliChooseIv.setImageResource(R.mipmap.icon_choice_svip);
            }
            break;
            case R.id.m_up_ll: {
                UpSvipDialog dialog = new UpSvipDialog(getActivity());
                dialog.show();
            }
            break;
            case R.id.m_xieyi_tv: {
                SpreadWebActivity.start(requireActivity(), "会员协议", "http://www.app.example/newapp/default/#/pages/agreement/agreement?app=香蕉配音&c=示例企业&type=py&abb=示例");
            }
            break;
            // Toggles the agreement state that the pay button checks.
            case R.id.m_agree_iv: {
                if (agreed) {
                    agreeIv.setImageResource(R.mipmap.icon_unchoose);
                    agreed = false;
                } else {
                    agreeIv.setImageResource(R.mipmap.icon_choice_red);
                    agreed = true;
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_svip3, null);
        // Registration here is paired with unregistration in onDestroy; it comes before bindViews
        // so coupon events posted during setup can reach this fragment.
        RxBus.get().register(this);
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    /**
     * Every tag arrives on the main thread, so the handlers below can touch views directly. Tags
     * that match none of the branches are ignored.
     */
    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = {
                    @Tag(
                            "refresh")
            })
    public void onRefresh(RefreshEvent event) {

        // After a successful payment, a positive saved upgrade-month count with a type "4" first
        // product resets the display to one month of that product and shows the count in
        // highlight. The used coupon file is then deleted, and the payment amount reported, only
        // if this fragment started the payment.
        if (event.tag.equals("pay_vip_success")) {
            couponFilePath = StoragePaths.getCouponFile();
            File file = new File(couponFilePath);
            String upsvipMonth = AppPreferences.getInstance().getUpSVipMonth();
            // An empty stored value counts as zero months; any other non-numeric value throws
            // NumberFormatException.
            String ms = TextUtils.isEmpty(upsvipMonth) ? "0" : upsvipMonth;
            if (Integer.parseInt(ms) > 0) {
                ChargeInfo chargeInfo = chargeInfos.get(0);
                if ("4".equals(chargeInfo.getProductType())) {
                    quantity = "1";
                    totalPrice = AppUtils.formatDecimal("#.##", "" + Float.parseFloat(chargeInfos.get(0).getPromotionPrice()));
                    payPrice = totalPrice;
                    priceTv.setText("总计：￥" + totalPrice);
                    vipAdapter.setMonths(1);
                    vipAdapter.notifyDataSetChanged();
                    upTipTv.setText(Html.fromHtml("您可升为超级会员的时长为<font color='#F5455F'>" + ms + "</font>个月"));
                }
            }

            if (payVipPending) {
                if (couponApplicable) {
                    if (file.exists()) {
                        file.delete();
                        RxBus.get().post("refresh", new RefreshEvent("coupon_use"));
                    }
                }
            }

            if (showXieyiResult) {
                // Reports totalPrice, i.e. the amount after coupons.
                ChannelStatReporter.getInstance().reportPay(totalPrice);
            }
        } else if (event.tag.equals("coupon_get")) {

            if (FeatureSwitch.get(getActivity()).isHidden()) {
                couponLayout.setVisibility(View.GONE);
                return;
            }

            File file = new File(StoragePaths.getCouponFile());
            // The event must carry a coupon, since its price and description are read at once with
            // no null check.
            coupon = event.getCoupon();
            String price = "" + AppUtils.formatDecimal("#.##", coupon.price);
            couponPriceTv.setText(price);
            couponNameTv.setText(coupon.desc);

            if (file.exists() && chargeInfos.size() > 0) {

                productId = chargeInfos.get(vipAdapter.getSelectedPosition()).getProductId();
                payPrice = chargeInfos.get(vipAdapter.getSelectedPosition()).getPromotionPrice();
                couponApplicable = true;
                // Maps the current total, rounded, to the selected product so startPay can resolve
                // the id from that total.
                productIdByPrice.put(AppUtils.formatDecimal("0", totalPrice), productId);

                // With index 1 the coupon is stored and marked applicable, but the row, the
                // countdown and the price refresh are skipped.
                if (event.index == 1) {
                    return;
                }
                couponLayout.setVisibility(View.VISIBLE);
                refreshPrice();
                // Seconds until the coupon expires; if it is negative the row is hidden and no
                // countdown starts.
                long i = Long.parseLong(coupon.end_time) - System.currentTimeMillis() / 1000L;
                if (i < 0) {
                    couponLayout.setVisibility(View.GONE);
                } else {
                    long diff = Long.parseLong(coupon.end_time) - Long.parseLong(coupon.start_time);
                    DynamicConfig.Builder builder1 = new DynamicConfig.Builder();
                    // Chooses the display units from the coupon's total validity span; spans over
                    // a day also show days.
                    if (diff <= 3600) {
                        builder1.setShowDay(false);
                        builder1.setShowHour(true);
                        builder1.setShowMinute(true);
                        builder1.setShowSecond(true);
                        builder1.setShowMillisecond(false);
                    } else if (diff <= 3600 * 24) {
                        builder1.setShowDay(false);
                        builder1.setShowHour(true);
                        builder1.setShowMinute(true);
                        builder1.setShowSecond(true);
                        builder1.setShowMillisecond(false);
                    } else {
                        builder1.setShowDay(true);
                        builder1.setShowHour(true);
                        builder1.setShowMinute(true);
                        builder1.setShowSecond(true);
                        builder1.setShowMillisecond(false);
                    }
                    DynamicConfig dynamicConfig = builder1.build();
                    couponCountdown.dynamicShow(dynamicConfig);
                    couponCountdown.start(i * 1000L);
                    couponCountdown.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                        @Override
                        public void onEnd(CountdownView cv) {
                            // Expiry is posted rather than handled inline, so "coupon_over" below
                            // performs the cleanup.
                            RxBus.get().post("refresh", new RefreshEvent("coupon_over"));
                        }
                    });
                }
            }
        } else if (event.tag.equals("coupon_use")) {
            couponLayout.setVisibility(View.GONE);
        } else if (event.tag.equals("coupon_over")) {
            // Expiry removes the stored coupon file, hides the row, recomputes the price and
            // clears the user's newcomer-coupon flag.
            File file = new File(StoragePaths.getCouponFile());
            file.delete();
            couponLayout.setVisibility(View.GONE);
            refreshPrice();
            UserInfo.getInstance().setNewcomerCoupon(false);
        } else if ("coupon_get2".equals(event.tag)) {
            // Received both from applyCoupon and from any other poster of "coupon_get2"; the
            // coupon replaces any earlier upgrade coupon.
            upgradeCoupon = event.getCoupon();
            showUpgradeCoupon();
        } else if ("coupon_use2".equals(event.tag)) {
            reductionLayout.setVisibility(View.GONE);
            upCouponApplied = false;
        } else if ("coupon_over2".equals(event.tag)) {
            // Deletes the file at getCouponFile, hides the reduction row and clears
            // upCouponApplied, so the refresh below no longer subtracts the upgrade coupon.
            File file = new File(StoragePaths.getCouponFile());
            file.delete();
            reductionLayout.setVisibility(View.GONE);
            upCouponApplied = false;
            refreshPrice();
        } else if ("refresh_svip_index".equals(event.tag)) {
            // Selects the last product whose id contains ".svipyear", or index 0 if none does; the
            // price is not recomputed here.
            int index = 0;
            for (int i = 0; i < chargeInfos.size(); i++) {
                if (chargeInfos.get(i).productId.contains(".svipyear")) {
                    index = i;
                }
            }
            vipAdapter.setSelectedPosition(index);
        }
    }
}
