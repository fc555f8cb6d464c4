/*
 * Keeps the local coin balance and VIP and super-VIP status in step with the server, and records
 * coin spending. checkPay loads consume info and may re-poll until the server value for the paid
 * item changes. handlePayInfo then stores the coins, update index and end times, posts "refresh"
 * bus events and may fire an expiry tip. consume submits a spend to the server, or appends it to
 * an encrypted local cache file and adjusts the balance locally. One lazily created instance keeps
 * the application context in a static field that the methods share.
 */
package com.my.banana.pay.payinfo;

import android.util.Log;
import com.my.banana.common.util.PrefsHelper;
import android.content.Context;

import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.my.banana.MyApplication;
import com.my.banana.bl.bizinterface.ConsumeInfoLoader;
import com.my.banana.bl.bizinterface.PayRequest;
import com.my.banana.bl.bizinterface.model.ConsumeCoinInfo;
import com.my.banana.bl.bizinterface.model.ConsumeInfo;
import com.my.banana.bl.db.CoinAccount;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.character.cache.CoinPayManager;
import com.my.banana.common.coin.CoinSyncManager;
import com.my.banana.common.util.AppPreferences;
import com.my.banana.common.util.AppUtils;
import com.my.banana.common.util.CryptoUtils;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.StoragePaths;
import com.my.utils.strings.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;


public class PayInfoManage {


    /**
     * Receives expiry tips from handlePayInfo; time is the raw end-time string of whichever
     * membership was picked.
     */
    public interface TipListener {
        // 会员到期\超级会员到期 3天内 1,2
        // 会员已过期\超级会员已过期 3,4
        void onTip(int state, String time);
    }

    /**
     * Told by consume whether the server accepted the spend.
     */
    public interface RefreshListener {
        void onSuccess();

        void onFailed();
    }

    /**
     * Used only by checkCoinPay.
     */
    public interface Callback {
        void onSuccess();

        void onFailed(String error);
    }

    /**
     * Built once in the constructor and shared by every consume call.
     */
    PayRequest payRequest;


    /**
     * Empty coins become "0" and empty states become "-1" before use; a non-numeric coins value
     * makes Integer.parseInt throw before anything else is saved. The end times are stored as
     * given, and are parsed with the pattern yyyy-MM-dd HH:mm:ss only when a tip is computed.
     */
    private void handlePayInfo(TipListener tipListener, String coins, String updateIndex, String vipTime, String vipState, String sVip, String isSvip) {
        UserInfo.getInstance().serverUpdateIndex = updateIndex;
        coins = StringUtil.isEmpty(coins) ? "0" : coins;
        UserInfo.getInstance().netCoins = Integer.parseInt(coins);
        CoinAccount.getInstance(PayInfoManage.context).setCoinBalance(Integer.parseInt(coins));
        UserInfo.getInstance().saveToFile();
        vipState = StringUtil.isEmpty(vipState) ? "-1" : vipState;
        isSvip = StringUtil.isEmpty(isSvip) ? "-1" : isSvip;


        AppPreferences.getInstance().setVipEndTime(vipTime);
        AppPreferences.getInstance().setVipStatus(vipState);

        AppPreferences.getInstance().setSVipEndTime(sVip);
        AppPreferences.getInstance().setSVipStatus(isSvip);
        //刷新vip信息
        RxBus.get().post("refresh", new RefreshEvent("coin"));
        RxBus.get().post("refresh", new RefreshEvent("userinfo"));
        RxBus.get().post("refresh", new RefreshEvent("vip"));
        RxBus.get().post("refresh", new RefreshEvent("export"));

        // An active membership of either kind resets charge_num, so the expired tip below can fire
        // again later.
        if (vipState.equals("1") || isSvip.equals("1")) {
            // 重置充值次数
            PrefsHelper.put(PayInfoManage.context, "charge_num", 0);
        }

        // 计算vip过期
        if (StringUtil.isEmpty(vipTime) && StringUtil.isEmpty(sVip)) {
            // With neither end time there is nothing to compare, so no tip is sent.
            return;
        }

        String time = "";
        if (!StringUtil.isEmpty(vipTime)) {
            time = AppUtils.dateToUnixSeconds(vipTime, "yyyy-MM-dd HH:mm:ss");
        }
        String vipTimeStamp = time;

        // Picks the later end time in Unix seconds. For example, vip 1000 and svip 2000 give diff
        // -1000, so svip wins; equal stamps also pick svip because diff is not > 0.
        if (!StringUtil.isEmpty(sVip)) {
            String svipTime = AppUtils.dateToUnixSeconds(sVip, "yyyy-MM-dd HH:mm:ss");
            if (!StringUtil.isEmpty(time)) {
                long timeStamp1 = Long.parseLong(vipTimeStamp);
                long timeStamp2 = Long.parseLong(svipTime);
                long diff = timeStamp1 - timeStamp2;
                if (diff > 0) {
                    time = vipTimeStamp;
                } else {
                    time = svipTime;
                }
            } else {
                time = svipTime;
            }
        }

        // Tips only when the end lies strictly between now and 259200 seconds (3 days) ahead.
        if (Long.parseLong(time) - System.currentTimeMillis() / 1000 > 0
                && Long.parseLong(time) - System.currentTimeMillis() / 1000 < 3 * 24 * 60 * 60) {
            // 到期提醒
            if (tipListener != null) {
                // reference check: was the vip end time the one picked
                if (time == vipTimeStamp) {
                    // time is the same String object as vipTimeStamp only when the vip end was
                    // chosen. That happens when sVip was empty or the vip end was later; otherwise
                    // state 2 is sent.
                    tipListener.onTip(1, vipTime);
                } else {
                    tipListener.onTip(2, sVip);
                }
            }
        }

        if (Long.parseLong(time) < System.currentTimeMillis() / 1000) {
            // 过期 次数
            int num = (int) PrefsHelper.get(PayInfoManage.context, "charge_num", 0);
            if (num < 3) {
                num++;
                PrefsHelper.put(PayInfoManage.context, "charge_num", num);
                if (tipListener != null) {
                    if (time == vipTimeStamp) {
                        tipListener.onTip(3, vipTime);
                    } else {
                        tipListener.onTip(4, sVip);
                    }
                }
            }
        }
    }

