package com.my.banana.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.widget.ListView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.bl.bizinterface.SmsCodeSender;
import com.my.banana.bl.aliyunplayer.AliyunPlayerManager;
import com.my.banana.bl.db.CoinAccount;
import com.my.banana.bl.db.TTSData;
import com.my.banana.character.cache.CoinPayManager;
import com.my.banana.common.util.AppUtils;
import com.my.banana.bl.db.UserInfo;
import com.hwangjr.rxbus.RxBus;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.bl.tts.SynthesizerManage;
import com.my.banana.common.util.AppPreferences;
import com.my.banana.common.util.StorageChecker;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.ui.tts.ExampleTxtActivity;
import com.my.banana.ui.tts.PolyphonicActivity;
import com.my.banana.ui.tts.SingleSyncActivity;
import com.my.banana.login.callback.LoginListener;
import com.my.banana.login.thirdparty.ThirdPartLoginHelper;
import com.my.banana.testing.MediaDurationShadow;
import com.my.banana.testing.TestServer;
import com.my.banana.ui.main.HomeActivity;
import com.my.banana.ui.tts.TTsSettingsActivity2;
import com.my.banana.util.crypto.stream.FileDecryptor;
import com.arthenica.mobileffmpeg.FFprobe;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** Dubbing tab (TTSFragment3 in HomeActivity, tab 2) against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class DubbingTest {

    /** The home dubbingTab opened, if any. */
    private static ActivityController<HomeActivity> openHome;

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    /** A home left open stays on the app-wide RxBus and would answer the next test's login with its own dialogs. */
    @After
    public void closeHome() {
        if (openHome != null) {
            openHome.pause().stop().destroy();
            openHome = null;
        }
    }

    /** Logs in with a phone and the code the server sent, through the app's own request classes. */
    private static void login() throws Exception {
        MyApplication app = MyApplication.getInstance();
        String phone = "139" + String.format("%08d", (int) (Math.random() * 1e8));
        AtomicReference<String> code = new AtomicReference<>();
        new SmsCodeSender(app).sendSmsCode(new LoginListener() {
            @Override
            public void onSuccess(String c) {
                code.set(c);
            }

            @Override
            public void onFailed(String error) {
                code.set("");
            }
        }, phone);
        TestServer.await(() -> code.get() != null);
        AtomicReference<String> done = new AtomicReference<>();
        ThirdPartLoginHelper.getInstance().loginSms(app, phone, new ThirdPartLoginHelper.LoginCallback() {
            @Override
            public void onSuccess() {
                done.set("ok");
            }

            @Override
            public void onFailed(String error) {
                done.set(error);
            }
        });
        TestServer.await(() -> done.get() != null);
        assertEquals("ok", done.get());
    }

    /** Home with the dubbing tab in front, on a device with storage; media plays for half a second per file. */
    private static HomeActivity dubbingTab() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(StorageChecker.getStoragePath(), 1000, 1000, 1000);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // Home follows the statement screen, where agreeing starts the SDKs.
        MyApplication.getInstance().initSdks();
        openHome = Robolectric.buildActivity(HomeActivity.class).setup();
        ((ViewPager) openHome.get().findViewById(R.id.view_pager)).setCurrentItem(2);
        return openHome.get();
    }

    /** Clicks and lets the main looper run, which also re-arms the views' shared click debounce. */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses play once the code's 1 s guard against quick repeated taps (shared by all screens) has passed. */
    private static void play(HomeActivity home) throws InterruptedException {
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS);
        click(home.findViewById(R.id.m_play_tv));
    }

    /** The texts of the dialog in front, "" when none shows. */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder sb = new StringBuilder();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    @Test
    @Config(shadows = MediaDurationShadow.class)
    public void playThenComposeTwoSentencesWithAPause() throws Exception {
        login();
        HomeActivity home = dubbingTab();
        EditText editor = home.findViewById(R.id.m_input_et);
        editor.setText("[1秒]今天天气很好。[1秒]我们去公园散步吧。[0.5秒]");

        play(home);
        // Played to its end: the code's "preview done, now compose" prompt.
        TestServer.await(() -> dialogText().contains("试听完成"));

        click(home.findViewById(R.id.m_compose_tv));
        TestServer.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(TTsSettingsActivity2.class.getName(), next.getComponent().getClassName());
        // Tags at the ends become the lead-in and the tail; the one between the sentences is spoken as a pause.
        assertEquals(1f, next.getFloatExtra("start", 0), 0);
        assertEquals(0.5f, next.getFloatExtra("end", 0), 0);
        TTSData work = (TTSData) next.getSerializableExtra("key_tts_data");
        // A non-member's copy is kept scrambled (.mykj); the same cipher turns it back into the MP3.
        File mp3 = File.createTempFile("compose", ".mp3");
        FileDecryptor.convert(work.rawPcmFileName, mp3.getPath());
        double seconds = seconds(mp3);
        // Both sentences (14 characters) and the one-second pause between them.
        assertTrue("duration " + seconds, seconds > 1 + 14 * 0.15);
        // The work's length is that of the composed audio.
        assertEquals(seconds * 1000, work.duration, 100);
    }

    /** A paid text of four frames plays to its end when playback catches up with synthesis and waits for the next frame. */
    @Test
    public void aPreviewThatCatchesUpWithSynthesisGoesOnToTheEnd() throws Exception {
        login();
        // as the server holds it after a paid coin order
        TestServer.user(UserInfo.userId).addProperty("coins", 500);
        AppUtils.lastCheckTime = 0;
        CoinPayManager.getInstance(MyApplication.getInstance()).refresh();
        TestServer.await(() -> CoinAccount.getInstance(MyApplication.getInstance()).getCoinBalance() == 500);
        HomeActivity home = dubbingTab();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(50, 0));
        ((EditText) home.findViewById(R.id.m_input_et)).setText(new String(new char[140]).replace("\0", "今天天气很好。"));

        play(home);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok));
        TestServer.await(() -> dialogText().contains("试听完成"));
    }

    /** 智云, a voice of the default quick grid, plays its sample and previews a text. */
    @Test
    public void aVoiceOfTheDefaultQuickGridPreviews() throws Exception {
        login();
        HomeActivity home = dubbingTab();
        TestServer.await(() -> ((GridView) home.findViewById(R.id.m_anchor_gv)).getAdapter() != null);
        GridView grid = home.findViewById(R.id.m_anchor_gv);
        int zhiyun = 0;
        while (!"智云".equals(((TextView) grid.getAdapter().getView(zhiyun, null, grid).findViewById(R.id.m_name_tv)).getText().toString())) {
            zhiyun++;
        }
        grid.performItemClick(null, zhiyun, zhiyun);
        assertEquals("tx_101004", AppPreferences.getInstance().getVoicePersonId());
        // The tap plays the voice's sample.
        TestServer.await(() -> AliyunPlayerManager.getInstance().isPlaying());
        ((EditText) home.findViewById(R.id.m_input_et)).setText("今天天气很好。");
        play(home);
        TestServer.await(() -> dialogText().contains("试听完成"));
    }

    @Test
    public void aSampleTextChosenInTheTemplatesLandsInTheEditor() throws Exception {
        HomeActivity home = dubbingTab();
        click(home.findViewById(R.id.m_txt_ll));
        ExampleTxtActivity samples = Robolectric.buildActivity(ExampleTxtActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TestServer.await(() -> {
            ListView list = samples.findViewById(R.id.text_samples_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        ListView list = samples.findViewById(R.id.text_samples_list);
        View row = list.getAdapter().getView(0, null, list);
        String text = ((TextView) row.findViewById(R.id.m_content_tv)).getText().toString();
        click(row.findViewById(R.id.m_make_tv));

        assertTrue(samples.isFinishing());
        assertTrue(text.length() > 0);
        assertEquals(text, ((EditText) home.findViewById(R.id.m_input_et)).getText().toString());
    }

    @Test
    public void aPolyphonicMarkReturnsToTheEditor() throws Exception {
        HomeActivity home = dubbingTab();
        EditText editor = home.findViewById(R.id.m_input_et);
        editor.setText("银行行长");
        click(home.findViewById(R.id.polyphonic_tv));
        PolyphonicActivity poly = Robolectric.buildActivity(PolyphonicActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TextView input = poly.findViewById(R.id.m_input_tv);
        TestServer.await(() -> input.getText() instanceof Spanned
                && ((Spanned) input.getText()).getSpans(0, input.length(), PolyphonicActivity.PolyphonicSpan.class).length > 0);

        // The first mark is on the first 行; its readings come from jpinyin.
        ((Spanned) input.getText()).getSpans(1, 2, PolyphonicActivity.PolyphonicSpan.class)[0].onClick(input);
        ListView readings = ShadowDialog.getLatestDialog().findViewById(R.id.m_muilt_lv);
        int hang = -1;
        for (int i = 0; i < readings.getAdapter().getCount(); i++) {
            if ("hang2".equals(readings.getAdapter().getItem(i))) {
                hang = i;
            }
        }
        readings.performItemClick(readings.getAdapter().getView(hang, null, readings), hang, hang);
        TestServer.await(() -> input.getText().toString().contains("[行=hang2]"));
        click(poly.findViewById(R.id.m_confirm_tv));

        assertEquals("银[行=hang2]行长", editor.getText().toString());
    }

    /** The single-sentence screen refuses an end point placed inside its start point. */
    @Test
    public void anEndPointInsideTheStartPointIsRefused() {
        SingleSyncActivity single = Robolectric.buildActivity(SingleSyncActivity.class,
                new Intent().putExtra("input", "今天天气很好。").putExtra("data", new TTSData())).setup().get();
        EditText input = single.findViewById(R.id.m_input_et);
        input.setSelection(0);
        click(single.findViewById(R.id.m_start_tv));
        input.setSelection(3);
        click(single.findViewById(R.id.m_end_tv));
        assertEquals("不能插入在开始点之前", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyEditorIsRefusedWithoutARequest() throws Exception {
        login();
        HomeActivity home = dubbingTab();
        play(home);

        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertFalse(SynthesizerManage.instance(home).isWorking);
        assertFalse(new File(StoragePaths.getTmpDir(), ".0.mp3").exists());
    }

    @Test
    public void theEditorHoldsMoreTextForAMember() throws Exception {
        HomeActivity home = dubbingTab();
        EditText editor = home.findViewById(R.id.m_input_et);
        String longText = new String(new char[1001]).replace('\0', '好');
        editor.setText(longText);
        assertEquals(1000, editor.length());
        assertTrue(dialogText().contains("1000"));

        // VIP as the server reports it after a paid order; the "userinfo" event re-reads the limit.
        AppPreferences.getInstance().setVipStatus("1");
        RxBus.get().post("refresh", new RefreshEvent("userinfo"));
        shadowOf(Looper.getMainLooper()).idle();
        editor.setText(longText);
        assertEquals(1001, editor.length());
    }

    @Test
    public void aFrameThatFailsToDownloadIsReportedAndDropped() throws Exception {
        login();
        HomeActivity home = dubbingTab();
        ((EditText) home.findViewById(R.id.m_input_et)).setText("你好。");
        // The frame's download can't be written where it goes.
        File tmp = new File(StoragePaths.getTmpDir());
        assertTrue(new File(tmp, ".0.mp3.part/x").mkdirs());
        play(home);
        TestServer.await(() -> dialogText().contains("下载失败"));

        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(0, tmp.list().length);
        assertEquals(0, SynthesizerManage.instance(home).mTotalBufferProgress);
    }

    private static double seconds(File mp3) {
        return Double.parseDouble(FFprobe.getMediaInformation(mp3.getPath()).getDuration());
    }
}
