/*
 * Shows the coin-earning task screen: the coin balance, a seven-day sign-in grid, and entries for
 * invites, help, a web earning page and a WeChat mini program. Sign-in state is kept as Gson JSON
 * in a sign.data file; loadSignData reads it, decides from the seconds since the last sign whether
 * to keep, roll over or rebuild the seven-day list, and writes it back. RxBus "refresh" events
 * drive updates. A "sign_success" event rereads the file and reports the earned coins, and a
 * successful report posts a "coin" event that refreshes the balance through uiHandler one second
 * later. The file logic runs only when the storage permission check passes, and gson, maxCoin and
 * signFilePath must be set before the sign methods run.
 */
package com.my.banana.ui.usercenter;

import com.my.banana.common.util.ToastUtil;
import com.my.banana.common.util.PrefsHelper;
import com.my.banana.common.util.NameGenerator;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.bl.bizinterface.CoinReporter;
import com.my.banana.bl.bizinterface.model.SignInfos;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.character.cache.CoinPayManager;
import com.my.banana.Analytics;
import com.my.banana.remoteconfig.RemoteConfig;
import com.my.banana.pay.payinfo.PayInfoManage;
import com.my.banana.common.util.AppUtils;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.ScreenUtil;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.dialog.CommonDialog;
import com.my.banana.dialog.ConfirmDialog2;
import com.my.banana.dialog.DialogHelper;
import com.my.banana.dialog.SignDialog;
import com.my.banana.ui.adapter.SignAdapter;
import com.my.utils.strings.StringUtil;
import com.my.widget.ProgressWheel;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;


/**
 * 赚金币
 */
public class TaskCenterActivity extends BaseActivity implements View.OnClickListener {
    private TextView coinsNumTv;
    private RelativeLayout headRl;
    private RelativeLayout vipRl;
    private RelativeLayout inviteRl;
    private TextView tipTv;
    private TextView daysTv;
    private ProgressWheel progressWheel;
    View vipLine;

    GridView signGridView;
    SignAdapter signAdapter;
    /**
     * Per-day coin cap from remote config; every day's reward in the grid is clamped to it.
     */
    int maxCoin;

    File signFile;
    /**
     * Path of the JSON sign record, set in onCreate or lazily in loadSignData; onRefresh,
     * resetSignData and continueSignCycle read or write it.
     */
    String signFilePath;
    Gson gson;

