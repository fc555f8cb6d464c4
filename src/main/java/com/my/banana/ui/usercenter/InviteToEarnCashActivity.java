/*
 * Shows the invite-to-earn screen: it fills tier-one and tier-two commission rates from remote
 * config, renders a fixed styled FAQ and loads the invitee count and income figures from
 * InviteApi. The share button opens a bottom dialog with three routes: sending a WeChat
 * mini-program card, opening the poster screen, or getting a promo link. The link is cached in
 * prefs as "time;link" and reused for up to a day, otherwise a token request and then a link
 * request run before a copy dialog appears. The withdraw button shows a tip chosen from the last
 * withdrawable amount loaded, which stays "0" until a load succeeds.
 */
package com.my.banana.ui.usercenter;

import com.my.banana.common.util.AppUtils;
import com.my.banana.common.util.PrefsHelper;
import com.my.banana.common.util.NameGenerator;
import com.my.banana.common.util.ErrorReporter;
import android.app.AlarmManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.my.banana.R;
import com.my.banana.asr.AppViewUtil;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.base.ui.BaseDialog;
import com.my.banana.bl.bizinterface.InviteApi;
import com.my.banana.bl.bizinterface.WeChatLinkApi;
import com.my.banana.bl.bizinterface.model.InviteInfo;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.remoteconfig.RemoteConfig;
import com.my.banana.ui.fragment.InviteEarnCashFragment;
import com.my.utils.strings.StringUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;


/**
 * 邀约赚现钱页面
 */
public class InviteToEarnCashActivity extends BaseActivity {

    /** 邀约的人数 */
    private TextView numberOfInviteesTv;
    /** 累计收入 */
    private TextView cumulativeIncomeTv;
    /** 已提现 */
    private TextView extractedTv;
    /** 可提现 */
    private TextView canBeWithdrawnTv;
    /** 一级佣金比例 */
    private TextView tierOneCommissionRateTv;
    /** 二级佣金比例 */
    private TextView tierTwoCommissionRateTv;
    /** ViewPager */
    private ViewPager viewPager;
    /** 面板 */
    private TabPagerAdapter adapter;
    /**
     * Two titles, matched by the fixed count of 2 in TabPagerAdapter.getCount; changing one
     * requires changing the other.
     */
    private final String[] tabTitles = {"赚钱攻略", "打款晒单"};
    private SlidingTabLayout slidingTabLayout;
    /** 小tips */
    private TextView kindTipsTv;

    /**
     * Set by showShareDialog and read by shareToWeChatMiniProgram; the only way to reach the share
     * method is through that dialog, so the path is set first.
     */
    private String miniProgramPath;
    /**
     * 可提现金额，如果在某个生命周期中，请求接口失败，
     * 用户点击了 提现按钮，则用这个值去显示提示信息
     */
    private String withdrawableCash = "0";

