/*
 * Coin prompt shown when an action needs coins. The caller sets the mode and the coin cost before
 * the dialog is shown, and onCreate builds the message from them. The three buttons open the
 * charge screen, open the task center, or just close the dialog. Each button calls the pay
 * listener, if one is present, and then dismisses the dialog.
 */
package com.my.banana.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.banana.R;
import com.my.banana.character.cache.CoinPayManager;
import com.my.banana.common.util.ScreenUtil;
import com.my.banana.ui.usercenter.ChargeActivity;
import com.my.banana.ui.usercenter.TaskCenterActivity;

public class CoinUnlockDialog extends Dialog implements View.OnClickListener {

    /**
     * onCreate compares the mode against these values. Any value other than MODE_UNLOCK gets the
     * ad-free text.
     */
    public static int MODE_UNLOCK = 0;
    public static int MODE_AD_FREE = 1;

    Context                context;
    ImageView              closeImage;
    TextView               tipText;
    TextView               payText;
    TextView               coinText;
    /**
     * coinCost and mode are read only in onCreate, which runs on the first show. They must be set
     * before that, and changing them later does not refresh the text.
     */
    int                    coinCost;
    int                    mode;
    OnPayListener          listener;

    public CoinUnlockDialog(Context context) {
        super(context, R.style.DialogStyle);

        this.context = context;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.m_pay_tv:
                intent.setClass(context, ChargeActivity.class);
                intent.putExtra("index", 0);
                context.startActivity(intent);
                if(listener != null){
                    listener.onPay();
                }
                dismiss();
                break;
            case R.id.m_coin_tv:
                intent.setClass(context, TaskCenterActivity.class);
                context.startActivity(intent);
                if(listener != null){
                    listener.onPay();
                }
                dismiss();
                break;
            case R.id.m_close_iv:
                if(listener != null){
                    listener.onPay();
                }
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_charge_coin);
        // The width is 90% of the screen, so a 1080 px wide screen gives 972 px. The height fills
        // the parent.
        getWindow().setLayout((int) (ScreenUtil.getScreenWidth(context) * 0.9), WindowManager.LayoutParams.MATCH_PARENT);

        closeImage = findViewById(R.id.m_close_iv);
        tipText = findViewById(R.id.m_tip_tv);
        payText = findViewById(R.id.m_pay_tv);
        coinText = findViewById(R.id.m_coin_tv);

        if(mode == MODE_UNLOCK){
            // The unlock text shows the cost in a large highlighted font, together with the
            // current balance from CoinPayManager. The balance is read once, when the dialog is
            // first created.
            tipText.setText(Html.fromHtml("本次操作需要<font color='#F5455F'><big>"+coinCost+"</big></font>金币<br>当前账户余额"+ CoinPayManager.getInstance(context).getCoinBalance()+"金币，您可以购买金币或开通VIP会员，享VIP会员特权，不限次免费合成~"));
        }else{
            // Ad-free mode shows only the cost, as plain text without HTML.
            tipText.setText("去除广告需要" + coinCost + "金币，付费后可删除所有广告");
        }

        closeImage.setOnClickListener(this);
        payText.setOnClickListener(this);
        coinText.setOnClickListener(this);
    }

    public void setMode(int mode){
        this.mode = mode;
    }

    public void setCoinCost(int coinCost){
        this.coinCost = coinCost;
    }

    public interface OnPayListener{

        public void onPay();

    }
}
