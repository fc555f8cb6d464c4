/*
 * Robolectric tests of ordering a recording from a human voice actor, against a test server whose
 * stored state ("sms", "orders", "works") the tests read and, in one place, edit. The helpers
 * chain the flow screen by screen. firstActorDetail hosts RealFragment and taps the first actor,
 * firstActorMake goes on to the make screen, and needsForm types the text and passes through
 * DubActivity to the requirements form. withCode fills the form and asks for an SMS code, which
 * serverCode reads back from the server. Tests then submit the form, pay or cancel, and find the
 * user's order in the server's state by type and user id.
 */
package com.my.banana.ui.real;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.my.banana.R;
import com.my.banana.bl.bizinterface.model.RealInfo;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.bl.tts.RealAnchorManager;
import com.my.banana.common.util.AppPreferences;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.dialog.ShareDialog2;
import com.my.banana.pay.payinfo.VipPayHelper;
import com.my.banana.remoteconfig.RemoteConfig;
import com.my.banana.testing.SmsLogin;
import com.my.banana.testing.TestServer;
import com.my.banana.ui.exportshare.ExportActivity;
import com.my.banana.ui.fragment.AnchorListFragment;
import com.my.banana.ui.fragment.RealFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class RealOrderTest {
    /**
     * One number is shared by the form's mobile field, the SMS request and serverCode, so the code
     * read back is the one sent for this form.
     */
    private static final String PHONE = "13900001717";
    /**
     * Kept from class setup so tests can read the server's stored state.
     */
    private static Server server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.start();
    }

    /** The actors from 1084 listed by AnchorListFragment under RealFragment; tapping the first opens its detail. */
    private static Intent firstActorDetail() throws Exception {
        // RealFragment is added under android.R.id.content of a plain activity; commitNow creates
        // its view at once.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RealFragment real = new RealFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, real).commitNow();
        // A one-element array lets the lambda below store the list view it finds.
        ListView[] actors = new ListView[1];
        // The actor list lives in a child AnchorListFragment that appears later, so every check
        // searches the child fragments again and requires exactly two actors.
        TestServer.await(() -> {
            for (Fragment f : real.getChildFragmentManager().getFragments()) {
                if (f instanceof AnchorListFragment && f.getView() != null) actors[0] = f.getView().findViewById(R.id.m_real_lv);
            }
            return actors[0] != null && actors[0].getAdapter() != null && actors[0].getAdapter().getCount() == 2;
        });
        // An item click on position 0; the detail activity it starts is captured from the host as
        // an Intent, not launched.
        actors[0].performItemClick(null, 0, 0);
        return shadowOf(host).getNextStartedActivity();
    }

    /** A fresh install's 真人配音 tab: the marquee speaks of ordering, 配音分类 lists the server's types. */
    @Test
    public void freshInstallShowsTheMarqueeAndTheTypes() throws Exception {
        // Clears RealAnchorManager's private static anchorManager field by reflection, so nothing
        // loaded by earlier tests is held there.
        java.lang.reflect.Field held = RealAnchorManager.class.getDeclaredField("anchorManager");
        held.setAccessible(true);
        held.set(null, null); // nothing loaded: the start's preload waits for a storage permission
        boolean[] config = {false};
        // The fragment is built only after this callback has fired, which the flag array records.
        RemoteConfig.getInstance().checkStoreVerify(() -> config[0] = true); // as the splash screen does
        TestServer.await(() -> config[0]);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RealFragment real = new RealFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, real).commitNow();
        // The marquee is read right after commitNow, with no waiting.
        assertTrue(((TextView) real.getView().findViewById(R.id.m_marquee_tv)).getText().toString().contains("真人"));
        TestServer.await(() -> {
            ListView types = real.getView().findViewById(R.id.m_list_lv);
            // The types list fills later; the server is expected to supply two types.
            return types != null && types.getAdapter().getCount() == 2;
        });
    }

    /** The first actor's detail, through its make button. */
    private static Intent firstActorMake() throws Exception {
        // Builds the detail screen from the intent firstActorDetail captured.
        Activity detail = Robolectric.buildActivity(RealAnchorDetailActivity.class, firstActorDetail()).setup().get();
        detail.findViewById(R.id.m_make_btn).performClick();
        return shadowOf(detail).getNextStartedActivity();
    }

    /** Through the text and the guide to the requirements form. */
    private static RealNeedsAcitivity needsForm(Intent toMake, String text) throws Exception {
        Activity make = Robolectric.buildActivity(MakeActivity.class, toMake).setup().get();
        ((EditText) make.findViewById(R.id.m_input_et)).setText(text);
        // If the make screen refuses to go on, as with empty text, nothing is started and the
        // helper returns null.
        make.findViewById(R.id.m_next_tv).performClick();
        Intent toDub = shadowOf(make).getNextStartedActivity();
        if (toDub == null) return null;
        Activity dub = Robolectric.buildActivity(DubActivity.class, toDub).setup().get();
        dub.findViewById(R.id.m_make_btn).performClick();
        return Robolectric.buildActivity(RealNeedsAcitivity.class, shadowOf(dub).getNextStartedActivity()).setup().get();
    }

    /** The form filled, with a code sent to PHONE. */
    private static RealNeedsAcitivity withCode(RealNeedsAcitivity needs) throws Exception {
        ((EditText) needs.findViewById(R.id.m_speed_et)).setText("正常");
        ((EditText) needs.findViewById(R.id.m_mobile_et)).setText(PHONE);
        // The toast text marks that the code request has finished.
        needs.findViewById(R.id.m_code_tv).performClick();
        TestServer.await(() -> "验证码已发送!".equals(ShadowToast.getTextOfLatestToast()));
        return needs;
    }

    private static String serverCode() {
        // Reads the code the server stored for PHONE in its "sms" state.
        return server.state("sms").getAsJsonObject(PHONE).get("code").getAsString();
    }

    @Test
    public void actorsListedAndOrderLeftUnpaid() throws Exception {
        // With an empty intent, the screen's sample list must show one entry before the order flow
        // starts.
        Activity types = Robolectric.buildActivity(RealAnchorActivity.class, new Intent()).setup().get();
        TestServer.await(() -> {
            ListView samples = types.findViewById(R.id.m_real_lv);
            return samples != null && samples.getAdapter() != null && samples.getAdapter().getCount() == 1;
        });
        // Logs in with the same number the form uses.
        SmsLogin.login(PHONE);

        RealNeedsAcitivity needs = withCode(needsForm(firstActorMake(), "欢迎光临本店，全场八折。"));
        ((EditText) needs.findViewById(R.id.m_code_et)).setText(serverCode());
        needs.findViewById(R.id.m_commit_tv).performClick();
        Dialog commit = ShadowDialog.getLatestDialog();
        // Cancel on the commit dialog still leads on to RealPayActivity; the audition test takes
        // m_sure_tv instead.
        commit.findViewById(R.id.m_cancle_tv).performClick();
        Intent toPay = shadowOf(needs).getNextStartedActivity();
        Activity pay = Robolectric.buildActivity(RealPayActivity.class, toPay).setup().get();
        // Tapping pay creates the order on the server; myOrder finds it there, and its status "1"
        // is shown below as 待支付.
        pay.findViewById(R.id.m_pay_tv).performClick();

        JsonObject order = myOrder();
        assertEquals("1", order.get("status").getAsString());
        assertEquals(PHONE, order.getAsJsonObject("request").get("telephone").getAsString());

        // The details screen reads realInfo from its intent, so the pay screen's record is given
        // the server's trade number and status before it is passed on.
        RealInfo info = (RealInfo) toPay.getSerializableExtra("realInfo");
        info.out_trade_no = order.get("out_trade_no").getAsString();
        info.status = order.get("status").getAsString();
        Activity details = Robolectric.buildActivity(OrderDetailsActivity.class,
                new Intent().putExtra("realInfo", info)).setup().get();
        assertEquals("待支付", ((TextView) details.findViewById(R.id.m_status_tv)).getText().toString());
    }

    /** Paid after an audition: the app sends the whole fee and the 10 yuan due now; the server asks the 10. */
    @Test
    public void auditionOrderAsksOnlyTheAuditionFee() throws Exception {
        // A number of its own, so myOrder finds this test's order and not another test's.
        SmsLogin.login("13900001919");
        RealNeedsAcitivity needs = withCode(needsForm(firstActorMake(), "欢迎光临本店，全场八折。"));
        ((EditText) needs.findViewById(R.id.m_code_et)).setText(serverCode());
        needs.findViewById(R.id.m_commit_tv).performClick();
        // The dialog's confirm button leads to the audition payment checked below.
        ShadowDialog.getLatestDialog().findViewById(R.id.m_sure_tv).performClick();
        Activity pay = Robolectric.buildActivity(RealPayActivity.class, shadowOf(needs).getNextStartedActivity()).setup().get();
        pay.findViewById(R.id.m_pay_tv).performClick();
        // The server records 10 as the fee due, not the whole fee.
        assertEquals("10", myOrder().get("fee").getAsString());
    }

    /** The user's human-voice order, once the server has it. */
    private static JsonObject myOrder() throws Exception {
        // Scans every stored order for type "6" and the current user's id; if several match, the
        // last one in the map's iteration order is kept.
        JsonObject[] order = new JsonObject[1];
        TestServer.await(() -> {
            for (Map.Entry<String, JsonElement> e : server.state("orders").entrySet()) {
                JsonObject o = e.getValue().getAsJsonObject();
                if ("6".equals(o.get("type").getAsString()) && UserInfo.userId.equals(o.get("userid").getAsString())) order[0] = o;
            }
            return order[0] != null;
        });
        return order[0];
    }

    @Test
    public void orderFormRefusesEmptyTextAndWrongCode() throws Exception {
        // Empty text stops at the make screen: needsForm returns null and a toast asks for text.
        assertNull(needsForm(firstActorMake(), ""));
        assertEquals("请上传配音文字!", ShadowToast.getTextOfLatestToast());

        RealNeedsAcitivity needs = withCode(needsForm(firstActorMake(), "一段文字。"));
        String code = serverCode();
        ((EditText) needs.findViewById(R.id.m_code_et)).setText(code.equals("000000") ? "111111" : "000000");
        // The latest dialog is the same object before and after the click, so a wrong code opens
        // no commit dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        needs.findViewById(R.id.m_commit_tv).performClick();
        assertEquals("验证码不正确!", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() == before);
    }

    /** Each sample opens its own actor, loaded as the start loads them, and reaches the order form at that actor's price. */
    @Test
    public void eachSampleOpensItsOwnActor() throws Exception {
        // With no actors held, the screen has to load them as the start does.
        RealAnchorManager.instance().setAnchorDetails(null); // no actors held, as before the start's load ends
        FragmentActivity types = Robolectric.buildActivity(RealAnchorActivity.class, new Intent()).setup().get();
        String[][] actors = {{"浑厚男声", "老周"}, {"甜美女声", "小雨"}};
        for (int i = 0; i < 2; i++) {
            // tab copies i because the lambda needs an effectively final value.
            int tab = i;
            ListView[] samples = new ListView[1];
            TestServer.await(() -> {
                List<Fragment> pages = types.getSupportFragmentManager().getFragments();
                // Fragment page i holds that tab's single sample; the wait also requires
                // RealAnchorManager to hold actors.
                samples[0] = pages.size() > tab && pages.get(tab).getView() != null ? pages.get(tab).getView().findViewById(R.id.m_real_lv) : null;
                return samples[0] != null && samples[0].getAdapter() != null && samples[0].getAdapter().getCount() == 1
                        && RealAnchorManager.instance().getAnchors() != null;
            });
            samples[0].performItemClick(null, 0, 0);
            // The detail's intro must be the voice type of the actor on that page.
            Activity detail = Robolectric.buildActivity(RealAnchorDetailActivity.class, shadowOf(types).getNextStartedActivity()).setup().get();
            assertEquals(actors[i][0], ((TextView) detail.findViewById(R.id.m_intro_tv)).getText().toString());
            // The row's make icon goes straight to the make screen, skipping the detail screen the
            // other tests pass through.
            samples[0].getAdapter().getView(0, null, samples[0]).findViewById(R.id.m_make_iv).performClick();
            RealNeedsAcitivity needs = needsForm(shadowOf(types).getNextStartedActivity(), "一段文字。");
            assertEquals("配音主播：" + actors[i][1], ((TextView) needs.findViewById(R.id.m_name_tv)).getText().toString());
            // Both actors show the same price text.
            assertEquals("配音价格：每100字40元", ((TextView) needs.findViewById(R.id.m_price_tv)).getText().toString());
        }
    }

    /** An order the server has finished: accepted, its result exported as an MP3 and shared under its own voice; the chosen voice stays. */
    @Test
    public void finishedOrderIsExportedAndSharedUnderItsVoice() throws Exception {
        com.my.banana.MyApplication.getInstance().initSdks(); // past the statement, as the splash does
        SmsLogin.login("13900001818");
        // Set before the order, so the last assert can show that sharing the order leaves the
        // chosen voice unchanged.
        AppPreferences.getInstance().setVoicePersonId("al_ailun");
        RealInfo info = new RealInfo();
        info.anchorid = "r_1001";
        info.anchorname = "老周";
        info.text = "欢迎光临本店，全场八折。";
        // 12 is the character count of the text, punctuation included; fee and paid are both 40,
        // and isaudition is 0.
        info.textlength = "12";
        info.fee = info.paid = "40";
        info.isaudition = "0";
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Starts the payment directly through VipPayHelper, with 3 as its second argument, so the
        // server gets the order without going through the form.
        VipPayHelper.getInstance(host).startRealInfoPayment(info, 3, host);
        JsonObject order = myOrder();
        order.addProperty("status", "5"); // what the actor's delivery would do
        info.out_trade_no = order.get("out_trade_no").getAsString();
        info.status = "5";
        // The result is a file served by the test server at the address in banana.server.
        info.resulturl = System.getProperty("banana.server") + "/files/record/1.mp3";

        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, new Intent().putExtra("realInfo", info)).setup().get();
        // The first export tap must move the order to 已完成, and the wait covers that round trip;
        // only the second tap starts ExportActivity.
        details.findViewById(R.id.m_export_tv).performClick();
        TestServer.await(() -> "已完成".equals(((TextView) details.findViewById(R.id.m_status_tv)).getText().toString()));
        details.findViewById(R.id.m_export_tv).performClick();
        Activity export = Robolectric.buildActivity(ExportActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        export.findViewById(R.id.export_phone).performClick();
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && "文件位置".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString()));
        // The dialog's message ends in the file's name; the part after the last slash is joined to
        // the external banana directory to find the file.
        String shown = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString(); // .../banana/<file>
        File mp3 = new File(StoragePaths.getExternalBananaDir() + shown.substring(shown.lastIndexOf('/') + 1));
        // Needs ffprobe on the test machine's path; it prints the file's container format name,
        // which must be mp3.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=format_name", "-of", "csv=p=0", mp3.getPath()).start();
        assertEquals("mp3", new String(probe.getInputStream().readAllBytes()).trim());

        details.findViewById(R.id.m_share_tv).performClick();
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog2);
        JsonObject work = null;
        // Keeps the last entry in the "works" state, taken to be the work this share created.
        for (Map.Entry<String, JsonElement> e : server.state("works").entrySet()) work = e.getValue().getAsJsonObject();
        assertEquals("老周", work.get("anchorname").getAsString());
        // Same id as was set before the order.
        assertEquals("al_ailun", AppPreferences.getInstance().getVoicePersonId());
    }
}
