/*
 * Shows the membership purchase screen: a grid of price options from the ChargeInfo list passed in
 * arguments, a feature grid, a scrolling comment banner, a payment-method choice, an agreement
 * tick box and two coupon panels with countdowns. Tapping an option, receiving a coupon event or
 * claiming a coupon all recompute the shared fields currentPrice, promotionPrice, productId and
 * the coupon flags, which startPay then sends to WxPayManager or VipPayHelper. A successful
 * payment calls claimCoupon, which derives a reduction coupon, saves it encrypted to a file and
 * posts it on the RxBus "refresh" tag. onRefresh, registered in onCreateView, receives those
 * events and drives each coupon through get, use and expiry.
 */
package com.my.banana.ui.fragment;

import com.my.banana.common.util.CryptoUtils;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;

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
import com.my.banana.login.callback.Action;
import com.my.banana.login.callback.CodeListener;
import com.my.banana.FeatureSwitch;
import com.my.banana.pay.payinfo.PayResultListener;
import com.my.banana.pay.payinfo.VipPayHelper;
import com.my.banana.pay.payinfo.WxPayManager;
import com.my.banana.remoteconfig.RemoteConfig;
import com.my.banana.common.util.AppUtils;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.dialog.ReductionBondDialog;
import com.my.banana.dialog.ShowVipXieyiDialog;
import com.my.banana.ui.adapter.PowerAdapter;
import com.my.banana.ui.adapter.VipPriceAdapter;
import com.my.banana.ui.usercenter.SpreadWebActivity;
import com.my.lrcview.DensityUtils;
import com.my.widget.GridViewForScrollView;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VipFragment extends Fragment implements View.OnClickListener {
    /**
     * Starts as PAY_TYPE_ALI; changed only by the two payment-method rows and handed to
     * showPaymentNotice and to the branch in startPay.
     */
    private int payType = PAY_TYPE_ALI;
    /**
     * Never changed here; passed as-is to both payment calls.
     */
    private int couponType = 1;

    /**
     * The payment calls do not use these values; they pass their own "1" or "2" string.
     */
    private static final int PAY_TYPE_ALI = 2;
    private static final int PAY_TYPE_WX = 1;
    LinearLayout wxPayLayout, aliPayLayout;
    TextView payText;
    TextView priceText;
    ImageView wxChooseImage, aliChooseImage;
    GridViewForScrollView vipGrid;
    PowerAdapter powerAdapter;
    VipPriceAdapter vipAdapter;
    List<ChargeInfo> chargeInfos;
    GridViewForScrollView powerGrid;
    TextView tipText;
    LinearLayout getCouponLayout;
    TextView couponPriceText;
    CountdownView couponCountdown;
    /**
     * Set to true by startPay; onRefresh uses it on pay_vip_success to decide whether to consume
     * the first coupon's file.
     */
    boolean showDay = false;
    /**
     * Set to true by startPay; onRefresh reports the paid amount on pay_vip_success only if it is
     * set.
     */
    boolean showHour = false;
    ImageView agreeImage;
    TextView xieyiText;
    /**
     * Must be true for a tap on the pay button to go straight to startPay; otherwise the agreement
     * dialog is shown first.
     */
    boolean agreed = false;
    /**
     * Path of the first coupon's file; set in initListeners and again on pay_vip_success.
     */
    String cachePath;
    /**
     * When true and the selected list price is at least 90, updateTotalPrice subtracts
     * coupon.price.
     */
    boolean hasCoupon = false;
    /**
     * When true, updateTotalPrice also subtracts reductionCoupon.price; set by updateCouponView
     * and cleared by coupon_use2 and coupon_over2.
     */
    boolean hasReductionCoupon = false;

    CouponInfos coupon,reductionCoupon;

    TextView couponNameText;
    /**
     * Index into chargeInfos that updateTotalPrice prices. Only a grid tap changes it; onRefresh
     * and updateCouponView move vipAdapter.selectedPosition without updating this field.
     */
    int selectedIndex = 0;
    /**
     * Amount actually charged, as a decimal string, after any coupon deductions.
     */
    String currentPrice;
    /**
     * List price of the selected option before deductions; sent to the payment calls alongside
     * currentPrice.
     */
    String promotionPrice;
    String productId;//实际支付商品ID


    /**
     * 滚动评论
     */
    BGABanner commentBanner;
    LinearLayoutCompat reductionLayout;
    TextView reductionText;
    TextView reductionMoneyText;
    CountdownView reductionCountdown;

    /**
     * Maps a price formatted with the pattern "0", plus "_" and an option index, to a product id.
     * startPay looks it up with the discounted price, so a price formatted as 98 at index 0 gives
     * the key 98_0.
     */
    HashMap<String, String> priceMap = new HashMap<>();

    int[] powerIcons = {R.mipmap.icon_vip_ordinary_anchor, R.mipmap.icon_vip_loop, R.mipmap.icon_vip_word_count, R.mipmap.icon_vip_background_music, R.mipmap.icon_vip_prestige_logo};

    /**
     * Attached to the link text in the tip paragraph by initViews.
     */
    ClickableSpan userAgreementSpan;

    public VipFragment() {
        new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                SpreadWebActivity.start(getActivity(), getActivity().getString(R.string.app_name) + "隐私政策", "http://www.site.example/newapp/default/#/pages/privacy/xz/privacy?app=香蕉配音&c=示例企业&type=py&abb=示例");
            }
        };
        // Created in the constructor so the span already exists when initViews applies it.
        userAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                SpreadWebActivity.start(getActivity(), "用户服务条款", "http://www.site.example/newapp/default/#/?app=香蕉配音&c=示例企业&type=py&abb=示例");
            }
        };
        new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                SpreadWebActivity.start(getActivity(), "会员服务协议", "http://www.site.example/newapp/default/#/pages/agreement/agreement?app=香蕉配音&c=示例企业&type=py&abb=示例");
            }
        };
    }

    /**
     * The list is stored with putSerializable, so the runtime list must implement Serializable or
     * the cast throws ClassCastException; initViews reads it back under the same "vips" key.
     */
    public static VipFragment newInstance(List<ChargeInfo> chargeInfos) {
        VipFragment fragment = new VipFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("vips", (Serializable) chargeInfos);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Single click handler for the pay button, both payment rows, the agreement box and the
        // agreement link.
        switch (v.getId()) {
            case R.id.m_pay_tv:
                // The dialog's agree action ticks the box, sets agreed and continues into
                // startPay, so the user does not have to tap pay a second time.
                if (!agreed) {
                    ShowVipXieyiDialog showVipXieyiDialog = new ShowVipXieyiDialog(getActivity());
                    showVipXieyiDialog.setOnAgreeListener(new Action() {
                        @Override
                        public void run() {
                            agreeImage.setImageResource(R.mipmap.icon_choice_red);
                            agreed = true;
                            startPay();
                        }
                    });
                    showVipXieyiDialog.show();
                } else {
                    startPay();
                }
                break;
            // Only the icons and payType change; prices are the same for both methods.
            case R.id.m_wxpay_ll:
                payType = PAY_TYPE_WX;
                wxChooseImage.setImageResource(R.drawable.select);
                aliChooseImage.setImageResource(R.drawable.unselect);
                break;
            case R.id.m_alipay_ll:
                payType = PAY_TYPE_ALI;
                wxChooseImage.setImageResource(R.drawable.unselect);
                aliChooseImage.setImageResource(R.drawable.select);
                break;
            // Toggles agreement; the icon and the flag are always changed together.
            case R.id.m_agree_iv:
                if (agreed) {
                    agreed = false;
                    agreeImage.setImageResource(R.mipmap.icon_unchoose);
                } else {
                    agreeImage.setImageResource(R.mipmap.icon_choice_red);
                    agreed = true;
                }
                break;
            case R.id.m_xieyi_tv:
                SpreadWebActivity.start(requireActivity(), "会员协议", "http://www.site.example/newapp/default/#/pages/agreement/agreement?app=香蕉配音&c=示例企业&type=py&abb=示例");
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout_ attributes are not resolved against
        // container.
        View view = inflater.inflate(R.layout.fragment_vip, null);
        // Registration lets onRefresh receive "refresh" events; it is paired with unregister in
        // onDestroy.
        RxBus.get().register(this);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    /**
     * Binds views, fills the static sections, selects the first price option and wires the click
     * listeners. It calls initListeners last because the adapter there needs chargeInfos, which is
     * read here.
     */
    private void initViews(View view) {
        if (getArguments() != null) {
            chargeInfos = (List<ChargeInfo>) getArguments().getSerializable("vips");
        }
        vipGrid = view.findViewById(R.id.m_vip_gv);
        payText = view.findViewById(R.id.m_pay_tv);
        priceText = view.findViewById(R.id.m_price_tv);
        wxPayLayout = view.findViewById(R.id.m_wxpay_ll);
        aliPayLayout = view.findViewById(R.id.m_alipay_ll);
        wxChooseImage = view.findViewById(R.id.m_choose_wx_iv);
        aliChooseImage = view.findViewById(R.id.m_choose_ali_iv);
        ImageView imageView = view.findViewById(R.id.m_vip_iv);
        powerGrid = view.findViewById(R.id.m_power_gv);
        tipText = view.findViewById(R.id.m_tip_tv);
        getCouponLayout = view.findViewById(R.id.m_get_coupon_ll);
        couponPriceText = view.findViewById(R.id.m_coupon_price_tv);
        couponCountdown = view.findViewById(R.id.m_coupon_time_tv);
        couponNameText = view.findViewById(R.id.m_coupon_name_tv);
        agreeImage = view.findViewById(R.id.m_agree_iv);
        xieyiText = view.findViewById(R.id.m_xieyi_tv);

        reductionLayout = view.findViewById(R.id.legislative_reduction_of_bonds_llc);
        reductionText = view.findViewById(R.id.legislative_reduction_tv);
        reductionMoneyText = view.findViewById(R.id.legislative_reduction_money_tv2);
        reductionCountdown = view.findViewById(R.id.legislative_reduction_coupon_time_tv);

        commentBanner = view.findViewById(R.id.banner_comment);
        List<CommentBean> models = new ArrayList<>();
        // The helper fills the list it is given; the banner takes the filled list.
        AppViewUtil.fillComments(models);
        commentBanner.setAdapter(new BGABanner.Adapter<View, CommentBean>() {
            @Override
            public void fillBannerItem(BGABanner banner, View itemView, CommentBean model, int position) {
                // A null model leaves the inflated item with its default content.
                if (model != null) {
                    TextView name = itemView.findViewById(R.id.name_tv);
                    TextView hint = itemView.findViewById(R.id.hint_tv);
                    ImageView head = itemView.findViewById(R.id.head_iv);
                    TextView comment = itemView.findViewById(R.id.comment_tv);
                    name.setText(model.name);
                    hint.setText(model.hint);
                    comment.setText(model.comment);
                    head.setBackgroundResource(model.head);
                }
            }
        });
        commentBanner.setData(R.layout.item_comment, models, null);


        powerAdapter = new PowerAdapter(getActivity(), R.layout.adapter_power2);
        powerAdapter.setImages(powerIcons);
        powerGrid.setAdapter(powerAdapter);


        RemoteConfig.getInstance().getTextLimits();
        String s = "1.会员时长1个月=30天，会员时长到期后不会自动续费。\n" +
                "2.开通会员默认您已同意香蕉配音《用户协议》，所有主播可试听效果，会员开通后不支持退款，请试听满意后再购买。\n" +
                "3.若开通特权后10分钟内标识仍然没有点亮，请退出账号后重新登录进行尝试，或联系客服。\n";
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(s);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(requireActivity().getColor(R.color.svip));
        // “《用户协议”在提示文本中的位置
        spannableStringBuilder.setSpan(userAgreementSpan, 45, 45 + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(foregroundColorSpan, 45, 45 + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, the ClickableSpan would not receive taps.
        tipText.setMovementMethod(LinkMovementMethod.getInstance());
        tipText.setText(spannableStringBuilder);

        // The first option is the default selection. With a null or empty list, the price fields
        // stay null and the grid keeps its XML layout.
        if (chargeInfos != null && chargeInfos.size() > 0) {
            currentPrice = chargeInfos.get(0).getPromotionPrice();
            productId = chargeInfos.get(0).getProductId();
            promotionPrice = currentPrice;
            priceText.setText("总计：￥" + currentPrice);

            // Seeds one entry per option at its undiscounted price; coupon_get adds the discounted
            // entry for option 0 later.
            for(int i=0; i<chargeInfos.size(); i++){
                priceMap.put(AppUtils.formatDecimal("0", chargeInfos.get(i).getPromotionPrice()) + "_" + i, chargeInfos.get(i).productId);
            }

            // More than three options use a two-column grid with wider margins, so four options
            // show as two rows of two; three or fewer fit one row of three columns.
            if (chargeInfos.size() > 3) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(DensityUtils.dp2px(50, getActivity()), DensityUtils.dp2px(20, getActivity()), DensityUtils.dp2px(50, getActivity()), DensityUtils.dp2px(25, getActivity()));
                vipGrid.setLayoutParams(layoutParams);
                vipGrid.setHorizontalSpacing(DensityUtils.dp2px(30, getActivity()));
                vipGrid.setVerticalSpacing(DensityUtils.dp2px(25, getActivity()));
                vipGrid.setNumColumns(2);
            } else {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(DensityUtils.dp2px(20, getActivity()), DensityUtils.dp2px(0, getActivity()), DensityUtils.dp2px(20, getActivity()), DensityUtils.dp2px(0, getActivity()));
                vipGrid.setLayoutParams(layoutParams);
                vipGrid.setHorizontalSpacing(DensityUtils.dp2px(24, getActivity()));
                vipGrid.setVerticalSpacing(DensityUtils.dp2px(0, getActivity()));
                vipGrid.setNumColumns(3);
            }
        }
        payText.setOnClickListener(this);
        wxPayLayout.setOnClickListener(this);
        aliPayLayout.setOnClickListener(this);

        agreeImage.setOnClickListener(this);
        xieyiText.setOnClickListener(this);

        initListeners();
    }

    /**
     * Besides the grid click listener, this sets cachePath and attaches the price adapter, so the
     * grid has no data until it runs.
     */
    private void initListeners() {
        cachePath = StoragePaths.getCouponFile();
        vipAdapter = new VipPriceAdapter(getActivity(), R.layout.adapter_vip4);
        vipAdapter.setChargeList(chargeInfos);
        vipGrid.setAdapter(vipAdapter);
        vipGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the option that is already selected changes nothing.
                if (vipAdapter.selectedPosition != position) {
                    selectedIndex = position;
                    promotionPrice = currentPrice = chargeInfos.get(position).getPromotionPrice();
                    File file = new File(cachePath);
                    // The first coupon counts only if its file is still on disk and a coupon_get
                    // event has supplied the coupon object.
                    if (file.exists() && coupon != null) {
                        hasCoupon = true;
                    } else {
                        hasCoupon = false;
                    }
                    productId = chargeInfos.get(position).getProductId();
                    // The price is recomputed before the adapter highlights the new option, so the
                    // total and the highlight change in the same pass.
                    updateTotalPrice();
                    vipAdapter.selectedPosition = position;
                    vipAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Always restarts from the list price at selectedIndex, so repeated calls never subtract a
     * coupon twice. Example: list 98, coupon 10, reduction 3 gives 98 ≥ 90, so 88, then 85, shown
     * in two-decimal form; at list 68 only the reduction applies, giving 65. BigDecimal keeps the
     * subtraction exact; Float is used only for the threshold test.
     */
    private void updateTotalPrice(){
        promotionPrice = currentPrice = chargeInfos.get(selectedIndex).getPromotionPrice();
        productId = chargeInfos.get(selectedIndex).getProductId();
        if (Float.parseFloat(currentPrice) >= 90 && hasCoupon && coupon != null) {
            currentPrice = new BigDecimal(currentPrice).subtract( new BigDecimal(coupon.price)).toPlainString();
        }
        if (hasReductionCoupon && reductionCoupon != null) {
            currentPrice = new BigDecimal(currentPrice).subtract( new BigDecimal(reductionCoupon.price)).toPlainString();
        }
        priceText.setText("总计：￥" + AppUtils.formatTwoDecimals(currentPrice));
    }

    /**
     * Users who are not logged in are sent to the login page and no payment starts.
     */
    private void startPay() {
        if (UserInfo.getInstance().isLoggedIn()) {
            showDay = true;
            showHour = true;
            AppUtils.showPaymentNotice(requireActivity(), payType, new CodeListener() {
                @Override
                public void onCode(int code) {
                    // Only code 1 from the payment notice proceeds; any other code does nothing.
                    if (code == 1) {
                        // If priceMap has an entry for the current (possibly discounted) price at
                        // the adapter's selected position, that product id replaces productId;
                        // otherwise the id chosen earlier is kept.
                        if (priceMap.get(AppUtils.formatDecimal("0", currentPrice) + "_" + vipAdapter.selectedPosition) != null) {
                            productId = priceMap.get(AppUtils.formatDecimal("0", currentPrice) + "_" + vipAdapter.selectedPosition);
                        }
                        if (payType == PAY_TYPE_WX) {
                            // Sends the charged amount and the list price as doubles; the listener
                            // registered next runs claimCoupon on success.
                            WxPayManager.getInstance(getActivity()).payWithType(productId, "1", Double.parseDouble(currentPrice), Double.parseDouble(promotionPrice), couponType, VipFragment.this.getActivity());
                            WxPayManager.getInstance(getActivity()).setListener(new PayResultListener() {
                                @Override
                                public void onSuccess(String orderId) {
                                    claimCoupon();
                                }
                            });
                        } else {
                            // Same flow as the branch above, through VipPayHelper with "2".
                            VipPayHelper.getInstance(getActivity()).startVipPayment(productId, "2", Double.parseDouble(currentPrice), Double.parseDouble(promotionPrice), couponType, VipFragment.this.getActivity());
                            VipPayHelper.getInstance(getActivity()).setListener(new PayResultListener() {
                                @Override
                                public void onSuccess(String orderId) {
                                    claimCoupon();
                                }
                            });
                        }
                    }
                }
            });
        } else {
            AppUtils.openLoginPage(getActivity());
        }
    }

    /**
     * 生成并保存立减券
     */
    private void claimCoupon(){
        // Returns without doing anything when coupons or payment are blocked, when the second
        // coupon file already exists, when there is no coupon, when the clone is null or when the
        // coupon is unavailable; only CloneNotSupportedException is caught.
        try {
            // 已经屏蔽优惠券与支付
            if (FeatureSwitch.getInstance(MyApplication.getInstance()).isCouponBlocked() || FeatureSwitch.getInstance(MyApplication.getInstance()).isPayBlocked()) {
                return;
            }
            String cachePath = StoragePaths.getCoupon2File();
            File couponFile2 = new File(cachePath);
            // 已经领取
            if (couponFile2.exists()) {
                return;
            }
            if (coupon == null) {
                return;
            }
            reductionCoupon = coupon.clone();
            if (null == reductionCoupon){
                return;
            }
            // 不可用的优惠券
            if (!coupon.getAvailable()){
                return;
            }

            // The reduction is one third of the first coupon's price, rounded half-up to a whole
            // number: 10 gives 3 and 20 gives 7. For 30, the result 10 becomes 1E+1 after
            // stripTrailingZeros, and toPlainString turns it back into 10.
            String price = new BigDecimal(reductionCoupon.price).divide( new BigDecimal(3), 0, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
            ReductionBondDialog bondDialog = new ReductionBondDialog(requireContext());
            bondDialog.setBonusAmount(price);
            // Submitting the dialog calls onCouponDialogSubmit, which starts the payment flow
            // again.
            bondDialog.setOnClickListener(R.id.dialog_submit, this::onCouponDialogSubmit);
            bondDialog.show();

            reductionCoupon.price = price;
            // Times are Unix seconds. The end time is the start plus the remote coupon duration,
            // added directly to the seconds value.
            reductionCoupon.start_time = System.currentTimeMillis() / 1000 + "";
            long endTime = Long.parseLong(reductionCoupon.start_time) + RemoteConfig.getInstance().getCoupouTime();
            reductionCoupon.end_time = endTime + "";
            // 设置有效期
            long expirationTime = Long.parseLong(AppUtils.dateToUnixSeconds(reductionCoupon.endtime, "yyyy-MM-dd HH:mm:ss"));
            /**
             * 过期时间晚于计算出的结束时间则保留结束时间，否则使用过期时间
             */
            if (expirationTime - endTime > 0) {
                reductionCoupon.end_time = endTime + "";
            } else {
                reductionCoupon.end_time = expirationTime + "";
            }

            // 更新价格
            currentPrice = new BigDecimal(currentPrice).subtract( new BigDecimal(reductionCoupon.price)).toPlainString();

            // 更新UI
            updateCouponView();

            // The coupon is stored as encrypted JSON; this file's existence blocks any later claim
            // at the check above.
            FileUtil.writeStringToFile(cachePath, CryptoUtils.encrypt(new Gson()
                    .toJson(reductionCoupon), "banana_coupon"), false);

            // This fragment also receives the event, so updateCouponView runs a second time
            // through the coupon_get2 branch.
            RefreshEvent refreshEvent = new RefreshEvent("coupon_get2");
            refreshEvent.setCoupon(reductionCoupon);
            RxBus.get().post("refresh", refreshEvent);

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread, so view updates are made directly; each tag is handled in its own
     * branch.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("refresh")})
    public void onRefresh(RefreshEvent event) {
        if (event.tag.equals("pay_vip_success")) {
            cachePath = StoragePaths.getCouponFile();
            File couponFile = new File(cachePath);
            // The first coupon is consumed only if a payment was started here, the coupon was
            // applied and its file still exists; posting coupon_use then hides its panel.
            if (showDay && hasCoupon && couponFile.exists()) {
                //优惠券使用 成功
                couponFile.delete();
                RxBus.get().post("refresh", new RefreshEvent("coupon_use"));
            }
            if (showHour) {
                ChannelStatReporter.getInstance().reportPay(currentPrice);
            }
        } else if (event.tag.equals("coupon_get")) {
            // When coupons are blocked, the panel is hidden and the coupon is not stored.
            if (FeatureSwitch.getInstance(getActivity()).isCouponBlocked()) {
                getCouponLayout.setVisibility(View.GONE);
                return;
            }
            coupon = event.getCoupon();
            File couponFile = new File(StoragePaths.getCouponFile());
            couponPriceText.setText("" + AppUtils.formatDecimal("#.##", coupon.price));
            couponNameText.setText(coupon.desc);
            // Only applies when the coupon file exists and there is at least one option: the first
            // option is highlighted and its discounted price is registered in priceMap. Float
            // subtraction gives strings such as 88.0 for 98 − 10, which are then formatted with
            // the pattern "0".
            if (couponFile.exists() && chargeInfos.size() > 0) {
                vipAdapter.selectedPosition = 0;
                vipAdapter.notifyDataSetChanged();
                getCouponLayout.setVisibility(View.VISIBLE);
                priceText.setText("总计：￥" + currentPrice);
                promotionPrice = chargeInfos.get(0).getPromotionPrice();
                productId = chargeInfos.get(0).getProductId();
                getCouponLayout.setClickable(false);
                hasCoupon = true;
                String price = (Float.parseFloat(chargeInfos.get(0).getPromotionPrice()) - Float.parseFloat(coupon.price)) + "";
                priceMap.put(AppUtils.formatDecimal("0", price) + "_0", productId);
                //隐藏优惠券
                if (event.index == 1) {
                    return;
                }
                getCouponLayout.setVisibility(View.VISIBLE);
                // Uses the same 90 threshold as updateTotalPrice, but with Float arithmetic, so
                // currentPrice becomes a string like 88.0.
                if (Float.parseFloat(promotionPrice) >= 90 && hasCoupon) {
                    currentPrice = (Float.parseFloat(chargeInfos.get(0).getPromotionPrice()) - Float.parseFloat(coupon.price)) + "";
                }
                priceText.setText("总计：￥" + currentPrice);
                // Seconds left before the coupon ends; a coupon that has already ended hides the
                // panel and starts no countdown.
                long endTimeStamp = Long.parseLong(coupon.end_time) - System.currentTimeMillis() / 1000;
                if (endTimeStamp < 0) {
                    getCouponLayout.setVisibility(View.GONE);
                    return;
                }
                long duringTime = Long.parseLong(coupon.end_time) - Long.parseLong(coupon.start_time);
                DynamicConfig.Builder config = new DynamicConfig.Builder();
                // Durations up to 3600 s and up to 86400 s both show hours, minutes and seconds;
                // longer coupons also show days. The countdown runs in milliseconds, hence the
                // ×1000.
                if (duringTime <= 3600) {
                    config.setShowDay(false);
                    config.setShowHour(true);
                    config.setShowMinute(true);
                    config.setShowSecond(true);
                    config.setShowMillisecond(false);
                } else if (duringTime <= 86400) {
                    config.setShowDay(false);
                    config.setShowHour(true);
                    config.setShowMinute(true);
                    config.setShowSecond(true);
                    config.setShowMillisecond(false);
                } else {
                    config.setShowDay(true);
                    config.setShowHour(true);
                    config.setShowMinute(true);
                    config.setShowSecond(true);
                    config.setShowMillisecond(false);
                }
                DynamicConfig timeConfig = config.build();
                couponCountdown.dynamicShow(timeConfig);
                couponCountdown.start(endTimeStamp * 1000);
                // When the countdown ends, coupon_over is posted and expires the coupon through
                // this same handler.
                couponCountdown.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                    @Override
                    public void onEnd(CountdownView cv) {
                        RxBus.get().post("refresh", new RefreshEvent("coupon_over"));
                    }
                });
            }
        }else if (event.tag.equals("coupon_use")) {
            getCouponLayout.setVisibility(View.GONE);
            hasCoupon = false;
        }else if (event.tag.equals("coupon_over")) {
            File file = new File(StoragePaths.getCouponFile());
            file.delete();
            getCouponLayout.setVisibility(View.GONE);
            hasCoupon = false;
            updateTotalPrice();
            UserInfo.getInstance().setNewcomerCoupon(false);
        }else if ("coupon_get2".equals(event.tag)) {
            reductionCoupon = event.getCoupon();
            updateCouponView();
        }else if ("coupon_use2".equals(event.tag)) {
            reductionLayout.setVisibility(View.GONE);
            hasReductionCoupon = false;
        }else if ("coupon_over2".equals(event.tag)) {
            File file = new File(StoragePaths.getCouponFile());
            file.delete();
            reductionLayout.setVisibility(View.GONE);
            hasReductionCoupon = false;
            updateTotalPrice();
        }else if ("refresh_svip_index".equals(event.tag)) {
            // 刷新高级会员选项
            int svipIndex = 0;
            // Picks the last option whose product id contains ".viplife", or 0 if there is none.
            // Only the adapter highlight moves; the price fields and selectedIndex are unchanged.
            for(int i=0; i<chargeInfos.size(); i++){
                if (chargeInfos.get(i).productId.contains(".viplife")){
                    svipIndex = i;
                }
            }
            vipAdapter.selectedPosition = svipIndex;
            vipAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新优惠券UI
     */
    private void updateCouponView(){
        // When coupons or payment are blocked, only the panel is hidden and hasReductionCoupon
        // keeps its previous value.
        if (FeatureSwitch.getInstance(getActivity()).isCouponBlocked() || FeatureSwitch.getInstance(getActivity()).isPayBlocked()) {
            reductionLayout.setVisibility(View.GONE);
            return;
        }
        // Setting this before updateTotalPrice makes the reduction part of the total.
        hasReductionCoupon = true;
        File couponFile = new File(StoragePaths.getCouponFile());
        reductionLayout.setVisibility(View.VISIBLE);
        // Shows the amount once as a whole number and once as a two-decimal deduction.
        reductionText.setText(AppUtils.formatDecimal("#", reductionCoupon.price));
        reductionMoneyText.setText("-￥" + AppUtils.formatTwoDecimals(reductionCoupon.price));
        // The highlight, repricing and countdown happen only while the first coupon's file exists;
        // updateTotalPrice prices selectedIndex, which this block does not reset to 0.
        if (couponFile.exists() && chargeInfos.size() > 0) {
            vipAdapter.selectedPosition = 0;
            vipAdapter.notifyDataSetChanged();
            reductionLayout.setVisibility(View.VISIBLE);
            promotionPrice = chargeInfos.get(0).getPromotionPrice();
            productId = chargeInfos.get(0).getProductId();
            reductionLayout.setClickable(false);
            hasCoupon = true;
            reductionLayout.setVisibility(View.VISIBLE);
            updateTotalPrice();
            long endTimeStamp = Long.parseLong(reductionCoupon.end_time) - System.currentTimeMillis() / 1000;
            if (endTimeStamp < 0) {
                reductionLayout.setVisibility(View.GONE);
                return;
            }
            long duringTime = Long.parseLong(reductionCoupon.end_time) - Long.parseLong(reductionCoupon.start_time);
            DynamicConfig.Builder config = new DynamicConfig.Builder();
            // Coupons lasting up to an hour show minutes, seconds and milliseconds, so 1800 s runs
            // as mm:ss:ms. Coupons up to a day show hours, minutes and seconds, and longer ones
            // add days.
            if (duringTime <= 3600) {
                config.setShowDay(false);
                config.setShowHour(false);
                config.setShowMinute(true);
                config.setShowSecond(true);
                config.setShowMillisecond(true);
            } else if (duringTime <= 86400) {
                config.setShowDay(false);
                config.setShowHour(true);
                config.setShowMinute(true);
                config.setShowSecond(true);
                config.setShowMillisecond(false);
            } else {
                config.setShowDay(true);
                config.setShowHour(true);
                config.setShowMinute(true);
                config.setShowSecond(true);
                config.setShowMillisecond(false);
            }
            DynamicConfig timeConfig = config.build();
            reductionCountdown.dynamicShow(timeConfig);
            reductionCountdown.start(endTimeStamp * 1000);
            // When the countdown ends, coupon_over2 is posted and the reduction is removed through
            // onRefresh.
            reductionCountdown.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                @Override
                public void onEnd(CountdownView cv) {
                    RxBus.get().post("refresh", new RefreshEvent("coupon_over2"));
                }
            });
        }
    }

    /**
     * Matches the dialog's click-listener signature; it reopens the payment flow through startPay,
     * which shows the payment notice again.
     */
    private void onCouponDialogSubmit(BaseDialog dialog, View view){
        startPay();
    }
}
