/*
 * Starts Server on a free port with a fresh temporary state folder, and points the app at it
 * through the banana.server property before any test runs. Each test drives the app's own classes,
 * whose replies come as callbacks on the main looper; await turns that looper until a callback
 * fills an AtomicReference or a minute passes. Tests that need a session first log in by SMS, each
 * with a different number.
 */
package com.my.banana.bl.bizinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.MediaInformation;
import com.google.gson.Gson;
import com.my.banana.bl.bizinterface.model.AnchorDetail;
import com.my.banana.bl.bizinterface.model.AnchorDetails;
import com.my.banana.bl.bizinterface.model.AnchorTypes;
import com.my.banana.bl.bizinterface.model.SynInfos;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.bl.exportshare.BaseShareExportVoiceDataManage;
import com.my.banana.bl.exportshare.ExportVoiceManager;
import com.my.banana.login.callback.LoginListener;
import com.my.banana.remoteconfig.RemoteConfig;
import com.mingyang.jni.curl.utils.Misc;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import server.Server;

/** Round trips through the app's own request classes to the replacement server, started in-process. */
@RunWith(RobolectricTestRunner.class)
public class ServerRoundTripTest {
    private static Server server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server pick a free port, which port() then reports.
        server = Server.start(0, Files.createTempDirectory("server-state").toFile());
        System.setProperty("banana.server", "http://127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        // Stopped once, after all the tests.
        server.stop();
    }

    private final Context context = RuntimeEnvironment.getApplication();