    /**
     * The context argument is ignored; the singleton always binds to MyApplication.getInstance().
     * The method is synchronized so concurrent first calls create only one instance.
     */
    public static synchronized PayInfoManage getInstance(Context context) {
        if (PayInfoManage.instance == null) {
            PayInfoManage.instance = new PayInfoManage(MyApplication.getInstance());
        }
        return PayInfoManage.instance;
    }

    private static PayInfoManage instance;
    /**
     * Static, so every method, including the callbacks, reads the application context set by the
     * constructor.
     */
    private static Context context;

    private PayInfoManage(Context context) {
        PayInfoManage.context = context;
        payRequest = new PayRequest(PayInfoManage.context);
    }

    public void checkCoinPay(final Callback callback) {
        // When the server coin count equals the CoinPayManager balance, the local coin account and
        // charge state are zeroed and ad removal is switched off.
        if (UserInfo.getInstance().netCoins == CoinPayManager.getInstance(context).getCoinBalance()) {
            CoinAccount.getInstance(PayInfoManage.context).setCoinBalance(0);
            CoinAccount.getInstance(PayInfoManage.context).setChargeState(0);
            AppPreferences.getInstance().setIsDelAds(false);
            callback.onSuccess();
            return;
        }
        // Otherwise a refresh with an empty type is started, which goes straight to handlePayInfo.
        // Failure is reported at once, without waiting for that refresh.
        checkPay("", null);
        callback.onFailed("网络异常，请稍候重试！");
    }

    /**
     * When logged out, both memberships are cleared to "" and "-1" with no network call. Otherwise
     * consume info is loaded, and for payCoin, payVip or paySVip the call repeats while the server
     * value still matches the local one.
     */
    public void checkPay(String payType,final TipListener tipListener) {
        if (!UserInfo.getInstance().isLoggedIn()) {
            AppPreferences.getInstance().setVipEndTime("");
            AppPreferences.getInstance().setVipStatus("-1");

            AppPreferences.getInstance().setSVipEndTime("");
            AppPreferences.getInstance().setSVipStatus("-1");
            AppPreferences.getInstance().setUpSVipMonth("0");
            RxBus.get().post("refresh", new RefreshEvent("vip"));
            RxBus.get().post("refresh", new RefreshEvent("userinfo"));
            return;
        }

        if (!AppUtils.isNetworkAvailable(context)) {
            return;
        }
        // ConsumeNum counts re-polls and is only reset here. From 0, a chain makes 21 loads before
        // the count exceeds 20 and stops it; a later checkPay continues from whatever count
        // remains.
        if (AppPreferences.getInstance().getConsumeNum() > 20) {
            AppPreferences.getInstance().setConsumeNum(0);
            return;
        }
        new ConsumeInfoLoader(context).loadConsumeInfo(new ConsumeInfoLoader.ConsumeInfoCallback() {
            @Override
            public void onSuccess(ConsumeInfo info) {
                // 解析服务器信息与原信息比较确定是否要刷新
                if (payType.equals("payCoin")) {
                    // An unchanged update index means the purchase is not reflected yet, so the
                    // query runs again at once, with no delay.
                    if (UserInfo.getInstance().serverUpdateIndex.equals(info.getCoinsUpdateIndex())) {
                        int num = AppPreferences.getInstance().getConsumeNum();
                        num++;
                        AppPreferences.getInstance().setConsumeNum(num);
                        checkPay(payType,tipListener);
                    } else {
                        handlePayInfo(tipListener, info.getCoins(), info.getCoinsUpdateIndex(), info.getVipEndTime(), info.getVipStatus(), info.getsVipEndTime(), info.getIsInSVip());
                    }
                } else if (payType.equals("payVip")) {
                    if (AppPreferences.getInstance().getVipEndTime().equals(info.getVipEndTime())) {
                        int num = AppPreferences.getInstance().getConsumeNum();
                        num++;
                        AppPreferences.getInstance().setConsumeNum(num);
                        checkPay(payType,tipListener);
                    } else {
                        handlePayInfo(tipListener, info.getCoins(), info.getCoinsUpdateIndex(), info.getVipEndTime(), info.getVipStatus(), info.getsVipEndTime(), info.getIsInSVip());
                    }
                } else if (payType.equals("paySVip")) {
                    if (AppPreferences.getInstance().getSVipEndTime().equals(info.getsVipEndTime())) {
                        int num = AppPreferences.getInstance().getConsumeNum();
                        num++;
                        AppPreferences.getInstance().setConsumeNum(num);
                        checkPay(payType,tipListener);
                    } else {
                        handlePayInfo(tipListener, info.getCoins(), info.getCoinsUpdateIndex(), info.getVipEndTime(), info.getVipStatus(), info.getsVipEndTime(), info.getIsInSVip());
                    }
                } else {
                    // Any other type, including the empty one from checkCoinPay, always applies
                    // the server data.
                    handlePayInfo(tipListener, info.getCoins(), info.getCoinsUpdateIndex(), info.getVipEndTime(), info.getVipStatus(), info.getsVipEndTime(), info.getIsInSVip());
                }
            }

            @Override
            public void onFailed(String info) {
                Log.e("PayInfoManage", "onFailed info==" + info);
            }
        });
    }

