/*
 * Lists charge packages in a two-column grid and lets the user pick one and a payment channel,
 * then starts payment. The shared packages list is filled in place by the loader callback, and the
 * adapter reads the same list. selectedPackage and payType hold the current choice for pay(). A
 * logged-in user pays through WxPayManager (payType 1) or VipPayHelper (any other value), while
 * others are sent to the login page. A successful payment reports the package price to
 * ChannelStatReporter.
 */
package com.my.banana.ui.usercenter;

import com.my.banana.common.util.PrefsHelper;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.bl.bizinterface.ChargePackageFetcher;
import com.my.banana.bl.bizinterface.model.ChargeInfo;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.channel.ChannelStatReporter;
import com.my.banana.character.cache.CharacterPackageLoader;
import com.my.banana.common.util.AppUtils;
import com.my.banana.pay.payinfo.PayResultListener;
import com.my.banana.pay.payinfo.VipPayHelper;
import com.my.banana.pay.payinfo.WxPayManager;
import com.my.banana.ui.adapter.PackageAdapter;

import java.util.ArrayList;
import java.util.List;


public class CharacterPackageActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private PackageAdapter adapter;
    /**
     * Handed to the adapter in initView and only cleared and refilled afterwards, never replaced,
     * so the adapter keeps seeing current data.
     */
    private List<ChargeInfo> packages = new ArrayList<>();
    private ChargeInfo selectedPackage;
    /**
     * 1 selects the WxPayManager path and any other value the VipPayHelper path. The default of 2
     * matches the alipay icon state.
     */
    private int payType = 2;
    private TextView priceView;
    private TextView titleView, payButton;
    private ImageView wechatIcon, aliIcon;

    private void loadPackages() {
        CharacterPackageLoader.getInstance().requestChargeInfo(new ChargePackageFetcher.Callback() {
            @Override
            public void onSuccess(List<ChargeInfo> data) {
                // Replaces contents in place, refreshes the grid, and preselects the first package
                // with its promotion price. For example, "9.9" shows as "总计：￥9.9".
                packages.clear();
                packages.addAll(data);
                adapter.refresh();
                selectedPackage = packages.get(0);
                priceView.setText(String.format("总计：￥%s", selectedPackage.promotionPrice));
            }

            @Override
            public void onFailed(String msg) {
                toast("获取套餐失败");
            }
        });
    }

    void initView() {
        applyImmersionBar(findViewById(R.id.head));
        titleView = (TextView) findViewById(R.id.title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        priceView = (TextView) findViewById(R.id.m_price_tv);
        payButton = (TextView) findViewById(R.id.m_pay_tv);
        wechatIcon = (ImageView) findViewById(R.id.m_choose_wx_iv);
        aliIcon = (ImageView) findViewById(R.id.m_choose_ali_iv);

        titleView.setText(R.string.character_package);
        // Each click listener forwards the clicked view to a private handler.
        findViewById(R.id.back).setOnClickListener((view -> onBackClick(view)));
        payButton.setOnClickListener((view -> onPayClick(view)));
        findViewById(R.id.m_wxpay_ll).setOnClickListener((view -> selectWechat(view)));
        findViewById(R.id.m_alipay_ll).setOnClickListener((view -> selectAlipay(view)));
        adapter = new PackageAdapter(this);
        adapter.setData(packages);
        adapter.setOnPackageSelectedListener(((parent, itemView, position) -> onPackageSelected(parent, itemView, position)));
        // Two columns per row. Selection is tracked by position in packages.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(adapter);
        // Sets showBuyResourcePacks to true whenever the screen is built.
        PrefsHelper.put(this, "showBuyResourcePacks", true);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onPayClick(View view) {
        pay();
    }

    private void onPackageSelected(RecyclerView parent, View itemView, int position) {
        // Keeps the selected package, the price text and the adapter highlight in step for the
        // tapped position.
        selectedPackage = packages.get(position);
        priceView.setText(String.format("总计：￥%s", selectedPackage.promotionPrice));
        adapter.select(position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_character_package);
        // initView must run first, because the load callback uses adapter and priceView.
        initView();
        loadPackages();
    }

    private void selectWechat(View view) {
        payType = 1;
        wechatIcon.setImageResource(R.mipmap.icon_choice_red);
        aliIcon.setImageResource(R.mipmap.icon_unchoose);
    }

    private void selectAlipay(View view) {
        payType = 2;
        wechatIcon.setImageResource(R.mipmap.icon_unchoose);
        aliIcon.setImageResource(R.mipmap.icon_choice_red);
    }

    private void pay() {
        // Null until the first load succeeds or the user taps an item.
        if (selectedPackage == null) {
            toast("请选择购买套餐");
            return;
        }
        if (UserInfo.getInstance().isLoggedIn()) {
            //微信支付
            if (payType == 1) {
                // Both price strings go through Double.parseDouble, so a non-numeric price throws
                // NumberFormatException here. The 5 is passed through unchanged on both paths.
                WxPayManager
                        .getInstance(this).payNearby(
                                selectedPackage.productId,
                                Double.parseDouble(selectedPackage.promotionPrice),
                                Double.parseDouble(selectedPackage.price),
                                5, this);
                // Both result listeners report success the same way, through payAli, and show a
                // generic failure toast otherwise.
                WxPayManager.getInstance(this).setListener(new PayResultListener() {
                    @Override
                    public void onSuccess(String msg) {
                        payAli();
                    }

                    @Override
                    public void onError(String msg) {
                        toast("支付失败");
                    }
                });
            } else {
                VipPayHelper.getInstance(this).startOrderPayment(
                        selectedPackage.productId,
                        Double.parseDouble(selectedPackage.promotionPrice),
                        Double.parseDouble(selectedPackage.price),
                        5, this);
                VipPayHelper.getInstance(this).setListener(new PayResultListener() {
                    @Override
                    public void onSuccess(String msg) {
                        payAli();
                    }

                    @Override
                    public void onError(String msg) {
                        toast("支付失败");
                    }
                });
            }
        } else {
            // Not logged in: no order is started, and the login page opens.
            AppUtils.openLoginPage(this);
        }
    }


    private void payAli() {
        // Reports the package's price field, not its promotion price.
        ChannelStatReporter.getInstance().reportPay(selectedPackage.price);
    }
}
