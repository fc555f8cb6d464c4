/*
 * Spends in-app coins for a purchase. consume checks the cached balance and reports the spend to
 * PayInfoManage. One second later the handler subtracts the cost locally, shows a success dialog
 * on the top activity, closes it a second after that and calls back. When coins are short, consume
 * calls onInsufficientCoins and opens a pay or recharge screen instead. The callback and coinCost
 * fields carry the pending purchase from consume to the handler.
 */
package com.my.banana.character.cache;

import com.my.banana.common.util.ToastUtil;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.my.banana.AppManager;
import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.bl.db.CoinAccount;
import com.my.banana.bl.db.TTSData;
import com.my.banana.pay.payinfo.PayInfoManage;
import com.my.banana.common.util.AppUtils;
import com.my.banana.dialog.CoinUnlockDialog;
import com.my.banana.ui.exportshare.PayCenterActivity;
import com.my.banana.ui.usercenter.ChargeActivity;


public class CoinPayManager {

    public static String stateSix = "6";
    public static String stateTwo = "2";
    public static String stateOne = "1";
    public static String stateFive = "5";
    public static String stateFour = "4";

    private static CoinPayManager instance;
    private Context context;
    private PayCallback callback;
    private int coinCost;  // 本次消费金额

    public CoinPayManager(Context context){
            this.context = context;
    }

    /**
     * Every call stores the Application context in the shared instance, so screens started from
     * here need FLAG_ACTIVITY_NEW_TASK.
     */
    public static synchronized CoinPayManager getInstance(Context context){
        MyApplication application = MyApplication.getInstance();
        if (instance == null) {
            instance = new CoinPayManager(application);
        } else {
            instance.context = application;
        }
        return instance;
    }

    public void consume(TTSData t, int money, String businessType, String payScene, PayCallback callback){
        int coinBalance = CoinAccount.getInstance(context).getCoinBalance();
        // A balance equal to the cost is enough: a balance of 30 with money 30 passes, while money
        // 31 takes the else branch.
        if (coinBalance - money >= 0){
            if (!AppUtils.isNetworkAvailable(context)) {
                ToastUtil.show(context, "无网络，请联网重试！");
                return;
            }
            // Kept in fields because the handler reads them only when the delayed message arrives.
            this.callback = callback;
            coinCost = money;
            // The amount goes out as a decimal string, so 30 becomes "30".
            PayInfoManage.getInstance(context).consume(null, money+"", businessType, payScene);
            // The local deduction waits a fixed one second instead of depending on any result from
            // the call above.
            handler.sendEmptyMessageDelayed(0,1000);
        }else {
            // The caller hears about the shortfall before the screen opens.
            callback.onInsufficientCoins();
            Intent intent = new Intent();
            // Ad removal, and any call without TTSData, open PayCenterActivity with the coins
            // needed. Every other case opens ChargeActivity at index 0.
            if (businessType.equals("去除广告")){
                intent.setClass(context, PayCenterActivity.class);
                intent.putExtra("type", CoinUnlockDialog.MODE_AD_FREE);
                intent.putExtra("coins",money);
            }else if (t == null){
                intent.setClass(context, PayCenterActivity.class);
                intent.putExtra("type", CoinUnlockDialog.MODE_AD_FREE);
                intent.putExtra("coins",money);
            }else {
                intent = new Intent(context,ChargeActivity.class);
                intent.putExtra("index",0);
            }
            // Starting an activity from a non-Activity context requires a new task.
            if (!(context instanceof Activity)){
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // getInstance puts the Application back into the field, so the screen shown now is kept here.
            final Context context = AppManager.getInstance().getTopActivity();
            // 扣除本次消费金额
            int coinBalance = CoinAccount.getInstance(context).getCoinBalance();
            // Only the cached balance changes here. The checkPay call below then reloads it.
            CoinAccount.getInstance(context).setCoinBalance(coinBalance - coinCost);
            AlertDialog successDialog = null;
                // Built on the top activity, because a dialog needs an Activity window rather than
                // the Application.
                successDialog = new AlertDialog.Builder(context)
                        .setTitle(null).setMessage(context.getString(R.string.coin_cosume_success))
                        .setPositiveButton(null, null).show();

            AlertDialog finalSuccessDialog = successDialog;
            // 一秒后关闭提示并通知回调
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The top activity is cast to Activity, and the dialog is closed only while
                    // that activity is not finishing.
                    if (!((Activity) context).isFinishing()) {
                        if (!((Activity) context).isFinishing()) {
                            if (finalSuccessDialog != null) {
                                finalSuccessDialog.dismiss();
                            }
                        }
                    }
                    // Runs about two seconds after consume started.
                    callback.onConsumeSuccess();
                    PayInfoManage.getInstance(context).checkPay("", null);
                }
            }, 1000);
        }
    };

    /**
     * Reloads coins and membership from the server.
     */
    public void refresh() {
        PayInfoManage.getInstance(context).checkPay("", null);
    }

    /**
     * Returns the cached value, which already includes the local deduction.
     */
    public int getCoinBalance(){
        return CoinAccount.getInstance(context).getCoinBalance();
    }
}
