/*
 * Robolectric tests that drive the app's paid features against a local test server started once
 * for the class: membership orders, daily sign-in coins, coin-paid exports and links, vouchers,
 * the orders and invoice pages, invite commissions and the invite poster. Before each test the
 * SDKs are started and the user is cleared; each test then logs in through the real SMS-code and
 * login requests with a phone number taken from a shared counter. Helpers read and edit the
 * server's records (`me`, `myOrder`, `server.state`), and `TestServer.await` polls until the app's
 * asynchronous work shows the expected state.
 */
package com.my.banana.ui.usercenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.hwangjr.rxbus.RxBus;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.ui.fragment.BillsFragment;
import com.my.banana.bl.bizinterface.LoginRequest;
import com.my.banana.bl.bizinterface.SmsCodeSender;
import com.my.banana.bl.db.CoinAccount;
import com.my.banana.bl.db.TTSData;
import com.my.banana.bl.db.TtsDataDao;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.common.member.MemberManager;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.dialog.CashCouponDialog;
import com.my.banana.dialog.ShareDialog;
import com.my.banana.dialog.SignDialog;
import com.my.banana.login.callback.LoginListener;
import com.my.banana.pay.payinfo.PayInfoManage;
import com.my.banana.pay.payinfo.VipPayHelper;
import com.my.banana.remoteconfig.RemoteConfig;
import com.my.banana.testing.TestServer;
import com.my.banana.ui.exportshare.ExportActivity;
import com.my.banana.ui.exportshare.ExportTest;
import com.my.banana.ui.fragment.InvitedFragment;
import com.my.banana.ui.fragment.VipFragment;
import com.my.banana.ui.play.MusicPlayerActivity2;
import com.my.banana.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
    /**
     * Set once in `startServer`; `myOrder` scans its "orders" state and the invoice test reads its
     * "feedback" state.
     */
    private static Server server;
    /**
     * Shared by every test in the class and only ever incremented, so each login in a run formats
     * a different number.
     */
    private static int phones;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started in `@BeforeClass`, so one server and its stored users and orders last across all
        // tests in this class.
        server = TestServer.start();
    }

    /** Past the statement: the splash starts the SDKs. */
    @Before
    public void agreed() throws Exception {
        MyApplication.getInstance().initSdks();
        // Clearing the logged-in user keeps one test's login from carrying into the next;
        // `newUser` and `login` clear it again before logging in.
        UserInfo.getInstance().clear();
    }

    /** A new user logged in by phone, with the storage permission the sign-in page asks for. */
    private static void newUser() throws Exception {
        // Pre-increment plus 200 gives 201, 202 and so on, and `%04d` pads it to four digits, so
        // the number keeps a fixed length while the counter stays below 9800.
        login("1380000" + String.format("%04d", ++phones + 200));
        // Granted on the shadow application, so permission checks in the activities started
        // afterwards see it as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    /** A new user holding 50 coins, as the server leaves one after a paid coin order, seen by the app. */
    private static void newUserWith50Coins() throws Exception {
        newUser();
        // The coins are set on the server's record only; the app's local balance still reads the
        // old value until the payment-info load below fetches it.
        me().addProperty("coins", 50);
        // the login's own payment-info load may be under 600 ms old: past the loader's throttle, or this load is dropped
        com.my.banana.common.util.AppUtils.lastCheckTime = 0;
        // An empty first argument and a null callback; only the load's side effect on
        // `CoinAccount` matters, and the wait below blocks until the local balance reads 50.
        PayInfoManage.getInstance(MyApplication.getInstance()).checkPay("", null);
        TestServer.await(() -> CoinAccount.getInstance(MyApplication.getInstance()).getCoinBalance() == 50);
    }

    /**
     * Asks for an SMS code first, then sends the login request, and returns only after the user is
     * logged in; a failed login fails the test with the server's error as the message.
     */
    private static void login(String phone) throws Exception {
        UserInfo.getInstance().clear();
        // Slot 0 marks that the code request finished (the code, or "" on failure) and slot 1
        // holds any error; an array because the anonymous listeners can only capture effectively
        // final locals.
        String[] code = {null, null};
        new SmsCodeSender(MyApplication.getInstance()).sendSmsCode(new LoginListener() {
            public void onSuccess(String s) { code[0] = s; }
            public void onFailed(String e) { code[0] = ""; code[1] = e; }
        }, phone);
        // The login must not be sent until the code request has answered, whether it succeeded or
        // not.
        TestServer.await(() -> code[0] != null);
        new LoginRequest(MyApplication.getInstance()).execute(new LoginRequest.LoginRequestCallback() {
            public void onSuccess(String s) { }
            public void onFailed(String e) { code[1] = e; }
        }, "SMS", phone, phone + "banana", phone, "", "", phone, "", "", "", phone);
        // Stops waiting on either outcome, so a refused login ends the wait and then fails the
        // assertion with `code[1]`.
        TestServer.await(() -> UserInfo.getInstance().isLoggedIn() || code[1] != null);
        assertTrue(code[1], UserInfo.getInstance().isLoggedIn());
    }

    /**
     * The server's record for whichever user is logged in now; tests change it with `addProperty`
     * and then wait for the app to see the change.
     */
    private static JsonObject me() {
        return TestServer.user(UserInfo.userId);
    }

    /**
     * Throws if the record has no "coins" field.
     */
    private static int serverCoins() {
        return me().get("coins").getAsInt();
    }

    /**
     * Returns the first order in the map's iteration order whose "userid" is the current user's,
     * or null while the app's order has not reached the server, which callers use as an `await`
     * condition.
     */
    private static JsonObject myOrder() {
        for (java.util.Map.Entry<String, JsonElement> e : server.state("orders").entrySet()) {
            if (UserInfo.userId.equals(e.getValue().getAsJsonObject().get("userid").getAsString())) return e.getValue().getAsJsonObject();
        }
        return null;
    }

    /**
     * Presumes a dialog with a `R.id.positive` view is the latest one shown; the payment tests
     * call it twice, once for each notice.
     */
    private static void clickPositive() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.positive).performClick();
    }

    /**
     * `ChargeActivity` holds `VipFragment` as a child of one of its own fragments, so two levels
     * are searched; a fragment without a view yet counts as not found, which lets `await` wait for
     * its layout.
     */
    private static VipFragment vipFragment(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (c instanceof VipFragment && c.getView() != null) return (VipFragment) c;
            }
        }
        return null;
    }

    @Test
    public void vipPlansAreListedAndPayingLeavesAnUnpaidOrderAndNoMembership() throws Exception {
        newUser();
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, new Intent().putExtra("index", 0)).setup().get();
        TestServer.await(() -> vipFragment(charge) != null);
        GridView plans = vipFragment(charge).getView().findViewById(R.id.m_vip_gv);
        // Three plans, and the one at position 1 costs "98", the same plan and price
        // `startVipPayment("vip_year", …, 98, 98, …)` uses in the invoice test.
        assertEquals(3, plans.getAdapter().getCount());
        TextView price = plans.getAdapter().getView(1, null, plans).findViewById(R.id.m_price_tv);
        assertEquals("98", price.getText().toString());

        // Position 1 and id 1 select the second plan, which the order check below shows is
        // "vip_year".
        plans.performItemClick(plans.getAdapter().getView(1, null, plans), 1, 1);
        vipFragment(charge).getView().findViewById(R.id.m_alipay_ll).performClick();
        vipFragment(charge).getView().findViewById(R.id.m_pay_tv).performClick();
        clickPositive(); // the membership agreement
        clickPositive(); // the payment service notice
        // No payment app finishes the payment here, so the flow ends in the failure toast, and the
        // server's order keeps status "1".
        TestServer.await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("vip_year", myOrder().get("productName").getAsString());
        assertEquals("1", myOrder().get("status").getAsString());
        // A fresh payment-info load, so the VIP status read next comes from the server rather than
        // from an earlier cached value.
        PayInfoManage.getInstance(charge).checkPay("", null);
        TestServer.await(() -> "-1".equals(com.my.banana.common.util.AppPreferences.getInstance().getVipStatus())); // never a member
        assertFalse(MemberManager.getInstance(MyApplication.getInstance()).isVip());
    }

    @Test
    public void payingByWeChatWithoutWeChatEndsInAMessageAndNoPayment() throws Exception {
        newUser();
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, new Intent().putExtra("index", 0)).setup().get();
        TestServer.await(() -> vipFragment(charge) != null);
        GridView plans = vipFragment(charge).getView().findViewById(R.id.m_vip_gv);
        plans.performItemClick(plans.getAdapter().getView(1, null, plans), 1, 1);
        vipFragment(charge).getView().findViewById(R.id.m_wxpay_ll).performClick();
        vipFragment(charge).getView().findViewById(R.id.m_pay_tv).performClick();
        clickPositive(); // the membership agreement
        clickPositive(); // the payment service notice
        // `getNextStartedActivity` removes each intent it returns, so intents for other activities
        // are dropped while polling until the `WXPayEntryActivity` one appears.
        Intent[] answer = {null};
        TestServer.await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && WXPayEntryActivity.class.getName().equals(next.getComponent().getClassName())) answer[0] = next;
            return answer[0] != null;
        });
        // Starting the entry activity with the captured intent produces the toast checked next;
        // the order stays unpaid with status "1".
        Robolectric.buildActivity(WXPayEntryActivity.class, answer[0]).setup();
        assertEquals("支付失败，未安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals("1", myOrder().get("status").getAsString());
        assertFalse(MemberManager.getInstance(MyApplication.getInstance()).isVip());
    }

    @Test
    public void signingInTodayAddsTheDaysCoinsOnce() throws Exception {
        newUser();
        TaskCenterActivity tasks = Robolectric.buildActivity(TaskCenterActivity.class).setup().get();
        // A user who has not signed in today gets the `SignDialog` as soon as the task centre is
        // set up.
        Dialog sign = ShadowDialog.getLatestDialog();
        assertTrue(sign instanceof SignDialog);
        com.my.banana.common.util.AppUtils.lastCheckTime = 0; // the reload after signing in, past the throttle
        sign.findViewById(R.id.m_sure_tv).performClick();
        // Both the server's count and the app's local balance must reach 1, the first day's reward
        // in the ladder the next test checks.
        TestServer.await(() -> serverCoins() == 1 && CoinAccount.getInstance(tasks).getCoinBalance() == 1);

        // A second dialog on the same day; its click is refused with a toast and the server's
        // count stays at 1.
        SignDialog again = new SignDialog(tasks);
        again.show();
        again.findViewById(R.id.m_sure_tv).performClick();
        TestServer.await(() -> "今日已签到!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, serverCoins());
    }

    @Test
    public void signInLadderStartsAtOneOnTodayAndGrowsAfter() throws Exception {
        newUser();
        TaskCenterActivity tasks = Robolectric.buildActivity(TaskCenterActivity.class).setup().get();
        GridView days = tasks.findViewById(R.id.m_sign_gv);
        // Today's slot among the seven shown days comes from `NameGenerator.getDayIndex` on the
        // date in "yyyy-MM-dd" form.
        int today = com.my.banana.common.util.NameGenerator.getDayIndex(
                new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date()));
        for (int i = 0; i < 7; i++) {
            Object day = days.getAdapter().getItem(i);
            // Days up to today pay 1 and later days grow by one per day: with `today` = 2, day 3
            // expects 2 and day 6 expects 5.
            int expected = i <= today ? 1 : Math.min(i + 1 - today, 10);
            // `coin` is a string, hence the comparison against `"" + expected`.
            assertEquals("day " + i, "" + expected, ((com.my.banana.bl.bizinterface.model.SignInfos) day).coin);
        }
        tasks.findViewById(R.id.next).performClick(); // 帮助: the reward video's help
        // Only the started intent is checked; the help activity itself is not launched.
        assertEquals(RewardVideoAdsHelpActivity.class.getName(), shadowOf(tasks).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exportWithEnoughCoinsTakesTheVoicePriceOnce() throws Exception {
        // Starts at 50, so the export's price takes the balance to 40.
        newUserWith50Coins();
        TTSData data = ExportTest.work("金币", false);
        ExportActivity export = Robolectric.buildActivity(ExportActivity.class,
                new Intent().putExtra("key_tts_data", data).putExtra("from", "tts")).setup().get();
        export.findViewById(R.id.export_phone).performClick();
        File out = new File(StoragePaths.getExternalBananaDir() + data.mp3worksName);
        // The charge on the server, the file written and the app's local balance must all be seen
        // together.
        TestServer.await(() -> serverCoins() == 40 && out.isFile() && CoinAccount.getInstance(export).getCoinBalance() == 40);
        // Real time for background threads, then three seconds of main-looper time so delayed
        // tasks run; the balance must still read 40 after them.
        Thread.sleep(1500);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        TestServer.await(() -> CoinAccount.getInstance(export).getCoinBalance() == 40);
        // The work is also marked bought in the local database, which is what keeps the second
        // export below from charging again.
        assertTrue(TtsDataDao.getInstance(export).getTtsList(UserInfo.userId).stream().anyMatch(t -> t.ID == data.ID && t.mp3Purchased));

        export.findViewById(R.id.export_phone).performClick(); // bought now: no second charge
        shadowOf(android.os.Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        // Still 40 after the second export.
        assertEquals(40, serverCoins());
    }

    /** The player's link, from the works tab: the voice's price is taken and the clipboard holds the uploaded work's URL. */
    @Test
    public void playerLinkWithCoinsCopiesTheUploadedWork() throws Exception {
        ReflectionHelpers.setStaticField(RxBus.class, "sBus", null); // as after a start: no export sheets of earlier tests listening
        newUserWith50Coins();
        TTSData data = ExportTest.work("链接", false);
        MusicPlayerActivity2 player = ExportTest.playerFromWorksTab();
        player.findViewById(R.id.link_download_tv).performClick();
        // The listener records every later clip change; the upload finishes asynchronously, so the
        // copy arrives after it is registered.
        ClipboardManager clipboard = (ClipboardManager) player.getSystemService(Context.CLIPBOARD_SERVICE);
        List<String> copied = new ArrayList<>();
        clipboard.addPrimaryClipChangedListener(() -> copied.add(clipboard.getPrimaryClip().getItemAt(0).getText().toString()));
        TestServer.await(() -> !copied.isEmpty());
        assertEquals(40, serverCoins());
        // The copied URL is fetched and its bytes must equal the work's mixed PCM file.
        try (InputStream in = new URL(copied.get(0)).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(data.mixPcmFileName).toPath()), in.readAllBytes());
        }
    }

    /** The task centre opened while a coin payment's success notice is up, then a second paid export: nothing crashes. */
    @Test
    public void twoCoinExportsWithTheTaskCentreOpenedBetween() throws Exception {
        // Two exports at 10 coins each take 50 to the 30 waited for at the end.
        newUserWith50Coins();
        for (String name : new String[]{"一", "二"}) {
            TTSData data = ExportTest.work(name, false);
            ExportActivity export = Robolectric.buildActivity(ExportActivity.class,
                    new Intent().putExtra("key_tts_data", data).putExtra("from", "tts")).setup().get();
            // Reset each round so the second export click is not dropped by the click debounce.
            com.my.banana.common.util.AppUtils.lastDebounceTime = 0;
            export.findViewById(R.id.export_phone).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS); // notice up, its end a second away
            // The task centre is opened while the coin payment's notice is still up; the loop then
            // only needs the export file to appear.
            Robolectric.buildActivity(TaskCenterActivity.class).setup();
            TestServer.await(() -> new File(StoragePaths.getExternalBananaDir() + data.mp3worksName).isFile());
        }
        TestServer.await(() -> serverCoins() == 30);
    }

    @Test
    public void knownVoucherIsRedeemedOnceAndAnUnknownOneRefused() throws Exception {
        newUser();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        com.my.banana.common.util.AppUtils.lastCheckTime = 0; // the reload after redeeming, past the throttle
        // `redeem` returns the toast text, so each line checks the server's answer for one code.
        assertEquals("兑换成功!", redeem(host, "VIP7DAYS"));
        // The membership arrives through the reload that follows redeeming, hence the wait.
        TestServer.await(() -> MemberManager.getInstance(MyApplication.getInstance()).isVip());
        assertEquals("兑换码已使用", redeem(host, "VIP7DAYS"));
        assertEquals("兑换码无效", redeem(host, "NOSUCHCODE"));
    }

    /**
     * Resets the toasts first so the wait stops on this redemption's toast, not one left from
     * before; a new dialog is shown for each code.
     */
    private static String redeem(FragmentActivity host, String code) throws Exception {
        ShadowToast.reset();
        CashCouponDialog dialog = new CashCouponDialog(host);
        dialog.show();
        ((EditText) dialog.findViewById(R.id.m_coupon_et)).setText(code);
        dialog.findViewById(R.id.m_pay_tv).performClick();
        TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void ordersPageShowsTheEmptyHintThenListsAPaidVipOrderAndSendsTheInvoiceRequest() throws Exception {
        newUser();
        BillsActivity none = Robolectric.buildActivity(BillsActivity.class).setup().get();
        // The hint is checked only after the loading layout is gone, so a hint shown during
        // loading does not count.
        TestServer.await(() -> none.findViewById(R.id.loading_layout).getVisibility() == android.view.View.GONE);
        assertEquals(none.getText(R.string.empty_bill), ((TextView) none.findViewById(R.id.hint)).getText());
        // The character-use tab of the second bills screen says the same.
        BillsActivity2 uses = Robolectric.buildActivity(BillsActivity2.class).setup().get();
        android.view.View page = uses.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BillsFragment).findFirst().get().getView();
        TestServer.await(() -> page.findViewById(R.id.loading_layout).getVisibility() == android.view.View.GONE);
        assertEquals(android.view.View.VISIBLE, page.findViewById(R.id.empty_layout).getVisibility());
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Arguments as the plan list gives them: "vip_year" at 98; it creates an unpaid order on
        // the server.
        VipPayHelper.getInstance(host).startVipPayment("vip_year", "2", 98, 98, 0, host);
        TestServer.await(() -> myOrder() != null);
        myOrder().addProperty("status", "2"); // what the payment service's notice would do
        BillsActivity bills = Robolectric.buildActivity(BillsActivity.class).setup().get();
        ListView list = bills.findViewById(R.id.work_list);
        // The paid order is the only one this new user has, so the list holds one row.
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Tapping the order opens the invoice form filled in below.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Dialog form = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.heading_type_person).performClick();
        ((EditText) form.findViewById(R.id.person_num_et)).setText("13800000000");
        ((EditText) form.findViewById(R.id.person_name_et)).setText("张三");
        ((EditText) form.findViewById(R.id.person_card_et)).setText("110101199001010011");
        ((EditText) form.findViewById(R.id.person_mailbox_et)).setText("a@b.cn");
        form.findViewById(R.id.apply_for).performClick();
        // The bills page finishes once the request is sent, so the server's feedback is read only
        // after that.
        TestServer.await(bills::isFinishing);
        String sent = server.state("feedback").toString();
        // The request must carry the invoice text and this order's `out_trade_no`.
        assertTrue(sent, sent.contains("开发票") && sent.contains(myOrder().get("out_trade_no").getAsString()));
    }

    @Test
    public void invitePageShowsTheInvitedFriendAndTheWithdrawableCommission() throws Exception {
        // The inviter's id and phone are kept so the same account can log in again after the
        // friend's purchase.
        login("1380000" + String.format("%04d", ++phones + 200));
        String inviter = UserInfo.userId, inviterPhone = UserInfo.getInstance().telephone;
        String friend = "1380000" + String.format("%04d", ++phones + 200);
        login(friend);
        boolean[] bound = {false};
        // Sent while the friend is logged in, linking the friend to the inviter's id.
        new com.my.banana.bl.bizinterface.InviteApi(MyApplication.getInstance()).bind(new com.my.banana.bl.bizinterface.InviteApi.InviteCallback() {
            public void onSuccess(String s) { bound[0] = true; }
            public void onFailed(String e) { }
        }, inviter);
        TestServer.await(() -> bound[0]);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The friend's order: "svip_month" at 38, then marked paid on the server.
        VipPayHelper.getInstance(host).startVipPayment("svip_month", "3", 38, 38, 0, host);
        TestServer.await(() -> myOrder() != null);
        JsonObject paid = myOrder();
        paid.addProperty("status", "2"); // what the payment service's notice would do
        // Logs back in as the inviter, whose pages should show the friend and the commission.
        login(inviterPhone);

        boolean[] config = {false};
        RemoteConfig.getInstance().checkStoreVerify(() -> config[0] = true); // as the splash screen does
        TestServer.await(() -> config[0]);
        InviteToEarnCashActivity invite = Robolectric.buildActivity(InviteToEarnCashActivity.class).setup().get();
        // the rates the server pays commission at (stubs/server/data/config.json proxyReward)
        assertTrue(((TextView) invite.findViewById(R.id.tier_one_commission_rate_tv)).getText().toString().contains("20"));
        // Second-tier rate, paired with the first-tier check above.
        assertTrue(((TextView) invite.findViewById(R.id.tier_two_commission_rate_tv)).getText().toString().contains("10"));
        TextView count = invite.findViewById(R.id.number_of_invitees_tv);
        // Waits for the invitee count, which starts with "1人" once the friend is counted.
        TestServer.await(() -> count.getText().toString().startsWith("1人"));
        invite.findViewById(R.id.share_tv).performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        card.findViewById(R.id.share_weixin).performClick(); // the mini-program card: no WeChat, nothing sent
        // Sharing the card closes the dialog even though nothing is sent.
        assertFalse(card.isShowing());
        invite.findViewById(R.id.share_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_line).performClick();
        // The line-share path loads before showing a dialog with `ok_tv`, hence the wait for it to
        // be up.
        TestServer.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ok_tv) != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_tv).performClick();
        String link = ((ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        // The copied invite link carries the inviter's id, and the server answers it with 200.
        assertTrue(link, link.endsWith("userid=" + inviter));
        assertEquals(200, ((HttpURLConnection) new URL(link).openConnection()).getResponseCode());

        invite.findViewById(R.id.my_invitation_tv).performClick();
        // Only the intent is checked here; `InvitedActivity` is built from it on the next lines.
        Intent invited = shadowOf(invite).getNextStartedActivity();
        assertEquals(InvitedActivity.class.getName(), invited.getComponent().getClassName());
        InvitedActivity list = Robolectric.buildActivity(InvitedActivity.class, invited).setup().get();
        RecyclerView firstLevel = list.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof InvitedFragment)
                .findFirst().get().getView().findViewById(R.id.recycler_view);
        // One first-level invitee: the friend bound above.
        TestServer.await(() -> firstLevel.getAdapter() != null && firstLevel.getAdapter().getItemCount() == 1);

        // The friend's paid order earns the inviter its share; amounts with cents go by the whole yuan.
        double rate = Double.parseDouble(com.google.gson.JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(
                new File("stubs/server/data/config.json").toPath()), "UTF-8")).getAsJsonObject().get("proxyReward").getAsString().split(";")[0]);
        // For each case the order's fee is set to the target commission divided by the first-tier
        // rate, so the page's commission equals the target: with a rate of 0.2, "9.40" needs a fee
        // of 47.0. The first amount is under the minimum its message names and the second is above
        // it.
        for (String[] c : new String[][]{{"9.40", "满200才能提现，继续分享赚佣金吧"}, {"250.00", "可在“用户中心->智能客服”联系客服提现"}}) {
            paid.addProperty("fee", "" + Double.parseDouble(c[0]) / rate);
            // A new page each round, so it loads the commission from the fee just changed.
            InviteToEarnCashActivity page = Robolectric.buildActivity(InviteToEarnCashActivity.class).setup().get();
            TextView cash = page.findViewById(R.id.can_be_withdrawn_tv);
            TestServer.await(() -> cash.getText().toString().contains(c[0]));
            page.findViewById(R.id.withdrawn_tv).performClick();
            // The message shown on tapping withdraw depends on whether the amount reaches the
            // minimum.
            assertEquals(c[1], ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content_tv)).getText().toString());
        }
    }

    /**
     * Native graphics make the poster file hold real pixels, which the QR decoding below needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void invitePosterIsOfferedForSharingWithItsQrCode() throws Exception {
        newUser();
        boolean[] config = {false};
        RemoteConfig.getInstance().checkStoreVerify(() -> config[0] = true); // as the splash screen does
        TestServer.await(() -> config[0]);
        QrCodeActivity2 page = Robolectric.buildActivity(QrCodeActivity2.class).setup().get();
        // the rates the server pays, as the invite page shows them
        assertEquals("下级用户消费佣金20%", ((TextView) page.findViewById(R.id.tier_one_commission_rate_tv)).getText().toString());
        assertEquals("下下级用户消费佣金10%", ((TextView) page.findViewById(R.id.tier_two_commission_rate_tv)).getText().toString());
        // The page opens the share dialog on its own once the poster is ready; the poster is read
        // only after that.
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
        Bitmap poster = BitmapFactory.decodeFile(StoragePaths.getImgDir() + "invite.jpg"); // where the share reads it
        // `getPixels` fills one ARGB int per pixel, row by row, the layout `RGBLuminanceSource`
        // reads; decoding throws if no QR code is found.
        int[] pixels = new int[poster.getWidth() * poster.getHeight()];
        poster.getPixels(pixels, 0, poster.getWidth(), 0, 0, poster.getWidth(), poster.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(poster.getWidth(), poster.getHeight(), pixels)))).getText();
        // The code in the poster must link to the logged-in user's id, as the copied invite link
        // does.
        assertTrue(link, link.endsWith("userid=" + UserInfo.userId));
    }
}