    /**
     * Builds the pager's pages by index, giving each position an InviteEarnCashFragment created
     * for that position.
     */
    private static class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return InviteEarnCashFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // Must equal tabTitles.length so each tab in slidingTabLayout has a page.
            return 2;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_to_earn_cash);
        initView();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(v-> onBackClick(v));
        applyImmersionBar(findViewById(R.id.title_rl));
        slidingTabLayout = findViewById(R.id.stl_);
        viewPager = findViewById(R.id.vp);
        numberOfInviteesTv = findViewById(R.id.number_of_invitees_tv);
        cumulativeIncomeTv = findViewById(R.id.cumulative_income_tv);
        extractedTv = findViewById(R.id.extracted_tv);
        canBeWithdrawnTv = findViewById(R.id.can_be_withdrawn_tv);
        tierOneCommissionRateTv = findViewById(R.id.tier_one_commission_rate_tv);
        tierTwoCommissionRateTv = findViewById(R.id.tier_two_commission_rate_tv);
        kindTipsTv = findViewById(R.id.kind_tips_tv);

        findViewById(R.id.withdrawn_tv).setOnClickListener((v)->onWithdrawClick(v));
        findViewById(R.id.share_tv).setOnClickListener(this::onShareButtonClick);
        findViewById(R.id.my_invitation_tv).setOnClickListener(this::onMyInvitationClick);
        adapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        slidingTabLayout.setViewPager(viewPager, tabTitles);
        // The remote string must hold at least two ';'-separated values: index 0 is the tier-one
        // rate and index 1 the tier-two rate; fewer values makes the indexing below throw.
        String[] proxyReward = RemoteConfig.getInstance().getProxyReward().split(";");
        // Each rate is multiplied by 100 before formatting, e.g. "0.15" becomes 15; this tier-two
        // text is kept in s because the FAQ below repeats it.
        String s = String.format(getString(R.string.commission_rate), AppUtils.multiply(proxyReward[1], "100", 0));
        setTextWithSmallSuffix(tierOneCommissionRateTv, String.format(getString(R.string.commission_rate), AppUtils.multiply(proxyReward[0], "100", 0)));
        setTextWithSmallSuffix(tierTwoCommissionRateTv, s);

        String str = "1、如何提现?\n" +
                "可在“用户中心->智能客服”联系客服提现。\n" +
                "\n" +
                "2、为什么我邀请的人充值后，我没有佣金？\n" +
                "(1)被邀请人需要是没有使用过本产品的新用户。\n" +
                "(2)被邀请人已经被其他用户邀请过了，不是你邀请的新用户。\n" +
                "(3)需要通过本页面进行转发或生成专属海报推广才有效\n" +
                "\n" +
                "3.怎样才能赚更多的佣金？\n" +
                "尽早邀请新用户锁定下级（即我的下下级），后续下下级用户所有消费都有"+s+"的佣金。\n";
        // The span ranges below are hard-coded character offsets into str, so rewording any text
        // before them means recounting; only the last range ends at str.length() and follows the
        // text's real length.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);
        // 问题加粗，回答使用次要文字颜色
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD),
                0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD),
                28, 51, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD),
                132, 147, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getColor(R.color.second_txt)),
                7, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getColor(R.color.second_txt)),
                51, 132, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getColor(R.color.second_txt)),
                147, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        kindTipsTv.setMovementMethod(LinkMovementMethod.getInstance());
        kindTipsTv.setText(spannableStringBuilder);

        // Runs last so the views it fills have already been looked up.
        loadInviteInfo();
    }

    /**
     * 加载邀请的信息
     */
    private void loadInviteInfo() {
        new InviteApi(this).getInviteInfo(new InviteApi.InviteCallback() {
            @Override
            public void onSuccess(String response) {
                // An empty response leaves the views untouched and withdrawableCash at its
                // previous value.
                if (!StringUtil.isEmpty(response)) {
                    InviteInfo inviteInfo = new Gson().fromJson(response, InviteInfo.class);
                    setHighlightedText(inviteInfo.inviteNum + "人", numberOfInviteesTv);
                    setHighlightedText(inviteInfo.totalCash + "元", cumulativeIncomeTv);
                    // The withdrawn amount is total income minus withdrawable cash, e.g. totalCash
                    // "50" and cash "20" gives "30元".
                    setHighlightedText(AppUtils.subtract(inviteInfo.totalCash, inviteInfo.cash, 0) + "元", extractedTv);
                    // Kept so showWithdrawTips can choose its message without another request.
                    withdrawableCash = inviteInfo.cash;
                    canBeWithdrawnTv.setText(String.format(getString(R.string.can_be_withdrawn), withdrawableCash));
                    // Persists the invitee count under "number_of_invitees" for other screens to
                    // read.
                    PrefsHelper.put(InviteToEarnCashActivity.this, "number_of_invitees", inviteInfo.inviteNum);
                }
            }

            @Override
            public void onFailed(String msg) {

            }
        });
    }

    /**
     * 设置小尾巴文本大小
     * @param tv TextView
     * @param str String
     */
    private void setTextWithSmallSuffix(TextView tv, String str) {
        // The last character is set to 24dp (the span's dip flag is true); str must not be empty,
        // because an empty string makes the span start -1 and setSpan throws.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);
        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(24, true),
                str.length() - 1, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(spannableStringBuilder);
    }

    /**
     * 设置文本,最后一个字符改变颜色并且字号变小
     * @param str 原始文本 XXX人
     * @param tv TextView
     */
    private void setHighlightedText(String str, TextView tv) {
        // Only the unit character, such as "人" or "元", gets the title colour and 18dp size; the
        // digits keep the view's own style. An empty string would throw, as in
        // setTextWithSmallSuffix.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getColor(R.color.title_txt)),
                str.length() - 1, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(18, true),
                str.length() - 1, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(spannableStringBuilder);
    }

    /**
     * 请求微信链接
     */
    private void sendWxUrlRequest(WeChatLinkApi weChatLinkApi, String accessToken) {
        // Second step of the link flow: requestShareUrl supplies the token, and the result goes to
        // onWxUrlFetched.
        weChatLinkApi.generateUrlLink(accessToken, this::onWxUrlFetched);
    }

    /**
     * Copies the link, closes the dialog and then confirms with a toast; v is unused.
     */
    private void copyToClipboard(String str, BaseDialog dialog, View v) {
        AppViewUtil.copyToClipboard(str);
        dialog.dismiss();
        toast("复制成功");
    }

    private void onWithdrawClick(View v) {
        showWithdrawTips();
    }

    private void onWxUrlFetched(String content) {
        // Saves the fetch time with the link, joined by ';', so the share_line handler can reuse
        // the link until it is a day old.
        PrefsHelper.put(this, "BizWXGetUrlRequest",
                NameGenerator.currentTime() + ";" + content);
        // Hands the dialog to the UI thread whatever thread the callback ran on.
        runOnUiThread(() -> onUiWxUrlReady(content));
    }

    /**
     * 分享微信小程序
     * @param dialog Dialog
     */
    private void shareToWeChatMiniProgram(BaseDialog dialog, View v) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = "https://weixin.qq.com/";
        // Targets the released version of the mini program.
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        // 小程序原始id
        miniProgramObj.userName = RemoteConfig.getInstance().getShareVipSmallId();
        ErrorReporter.log("miniProgramObj.userName = " + miniProgramObj.userName);
        // 小程序页面路径
        miniProgramObj.path = miniProgramPath;
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        // 小程序消息title
        msg.title = getString(R.string.app_name);
        // 小程序消息desc
        msg.description = "";
        // Thumbnail bytes come from buildThumbData, a JPEG at quality 40.
        msg.thumbData = buildThumbData();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        // WXSceneSession sends the card to a chat session; the share dialog is dismissed after
        // sendReq returns.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
        dialog.dismiss();
    }

    /**
     * 显示提示弹窗
     */
    private void showCopyLinkDialog(String content) {
        ErrorReporter.log("showTips2  " + Thread.currentThread().getName());
        BaseDialog.BottomDialogBuilder builder = new BaseDialog.BottomDialogBuilder<>(this);
        builder.setContentView(R.layout.dialog_tips);
        builder.setGravity(Gravity.CENTER);
        builder.setAnimStyle(R.style.ScaleAnimStyle);
        // The button copies this dialog's content argument, the link, not the message text shown.
        builder.setOnClickListener(R.id.ok_tv, (dialog, v) -> copyToClipboard(content, dialog, v));
        // Not cancelable, so only the copy button closes it.
        builder.setCancelable(false);

        TextView contentTv = (TextView) builder.findViewById(R.id.content_tv);
        TextView okTv = (TextView) builder.findViewById(R.id.ok_tv);
        contentTv.setText("成功获取您的专属推广链接（链接有效期时间29天），复制链接分享好友！");
        okTv.setText("复制");
        builder.show();
    }

    /**
     * 显示分享弹窗
     */
    private void showShareDialog() {
        // 未登录则跳转登录页
        if (!UserInfo.getInstance().isLoggedIn()) {
            // A user who is not logged in goes to the login screen and never sees the dialog, so
            // miniProgramPath is only built for a logged-in user.
            startActivity(new Intent(this, OtherLoginActivity.class));
            return;
        }
        // Appends the user id as the userid query parameter to the remote start path.
        miniProgramPath = RemoteConfig.getInstance().getMiniProgramStartPath()
                + "?userid=" + UserInfo.userId;
        BaseDialog.BottomDialogBuilder builder = new BaseDialog.BottomDialogBuilder<>(this);
        builder.setContentView(R.layout.dialog_share2);
        builder.setGravity(Gravity.BOTTOM);
        builder.setAnimStyle(R.style.BottomAnimStyle);
        builder.setOnClickListener(R.id.share_weixin, (dialog, v) -> shareToWeChatMiniProgram(dialog, v));
        builder.setOnClickListener(R.id.share_poster, (dialog, v) -> {
                    startActivity(new Intent(this, QrCodeActivity2.class));
                    dialog.dismiss();
                });
        builder.setOnClickListener(R.id.share_line, (dialog, v) -> {
                    // The cached value is "time;link" as written by onWxUrlFetched; empty means no
                    // link has been fetched yet.
                    String wxUrlResponse = (String) PrefsHelper.get(this, "BizWXGetUrlRequest", "");
                    if (StringUtil.isEmpty(wxUrlResponse)) {
                        requestShareUrl();
                    } else {
                        String[] split = wxUrlResponse.split(";");
                        ErrorReporter.log(new Gson().toJson(split));
                        // Elapsed time is current time minus the stored time and is compared with
                        // AlarmManager.INTERVAL_DAY, one day in milliseconds.
                        long subtract = Long.parseLong(AppUtils.subtract(NameGenerator.currentTime(), split[0], 0));
                        // 缓存的链接超过一天则重新获取
                        if (subtract >= AlarmManager.INTERVAL_DAY) {
                            requestShareUrl();
                        } else {
                            // A cached link less than a day old is shown directly with no network
                            // request.
                            showCopyLinkDialog(split[1]);
                        }
                    }
                    // The share dialog closes in every branch, before any network result arrives.
                    dialog.dismiss();
                });
        builder.setCancelable(true);
        builder.show();
    }

    private void onUiWxUrlReady(String content) {
        // The link can arrive after the user has left; a finished screen shows no dialog.
        if (!isFinishing()) {
            showCopyLinkDialog(content);
        }
    }

    private byte[] buildThumbData() {
        // The mipmap must load as a BitmapDrawable, otherwise the cast throws.
        Bitmap thumbBmp = ((BitmapDrawable)getDrawable(R.mipmap.ic_weixin_thumb_data)).getBitmap();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Quality 40 keeps the thumbnail bytes small for the message.
        thumbBmp.compress(Bitmap.CompressFormat.JPEG, 40, output);
        return output.toByteArray();
    }

    private void onMyInvitationClick(View v) {
        startActivity(new Intent(this, InvitedActivity.class));
    }

    private void onShareButtonClick(View v) {
        showShareDialog();
    }

    private void requestShareUrl() {
        WeChatLinkApi weChatLinkApi = new WeChatLinkApi(this);
        // Fetches a token first; the link request needs it, so it runs only inside this callback.
        weChatLinkApi.fetchAccessToken(accessToken -> {
            sendWxUrlRequest(weChatLinkApi, accessToken);
        });
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * 显示提示弹窗
     */
    private void showWithdrawTips() {
        BaseDialog.BottomDialogBuilder builder = new BaseDialog.BottomDialogBuilder<>(this);
        builder.setContentView(R.layout.dialog_tips);
        builder.setGravity(Gravity.CENTER);
        builder.setAnimStyle(R.style.ScaleAnimStyle);
        builder.setOnClickListener(R.id.ok_tv, ((dialog, v) -> dialog.dismiss()));
        builder.setCancelable(false);

        TextView contentTv = (TextView) builder.findViewById(R.id.content_tv);
        // The cents are dropped: "9.40" counts as 9 and "250.00" as 250.
        int i = new BigDecimal(withdrawableCash).toBigInteger().intValue();
        // Three cases: 1 to 199 asks the user to reach 200, 200 or more tells them to contact
        // support, and zero or below says there is nothing to withdraw. E.g. "199.99" becomes 199
        // and gets the first message; the default "0" gets the last.
        if (i > 0 && i < 200) {
            contentTv.setText("满200才能提现，继续分享赚佣金吧");
        } else if (i >= 200) {
            contentTv.setText("可在“用户中心->智能客服”联系客服提现");
        } else {
            contentTv.setText("暂无佣金可提现，快去分享赚佣金吧");
        }
        builder.show();
    }

}
