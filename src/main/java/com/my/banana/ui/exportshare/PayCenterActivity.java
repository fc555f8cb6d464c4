/*
 * Shows a payment screen that tells the user how many coins an action costs, either exporting a
 * work or removing ads. The action is chosen by comparing the "type" extra with TYPE_EXPORT, and
 * the price comes from the "coins" extra. It shows the current coin balance from CoinPayManager.
 * The user can open a pricing help page, go to ChargeActivity for the VIP or recharge entry, or go
 * to TaskCenterActivity to earn coins. Every navigation except the help page also finishes this
 * screen, and RemoteConfig decides whether the earn-coins entry appears.
 */
package com.my.banana.ui.exportshare;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.character.cache.CoinPayManager;
import com.my.banana.remoteconfig.RemoteConfig;
import com.my.banana.ui.usercenter.ChargeActivity;
import com.my.banana.ui.usercenter.SpreadWebActivity;
import com.my.banana.ui.usercenter.TaskCenterActivity;

@Deprecated
public class PayCenterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * A mutable static whose default is 0. While it holds 0, an intent without a "type" extra also
     * gets the export wording, because getIntExtra falls back to 0.
     */
    public static int TYPE_EXPORT;

    ImageView backButton;
    TextView titleTv;

    TextView tipTv;
    LinearLayout vipLayout;
    LinearLayout earnCoinLayout;
    TextView chargeTv;
    TextView balanceTv;
    TextView noCoinTv;
    TextView lookTv;
    int type;
    int coins;

    @Override
    public void onClick(View v) {
        // One Intent is built up front and gets a target class only in the branches that start
        // another activity.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.m_look_tv:
                SpreadWebActivity.start(this, "收费标准", "http://www.app-help.example/app/android/help/zh_hans/payhelp/index-new.html");
                break;
            case R.id.m_vip_ll:
                intent.setClass(this, ChargeActivity.class);
                // The "index" extra tells the VIP entry (0) apart from the recharge entry (1) when
                // opening ChargeActivity.
                intent.putExtra("index", 0);
                startActivity(intent);
                finish();
                break;
            case R.id.m_earn_coin_ll:
                intent.setClass(this, TaskCenterActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.m_charge_tv:
                intent.setClass(this, ChargeActivity.class);
                intent.putExtra("index", 1);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_center);
        type = getIntent().getIntExtra("type", 0);
        coins = getIntent().getIntExtra("coins", 0);

        backButton = findViewById(R.id.back);
        titleTv = findViewById(R.id.title);

        tipTv = findViewById(R.id.m_tip_tv);
        vipLayout = findViewById(R.id.m_vip_ll);
        LinearLayout payCoinLayout = findViewById(R.id.m_pay_coin_ll);
        earnCoinLayout = findViewById(R.id.m_earn_coin_ll);
        chargeTv = findViewById(R.id.m_charge_tv);
        ImageView choicedImg = findViewById(R.id.m_choice_iv);
        balanceTv = findViewById(R.id.m_balance_tv);
        noCoinTv = findViewById(R.id.m_no_coin_tv);
        lookTv = findViewById(R.id.m_look_tv);

        vipLayout.setOnClickListener(this);
        earnCoinLayout.setOnClickListener(this);
        chargeTv.setOnClickListener(this);
        backButton.setOnClickListener(this);
        lookTv.setOnClickListener(this);
        titleTv.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
        titleTv.setText("支付中心");
        if (type == TYPE_EXPORT) {
            // The coin count is wrapped in a yellow, enlarged span; with coins = 30 the export
            // sentence shows 30 highlighted between the fixed text.
            tipTv.setText(Html.fromHtml("导出此作品需要" + "<font color='#FEEE3A'><big>" + coins + "</big></font>" + "金币"));
        } else {
            tipTv.setText(Html.fromHtml("去除广告需要" + "<font color='#FEEE3A'><big>" + coins + "</big></font>" + "金币"));
        }
        // The balance is read once at creation, so it does not refresh while this screen stays
        // open.
        balanceTv.setText("金币支付（账户余额：" + CoinPayManager.getInstance(this).getCoinBalance() + "金币）");
        // Visibility is decided once in onCreate; a later change to the remote value does not
        // affect this screen.
        if (RemoteConfig.getInstance().isOpenEarnCoinInCharge()) {
            earnCoinLayout.setVisibility(View.VISIBLE);
        } else {
            earnCoinLayout.setVisibility(View.GONE);
        }
    }
}