    /**
     * Each call serializes the whole record list again. The root ConsumeCoinInfo holds the entries
     * in its list field, each carrying coins, type and description.
     */
    private void saveConsumeCache(
            String coins,
            String descInfo,
            String consumeType) {

        String filePath = StoragePaths.getConsumeCacheFile();

        File file = new File(filePath);

        Gson gson = new Gson();

        ConsumeCoinInfo currentInfo = new ConsumeCoinInfo();
        currentInfo.consumecoins = coins;
        currentInfo.consumetype = consumeType;
        currentInfo.descinfo = descInfo;


        ConsumeCoinInfo cacheInfo;
        if (!file.exists()) {
            cacheInfo = new ConsumeCoinInfo();

            List<ConsumeCoinInfo> list = new ArrayList<>();
            list.add(currentInfo);
            cacheInfo.list = list;


        } else {
            String encryptedJson =
                    AppUtils.readFileText(filePath, "consumeCache");

            // The existing file text, read with the "consumeCache" key, is parsed by Gson and the
            // new record is added to the end of its list.
            cacheInfo = gson.fromJson(encryptedJson, ConsumeCoinInfo.class);

            cacheInfo.list.add(currentInfo);
        }

        String json = gson.toJson(cacheInfo);

        // Encrypted with the same key that is used when the file is read.
        String encryptedJson = CryptoUtils.encrypt(json, "consumeCache");

        FileUtil.writeStringToFile(filePath, encryptedJson, false);
    }

    /**
     * Does nothing when logged out. The spend is sent to the server, or cached locally, as
     * follows.
     */
    public void consume(final RefreshListener listener, final String coins, final String descInfo, final String consumeType) {

        if (!UserInfo.getInstance().isLoggedIn()) {
            return;
        }

        String filePath = StoragePaths.getConsumeCacheFile();

        // While cached records exist, new spends also go to the cache so they stay in order behind
        // them, and CoinSyncManager is asked to refresh; no server request is made.
        if (new File(filePath).exists()) {
            saveConsumeCache(coins, descInfo, consumeType);
            CoinSyncManager.getInstance(PayInfoManage.context).refresh();
            return;
        }

        payRequest.submit(new PayRequest.PayRequestCallback() {
            @Override
            public void onSuccess(String result) {
                if (listener != null)
                    listener.onSuccess();
                // The server result string is taken as the new coin balance. The listener is
                // notified before the balance is stored and the refresh events are posted.
                UserInfo.getInstance().netCoins = Integer.parseInt(result);
                CoinAccount.getInstance(PayInfoManage.context).setCoinBalance(Integer.parseInt(result));
                RxBus.get().post("refresh", new RefreshEvent("coin"));
                RxBus.get().post("refresh", new RefreshEvent("userinfo"));
            }

            @Override
            public void onFailed(String info) {
                saveConsumeCache(coins, descInfo, consumeType);
                int balance = CoinAccount.getInstance(PayInfoManage.context).getCoinBalance();
                // The spend is taken from the local balance, for example 50 - "10" = 40, and the
                // record is cached for CoinSyncManager to sync later.
                balance = balance - Integer.parseInt(coins);
                CoinAccount.getInstance(PayInfoManage.context).setCoinBalance(balance);
                RxBus.get().post("refresh", new RefreshEvent("coin"));
                RxBus.get().post("refresh", new RefreshEvent("userinfo"));

                if (listener != null)
                    listener.onFailed();
                Log.e("PayInfoManage", "onFailed info==" + info);
            }
        }, coins, descInfo, consumeType);

    }

}