    /** Runs the main looper until the callback has put a result. */
    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        // A one-minute wall-clock limit; the short sleep gives background threads time between
        // turns of the looper.
        long end = System.currentTimeMillis() + 60_000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // A timeout fails here with "no reply".
        assertNotNull("no reply", result.get());
        return result.get();
    }

    /**
     * On success it stores the content in ok and then puts "" in failed; on failure it puts the
     * error in failed. Awaiting failed so ends for both outcomes, "" means success, and ok is
     * already set by the time failed is.
     */
    private static LoginListener into(AtomicReference<String> ok, AtomicReference<String> failed) {
        return new LoginListener() {
            @Override
            public void onSuccess(String content) {
                ok.set(content);
                failed.set("");
            }

            @Override
            public void onFailed(String error) {
                failed.set(error);
            }
        };
    }

    /** The SMS login of ThirdPartLoginHelper, with the code the server sent. */
    private String smsLogin(String phone) throws InterruptedException {
        AtomicReference<String> code = new AtomicReference<>(), failed = new AtomicReference<>();
        // The code the server sends comes back as the success content in code.
        new SmsCodeSender(context).sendSmsCode(into(code, failed), phone);
        assertEquals("", await(failed));
        AtomicReference<String> done = new AtomicReference<>();
        new LoginRequest(context).execute(new LoginRequest.LoginRequestCallback() {
            @Override
            public void onSuccess(String resultInfo) {
                done.set("ok");
            }

            @Override
            public void onFailed(String error) {
                done.set(error);
            }
        }, "SMS", phone, phone + "banana", phone, "", "", phone, "", "", "", phone);
        assertEquals("ok", await(done));
        // Returns the sent code so that tests can check its form.
        return code.get();
    }

    @Test
    public void phoneLoginWithTheSentCodeSavesTheUserAndTheCodeWorksOnce() throws Exception {
        String code = smsLogin("13800000001");
        // The code is six digits.
        assertTrue(code.matches("\\d{6}"));
        assertTrue(UserInfo.getInstance().isLoggedIn());
        assertEquals("13800000001", UserInfo.getInstance().telephone);
        assertEquals("SMS", UserInfo.getInstance().authType);

        AtomicReference<String> again = new AtomicReference<>();
        new LoginRequest(context).execute(new LoginRequest.LoginRequestCallback() {
            @Override
            public void onSuccess(String resultInfo) {
                again.set("ok");
            }

            @Override
            public void onFailed(String error) {
                again.set(error);
            }
        }, "SMS", "13800000001", "13800000001banana", "13800000001", "", "", "13800000001", "", "", "", "13800000001");
        // A second login with the same arguments must fail with the server's expired-code message,
        // so each sent code serves one login.
        assertEquals("验证码已失效，请重新获取", await(again));
    }

    @Test
    public void voiceTypesAndVoicesLoadAndParse() throws Exception {
        AtomicReference<AnchorTypes> types = new AtomicReference<>();
        new AnchorTypesLoader(context).fetchAnchorTypes(new AnchorTypesLoader.AnchorTypesCallback() {
            @Override
            public void onSuccess(AnchorTypes t) {
                types.set(t);
            }

            @Override
            public void onFailed(String error) {
            }
        });
        // The first voice type must carry the expected name.
        assertEquals("热门", await(types).getItems().get(0).getName());

        AtomicReference<AnchorDetails> all = new AtomicReference<>();
        AnchorDetailLoader loader = new AnchorDetailLoader(context);
        loader.loadAnchorDetails(new AnchorDetailLoader.AnchorDetailsCallback() {
            @Override
            public void onSuccess(AnchorDetails details) {
                all.set(details);
            }

            @Override
            public void onFailed(String msg) {
            }
        });
        // The first voice in the full list must be al_sijia.
        assertEquals("al_sijia", await(all).getAnchors().get(0).getAnchor().getId());

        AtomicReference<AnchorDetail> one = new AtomicReference<>();
        loader.loadAnchorDetail(new AnchorDetailLoader.AnchorDetailCallback() {
            @Override
            public void onSuccess(AnchorDetail detail) {
                one.set(detail);
            }

            @Override
            public void onFailed(String msg) {
            }
        }, "al_ailun");
        // A single voice fetched by id must come back with its expected display name.
        assertEquals("艾伦", await(one).getAnchor().getName());
    }

    private SynInfos synth(String method, Map<String, Object> body) throws InterruptedException {
        AtomicReference<String> ok = new AtomicReference<>(), failed = new AtomicReference<>();
        // Sends the body as JSON under the given method code and parses the success content as
        // SynInfos; a failure shows up as a non-empty failed.
        RequestHelper.requestTestWithRetry(context, method, new Gson().toJson(body), 0, into(ok, failed));
        assertEquals("", await(failed));
        return new Gson().fromJson(ok.get(), SynInfos.class);
    }

    private File download(String url, File dir, String name) throws InterruptedException {
        AtomicReference<String> done = new AtomicReference<>();
        ExportVoiceManager.getInstance().exportVoice(url, dir.getPath() + "/", name, new BaseShareExportVoiceDataManage.ResultCallback() {
            @Override
            public void onError(String message) {
                done.set(message);
            }

            @Override
            public void onSuccess() {
                done.set("ok");
            }
        });
        assertEquals("ok", await(done));
        return new File(dir, name);
    }

    @Test
    public void longTextIsSplitSpokenFrameByFrameAndCombinedIntoPlayableMp3s() throws Exception {
        smsLogin("13800000002");
        StringBuilder text = new StringBuilder();
        // Twenty repeats of one sentence, which the split request is expected to cut into 2
        // frames.
        for (int i = 0; i < 20; i++) text.append("今天天气很好，我们一起去公园散步。");
        Map<String, Object> split = new HashMap<>();
        split.put("text", text.toString());
        SynInfos task = synth("1012", split);
        assertEquals(2, task.totalFrames);

        File dir = Files.createTempDirectory("frames").toFile();
        Map<String, Object> frame = new HashMap<>();
        frame.put("anchor", "al_sijia");
        frame.put("speed", "50");
        frame.put("anchorVolume", "50");
        frame.put("taskId", task.taskId);
        frame.put("totalFrame", "2");
        for (int i = 0; i < 2; i++) {
            frame.put("currentFrame", "" + i);
            frame.put("text", task.serverUri.get(i));
            // Each frame is sent with its index and the server's text for it, and the raw mp3 it
            // returns is downloaded; FFprobe must then see an mp3 over 1000 bytes with a positive
            // duration.
            File mp3 = download(synth("1014", frame).rawMp3Url, dir, "." + i + ".mp3");
            assertTrue(mp3.length() > 1000);
            MediaInformation info = FFprobe.getMediaInformation(mp3.getPath());
            assertEquals("mp3", info.getFormat());
            assertTrue(Double.parseDouble(info.getDuration()) > 0);
        }
        // The body still holds the last frame's fields; the 1017 request gives the combined file,
        // which must also have a positive duration.
        File whole = download(synth("1017", frame).intactOssUrl, dir, ".synthesizer.mp3");
        assertTrue(Double.parseDouble(FFprobe.getMediaInformation(whole.getPath()).getDuration()) > 0);
    }

    @Test
    public void aPauseTagIsSpokenAsSilenceOfItsLength() throws Exception {
        smsLogin("13800000004");
        File dir = Files.createTempDirectory("pause").toFile();
        Map<String, Object> body = new HashMap<>();
        body.put("anchor", "al_sijia");
        body.put("speed", "50");
        double[] seconds = new double[2];
        String[] texts = {"你好世界", "你好[2.5秒]世界"};
        for (int i = 0; i < 2; i++) {
            body.put("text", texts[i]);
            File mp3 = download(synth("1001", body).rawMp3Url, dir, i + ".mp3");
            seconds[i] = Double.parseDouble(FFprobe.getMediaInformation(mp3.getPath()).getDuration());
        }
        // The same text with a 2.5-second pause tag must last at least 2.5 seconds longer; the
        // message shows both durations.
        assertTrue(seconds[0] + " / " + seconds[1], seconds[1] - seconds[0] >= 2.5);
    }

    /** The help, invite and earn-coins pages the app opens in its web screens, addressed as the app addresses them. */
    @Test
    public void thePagesTheAppOpensAreServed() throws Exception {
        AtomicReference<String> earnCoins = new AtomicReference<>();
        // The earn-coins address is read only after checkStoreVerify calls back.
        RemoteConfig.getInstance().checkStoreVerify(() -> earnCoins.set(RemoteConfig.getInstance().getEarnCoinUrl()));
        String[] pages = {await(earnCoins), "http://www.helpcenter.example/app/android/help/index.html",
                "http://www.help.example/app/android/help/yyhczs/index.html", "http://www.help.example/app/android/help/zh_hans/export_help.html?app=banana",
                "http://www.app-help.example/app/android/help/zh_hans/payhelp/index-new.html", "http://www.invite.example/invite/app/bind.html?osid=android&userid=1"};
        for (String page : pages) {
            // Each page is fetched at the address Misc.serverUrl gives for it; it must answer 200
            // with a page holding a title tag, and the page is named in any failure.
            HttpURLConnection c = (HttpURLConnection) new URL(Misc.serverUrl(page)).openConnection();
            assertEquals(page, 200, c.getResponseCode());
            assertTrue(page, new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<title>"));
        }
    }

    @Test
    public void anOrderIsMadeButNeverReportedPaid() throws Exception {
        smsLogin("13800000003");
        AtomicReference<String> orderNo = new AtomicReference<>();
        new OrderApi(context).payCashOrder(new OrderApi.OrderCallback() {
            @Override
            public void onSuccess(String partnerId, String prepayId, String nonceStr, String timeStamp, String packageValue, String no, String sign) {
                orderNo.set(no);
            }

            @Override
            public void onFailed(String message) {
                orderNo.set("failed: " + message);
            }
        }, 3.0);
        // The order number must be 14 digits followed by 8 hex characters.
        assertTrue(await(orderNo).matches("\\d{14}[0-9a-f]{8}"));

        AtomicReference<String> status = new AtomicReference<>(), failed = new AtomicReference<>();
        new OrderApi2(context).requestOrder(orderNo.get(), into(status, failed));
        assertEquals("", await(failed));
        // The order's status, queried through a second API, must not be "2", which the test name
        // takes as the paid state.
        assertNotEquals("2", status.get());
    }
}