    /**
     * Mini program user name from remote config; when it is empty, the VIP entry and its divider
     * are hidden.
     */
    String wxUserName;

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:
                    coinsNumTv.setText(CoinPayManager.getInstance(TaskCenterActivity.this).getCoinBalance() + "");
                    break;
                case 4:
                    ToastUtil.show(TaskCenterActivity.this, String.valueOf(msg.obj));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_center);
        // Paired with the unregister in onDestroy so RxBus stops delivering refresh events once
        // the activity is gone.
        RxBus.get().register(this);

        RelativeLayout rootLl = findViewById(R.id.m_root_ll);
        applyImmersionBar(findViewById(R.id.head));

        Analytics.onEvent(this, "TaskCenter", "赚取佣金");

        TextView title_tv = findViewById(R.id.title);
        title_tv.setText(R.string.earn_coin);

        findViewById(R.id.help).setVisibility(View.GONE);
        TextView next = findViewById(R.id.next);
        next.setVisibility(View.VISIBLE);
        next.setText("");
        next.setOnClickListener(this);

        coinsNumTv = findViewById(R.id.coins_num);
        coinsNumTv.setText(CoinPayManager.getInstance(TaskCenterActivity.this).getCoinBalance() + "");

        headRl = findViewById(R.id.head);
        inviteRl = findViewById(R.id.m_invite_rl);
        tipTv = findViewById(R.id.m_tip_tv);
        daysTv = findViewById(R.id.m_days_tv);
        signGridView = findViewById(R.id.m_sign_gv);

        headRl.setBackgroundResource(R.color.transparent);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.earn_coin_wx).setOnClickListener(this);
        vipLine = findViewById(R.id.m_vip_line);
        vipRl = findViewById(R.id.m_vip_rl);
        RelativeLayout loadingLl = findViewById(R.id.loading_layout);

        inviteRl.setOnClickListener(this);
        vipRl.setOnClickListener(this);

        progressWheel = findViewById(R.id.progress_wheel);
        progressWheel.setBarWidth(ScreenUtil.dpToPx(1.5f));

        wxUserName = RemoteConfig.getInstance().getShareVipSmallId();
        if (StringUtil.isEmpty(wxUserName)) {
            vipRl.setVisibility(View.GONE);
            vipLine.setVisibility(View.GONE);
        } else {
            vipRl.setVisibility(View.VISIBLE);
            vipLine.setVisibility(View.VISIBLE);
        }

        signAdapter = new SignAdapter(this);
        signGridView.setAdapter(signAdapter);

        // Sign data lives on external storage, so without this permission the grid setup is
        // skipped and the adapter stays empty.
        if (AppUtils.hasStoragePermission(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            gson = new Gson();
            maxCoin = RemoteConfig.getInstance().getSignMaxCoins();
            signFilePath = StoragePaths.getSignDir() + "sign.data";

            File rootDir = new File(StoragePaths.getRootPath());
            if (!rootDir.exists()) {
                rootDir.mkdirs();
            }
            // Logged-out users get a placeholder grid of seven unsigned days worth one coin each,
            // and nothing is written to the file.
            if (UserInfo.getInstance().isLoggedIn()) {
                loadSignData();
            } else {
                SignInfos signInfos = new SignInfos();
                List<SignInfos> list = new ArrayList<>();
                String createTimeStr = AppUtils.formatTimestamp(System.currentTimeMillis() / 1000 + "", "yyyy-MM-dd");
                for (int i = 0; i < 7; i++) {
                    SignInfos dayInfo = new SignInfos();
                    dayInfo.id = (i + 1) + "";
                    dayInfo.coin = "1";
                    dayInfo.status = "0";
                    list.add(dayInfo);
                }

                signInfos.signNum = "0";
                signInfos.signTime = "0";
                signInfos.signCoin = "0";
                signInfos.list = list;

                signAdapter.updateList(list);
                signAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("refresh")})
    public void onRefresh(RefreshEvent event) {
        String refreshPage = event.type;
        if (refreshPage.equals("coin")) {
            // Waits 1000 ms before message 3 rereads the balance.
            uiHandler.sendEmptyMessageDelayed(3, 1000);
        } else if (refreshPage.equals("sign_success")) {
            // Rereads the record from the file instead of using event data, shows it, then reports
            // signCoin as the coins earned.
            String now = AppUtils.readFileText(signFilePath, "");
            SignInfos signInfos = gson.fromJson(now, SignInfos.class);
            if (signInfos != null) {
                daysTv.setText(signInfos.signNum);
                signAdapter.updateList(signInfos.list);
                signAdapter.notifyDataSetChanged();
                requestSign(signInfos.signCoin);
            }
        } else if (refreshPage.equals("userinfo")) {
            // After a login change, rebuilds the grid from the file, but only when a user is now
            // logged in.
            if (UserInfo.getInstance().isLoggedIn()) {
                loadSignData();
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        // Prompts logged-out users once the window attaches; the left button queues a toast
        // through message 4 and the right button opens the login page.
        if (!UserInfo.getInstance().isLoggedIn()) {
            DialogHelper.showTipDialog(this, new CommonDialog.ButtonListener() {
                @Override
                public void onLeftClick() {
                    Message msg = uiHandler.obtainMessage(4);
                    msg.obj = "没有登录, 无法赚取金币";
                    msg.sendToTarget();
                }

                @Override
                public void onRightClick() {
                    AppUtils.openLoginPage(TaskCenterActivity.this);
                }
            }, "请先登录后再做任务!");
        }

    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            // The header's right button, given empty text, opens the reward-video help screen.
            case R.id.next:
                intent = new Intent(TaskCenterActivity.this, RewardVideoAdsHelpActivity.class);
                startActivity(intent);
                break;
            case R.id.earn_coin_wx:
                SpreadWebActivity.start(TaskCenterActivity.this, getString(R.string.earn_coin), RemoteConfig.getInstance().getEarnCoinUrl());
                break;
            case R.id.m_invite_rl:
                // The invite page is built with the user id, so logged-out users get a confirm
                // dialog that leads to login instead.
                if (UserInfo.getInstance().isLoggedIn()) {
                    SpreadWebActivity.start(this, "产品推荐官", "http://www.invite-host.example/invite/page/index.html?osid=android&userid=" + UserInfo.getInstance().userId);
                } else {
                    final ConfirmDialog2 confirmDialog2 = new ConfirmDialog2(TaskCenterActivity.this, "", "您还未登录，请先去登录!", "登录", "取消");
                    confirmDialog2.setListener(new ConfirmDialog2.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            AppUtils.openLoginPage(TaskCenterActivity.this);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    confirmDialog2.show();
                }
                break;
            case R.id.m_vip_rl:
                IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = wxUserName;
                String str = RemoteConfig.getInstance().getMiniProgramStartPath();
                // The start path is set only when remote config supplies one; otherwise req.path
                // is left unset.
                if (!StringUtil.isEmpty(str)) {
                    req.path = str;
                }
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                api.sendReq(req);
                break;
        }
    }

    /**
     * Restores the sign record and chooses what to show from the seconds since signTime. Within
     * 86400 s the saved list is shown as is, and beyond that the cycle may roll over. Strictly
     * between one and two days the sign dialog is offered, and beyond 172800 s the record is
     * rebuilt. A missing or unparsable record, or one without signTime, is rebuilt as well.
     */
    private void loadSignData() {
        if (AppUtils.hasStoragePermission(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            if (signFilePath == null) {
                gson = new Gson();
                maxCoin = RemoteConfig.getInstance().getSignMaxCoins();
                signFilePath = StoragePaths.getSignDir() + "sign.data";
            }
            // Sums the seven day rewards, with each day's number capped at maxCoin; for example,
            // maxCoin 3 gives 1+2+3+3+3+3+3 = 18.
            int max = 0;
            for (int i = 0; i < 7; i++) {
                max += (i + 1 <= maxCoin) ? i + 1 : maxCoin;
            }
            tipTv.setText("连续签到满7天，可领取" + max + "金币");

            String todayStr = AppUtils.formatTimestamp(System.currentTimeMillis() / 1000 + "", "yyyy-MM-dd");
            // NameGenerator's index for today's date; only index 0 allows the roll-over below, and
            // resetSignData uses it to shift rewards.
            int days = NameGenerator.getDayIndex(todayStr);

            signFile = new File(signFilePath);
            if (signFile.exists()) {
                String now = AppUtils.readFileText(signFilePath, "");
                SignInfos signInfos = gson.fromJson(now, SignInfos.class);
                if (signInfos == null || StringUtil.isEmpty(signInfos.signTime)) {
                    signFile.delete();
                    resetSignData(days);
                } else {
                    // Records saved without signReset are treated as "2", which permits one
                    // roll-over.
                    if (StringUtil.isEmpty(signInfos.signReset)) {
                        signInfos.signReset = "2";
                    }
                    long signTime = Long.parseLong(signInfos.signTime);
                    if (days == 0) {
                        // Up to one day since the last sign, the saved grid is shown unchanged.
                        if ((System.currentTimeMillis() / 1000 - signTime) <= 86400) {
                            signAdapter.updateList(signInfos.list);
                            signAdapter.notifyDataSetChanged();
                        } else {
                            // With signReset "2", the week continues from the seventh day's entry;
                            // continueSignCycle then stores "1", so the roll-over happens once
                            // until the flag is set back to "2".
                            if (signInfos.signReset.equals("2")) {
                                SignInfos last = signInfos.list.get(6);
                                continueSignCycle(last, signInfos.signNum, signInfos.signTime);
                            } else {
                                signAdapter.updateList(signInfos.list);
                                signAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // On any non-zero day index, the roll-over flag is set back to "2" and
                        // saved before the grid is shown.
                        signInfos.signReset = "2";
                        String json = gson.toJson(signInfos);
                        FileUtil.writeStringToFile(signFilePath, json, false);
                        signAdapter.updateList(signInfos.list);
                        signAdapter.notifyDataSetChanged();
                    }
                    daysTv.setText(signInfos.signNum);
                    // The dialog is offered strictly between 86400 and 172800 s; for example,
                    // 100000 s qualifies but exactly 86400 does not.
                    if (172800L > (System.currentTimeMillis() / 1000 - signTime) && ((System.currentTimeMillis() / 1000 - signTime) > 86400)) {
                        showSignDialog();
                    }
                    // More than two days since the last sign discards the record and starts a
                    // fresh cycle, which also offers the dialog; the fresh list replaces the grid
                    // already filled above.
                    if ((System.currentTimeMillis() / 1000 - signTime) > 172800) {
                        signFile.delete();
                        resetSignData(days);
                    }
                }
            } else {
                resetSignData(days);
            }
        }

    }

    /**
     * Builds and saves a new seven-day record with sign count, time and coin all "0". Days before
     * the index get 1 coin, and later days count up from 1, capped at maxCoin. For example, days 2
     * with maxCoin 3 gives 1,1,1,2,3,3,3. It always ends by offering the sign dialog.
     */
    private void resetSignData(int days) {
        SignInfos signInfos = new SignInfos();
        List<SignInfos> list = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            SignInfos dayInfo = new SignInfos();
            dayInfo.id = (i + 1) + "";
            if (i < days) {
                dayInfo.coin = "1";
            } else {
                int tmp = (i + 1) - days;
                dayInfo.coin = (tmp > maxCoin ? (maxCoin + "") : tmp) + "";
            }
            dayInfo.status = "0";
            list.add(dayInfo);
        }

        signInfos.signNum = "0";
        signInfos.signTime = "0";
        signInfos.signCoin = "0";
        signInfos.signReset = "2";
        signInfos.list = list;
        String json = gson.toJson(signInfos);
        FileUtil.writeStringToFile(signFilePath, json, false);

        signAdapter.updateList(signInfos.list);
        signAdapter.notifyDataSetChanged();

        showSignDialog();
    }

    /**
     * Acts only when the last day was signed (status "1"). It then builds a new week whose coins
     * continue from that day's coin, each one higher and capped at maxCoin; for example, last coin
     * 2 with maxCoin 5 gives 3,4,5,5,5,5,5. Sign count and time carry over, every day gets status
     * "2", and signReset "1" blocks another roll-over on the next load.
     */
    private void continueSignCycle(SignInfos last, String signNum, String signTime) {
        if (last.status.equals("1")) {
            int i = Integer.parseInt(last.coin);
            SignInfos signInfos = new SignInfos();
            List<SignInfos> list = new ArrayList<>();
            for (int j = 0; j < 7; j++) {
                SignInfos dayInfo = new SignInfos();
                dayInfo.id = (j + 1) + "";
                i = i + 1;
                i = i > maxCoin ? maxCoin : i;
                dayInfo.coin = i + "";
                dayInfo.status = "2";
                list.add(dayInfo);
            }
            signInfos.signNum = signNum;
            signInfos.signTime = signTime;
            signInfos.signCoin = "0";
            signInfos.signReset = "1";
            signInfos.list = list;

            String json = gson.toJson(signInfos);
            FileUtil.writeStringToFile(signFilePath, json, false);

            signAdapter.updateList(signInfos.list);
            signAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The dialog is shown only while the "SignStatus" preference is false, which is also its value
     * when unset.
     */
    private void showSignDialog() {
        boolean show = (boolean) PrefsHelper.get(this, "SignStatus", false);
        if (!show) {
            Dialog signDialog = new SignDialog(this);
            signDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                }
            });
            signDialog.show();
        }
    }

    /**
     * The coin string is parsed as an int for the report, so a non-numeric value throws
     * NumberFormatException. On success the pay state is rechecked and a "coin" refresh event is
     * posted, which this activity receives to update the balance after a second. Failures are
     * ignored.
     */
    private void requestSign(String coin) {
        CoinReporter aIBananaService = new CoinReporter(this);
        aIBananaService.reportCoins(new CoinReporter.ResultCallback() {
            @Override
            public void onSuccess(String time) {
                PayInfoManage.getInstance(TaskCenterActivity.this).checkPay("", null);
                RxBus.get().post("refresh", new RefreshEvent("coin"));
            }

            @Override
            public void onFailed(String order) {

            }
        }, Integer.parseInt(coin), "每日签到");
    }
}
