/*
 * Runs the account screens (SMS, email and third-party login, registration, phone binding,
 * feedback, logout and deletion) as real activities against the in-process server returned by
 * TestServer.start. Before each test, agreed() sets the channel metadata, grants storage access,
 * starts the SDKs and clears the local user, so every test begins logged out. Small helpers type
 * text and click, then drain the main looper; smsLogin and emailLogin chain them into a full
 * login. Results are checked on the screens, in toasts, in the local UserInfo and in the server's
 * own state, which is read inside synchronized(server) blocks.
 */
package com.my.banana.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.my.banana.AppRegister;
import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.common.util.AppUtils;
import com.my.banana.dialog.LoadingDialog;
import com.my.banana.testing.SmsLogin;
import com.my.banana.testing.TestServer;
import com.my.banana.ui.main.HomeActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import server.Server;

/** Account jobs 35-40 through their screens against the in-process server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Kept so tests can read the server's stored state (SMS codes, feedback) directly.
     */
    private static Server server;
    /**
     * Static, so the count runs on across every test instance in the run and each newPhone call
     * gives a new number.
     */
    private static int phones;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.start();
    }

    /** Past the statement (which starts the SDKs), logged out. */
    @Before
    public void agreed() {
        Bundle meta = new Bundle();
        meta.putString("UMENG_CHANNEL", "test");
        // Replaces the whole metaData bundle of the app's own package info before initSdks reads
        // it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData = meta;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // Called for each test, so the SDKs are started again every time.
        MyApplication.getInstance().initSdks();
        // Drops any user left logged in by an earlier test.
        UserInfo.getInstance().clear();
    }

    private static String newPhone() {
        // The first call gives ++phones = 1, then 1 + 300 = 301, padded to "0301", for
        // "13900000301"; once the sum passes 9999 the number grows a digit.
        return "1390000" + String.format("%04d", ++phones + 300);
    }

    /** A click, then the main looper run (ButterKnife ignores a click until the previous one's re-enable ran). */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Returns null for a user the server no longer has, as the deletion test relies on.
     */
    private static JsonObject serverUser(String id) {
        return TestServer.user(id);
    }

    /** Phone, "get code", the code the server sent (or another), agree, confirm. */
    private static OtherLoginActivity smsLogin(String phone, boolean rightCode) throws Exception {
        OtherLoginActivity login = Robolectric.buildActivity(OtherLoginActivity.class).setup().get();
        type(login, R.id.m_phone_et, phone);
        click(login, R.id.m_code_tv);
        // The activity stores the code it got back from the server in this field, and the wait
        // ends once that field is set.
        TestServer.await(() -> login.serverSmsCode != null);
        // A wrong code is "000000", or "111111" when the server's code is itself "000000", so the
        // typed code always differs from the real one.
        type(login, R.id.m_code_et, rightCode ? login.serverSmsCode : "000000".equals(login.serverSmsCode) ? "111111" : "000000");
        // The agreement box is ticked before confirming, as in every login and register helper
        // here.
        click(login, R.id.m_choice_iv);
        click(login, R.id.m_confirm_btn);
        return login;
    }

    @Test
    public void phoneAndServerCodeLogInMePageShowsTheUserAndLogOutEmptiesIt() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.m_mine_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The view is looked up once and read again after login and logout, so both checks see the
        // same me-page instance.
        View loggedOut = home.findViewById(R.id.unlogin_layout);
        assertEquals(View.VISIBLE, loggedOut.getVisibility());

        OtherLoginActivity login = smsLogin(newPhone(), true);
        TestServer.await(login::isFinishing);
        TestServer.await(() -> loggedOut.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.logined_layout).getVisibility());
        assertTrue(((TextView) home.findViewById(R.id.user_id)).getText().toString().contains(UserInfo.userId));
        // The local coin count must match the server's record for the new user.
        assertEquals(serverUser(UserInfo.userId).get("coins").getAsInt(), UserInfo.getInstance().netCoins);
        // a new user: never a member, nothing of an expired membership
        TextView membership = home.findViewById(R.id.remaining_characters_tv);
        TestServer.await(() -> "享受更多会员权益".equals(membership.getText().toString()));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Logging out from settings must clear the local user and bring back the logged-out layout
        // on the home screen kept from before.
        click(settings, R.id.out_login);
        TestServer.await(settings::isFinishing);
        assertFalse(UserInfo.getInstance().isLoggedIn());
        TestServer.await(() -> loggedOut.getVisibility() == View.VISIBLE);
    }

    /** As on a device without WeChat and QQ; with WeChat there the login page is WeChat's own, which ends the same way. */
    @Test
    public void signingInWithWeChatOrQqEndsInAMessageAndNoLogin() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        OtherLoginActivity login = Robolectric.buildActivity(OtherLoginActivity.class).setup().get();
        click(login, R.id.m_choice_iv);
        click(login, R.id.wx);
        TestServer.await(() -> "请先安装微信！".equals(ShadowToast.getTextOfLatestToast()));
        click(login, R.id.qq);
        TestServer.await(() -> "请先安装QQ！".equals(ShadowToast.getTextOfLatestToast()));

        // Installing a package with this name makes the app count as present for the second half
        // of the test.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(home.getPackageManager()).installPackage(weChat);
        // The SDKs are started again after the install, and openLoginPage then leads to
        // PreLoginActivity, built from the intent the home screen started.
        MyApplication.getInstance().initSdks();
        AppUtils.openLoginPage(home);
        PreLoginActivity pre = Robolectric.buildActivity(PreLoginActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Cleared so the toast checked below can only come from this sign-in attempt.
        ShadowToast.reset();
        click(pre, R.id.m_choice_iv);
        click(pre, R.id.sign_weixin_btn);
        // Moves the main looper's clock on two seconds so delayed work, such as closing the
        // loading dialog, has run.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals("请先安装微信！", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog); // "登录中..." on the me page, closed again
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(UserInfo.getInstance().isLoggedIn());
        // WeChat's broadcast to register the app reaches AppRegister
        assertTrue(home.getPackageManager().getReceiverInfo(new ComponentName(home, AppRegister.class), 0).exported);
    }

    @Test
    public void aWrongSmsCodeIsRefusedWithoutLogin() throws Exception {
        // A fresh number, so the server holds no earlier code for it.
        String phone = newPhone();
        OtherLoginActivity login = smsLogin(phone, false);
        assertEquals("验证码不正确!", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(UserInfo.getInstance().isLoggedIn());
        synchronized (server) {
            // The refused attempt leaves the server's code for the phone in place.
            assertTrue(server.state("sms").getAsJsonObject(phone).has("code"));
        }
    }

    @Test
    public void registerByEmailLogInWithItAndBindAPhone() throws Exception {
        // nanoTime makes the address new on every run, so registering never meets an existing
        // account.
        String email = "u" + System.nanoTime() + "@mail.example";
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.input_mail, email);
        type(register, R.id.input_pd, "secret1");
        type(register, R.id.confirm_pd, "secret1");
        click(register, R.id.m_choice_iv);
        click(register, R.id.confirm);
        TestServer.await(register::isFinishing);
        // A finished registration goes on to ModifyActivity.
        assertEquals(ModifyActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());

        // The wrong password must be refused with a toast, leaving no login and the screen open.
        EmailLoginActivity wrong = emailLogin(email, "secret2");
        TestServer.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserInfo.getInstance().isLoggedIn());
        assertFalse(wrong.isFinishing());
        // the other login screen's email tab: the typed password reaches the server
        OtherLoginActivity other = Robolectric.buildActivity(OtherLoginActivity.class).setup().get();
        click(other, R.id.m_email_tv);
        type(other, R.id.m_email_et, email);
        type(other, R.id.m_password_et, "secret2");
        click(other, R.id.m_choice_iv);
        // Reset so the await below sees a new toast from this screen, not the one the first email
        // screen left.
        ShadowToast.reset();
        click(other, R.id.m_confirm_btn);
        TestServer.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));

        EmailLoginActivity right = emailLogin(email, "secret1");
        TestServer.await(right::isFinishing);
        assertTrue(UserInfo.getInstance().isLoggedIn());
        Intent toBind = shadowOf(right).getNextStartedActivity();
        // After an email login the app asks for a phone to be bound.
        assertEquals(BindMobileActivity.class.getName(), toBind.getComponent().getClassName());

        String phone = newPhone();
        BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class, toBind).setup().get();
        type(bind, R.id.phone_et, phone);
        click(bind, R.id.code);
        // Waits for the code the server sent for the first number.
        TestServer.await(() -> bind.serverCode != null);
        type(bind, R.id.code_et, bind.serverCode);
        type(bind, R.id.phone_et, newPhone()); // the code was sent to the other number
        click(bind, R.id.confirm);
        // Checked straight after the click, with no await.
        assertEquals("验证码不正确!", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.phone_et, phone);
        click(bind, R.id.confirm);
        TestServer.await(bind::isFinishing);
        // The bound number is stored on the server's user record.
        assertEquals(phone, serverUser(UserInfo.userId).get("telephone").getAsString());
    }

    /**
     * Does not wait for the outcome; each caller awaits what it expects.
     */
    private static EmailLoginActivity emailLogin(String email, String password) {
        EmailLoginActivity login = Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
        type(login, R.id.input_email, email);
        type(login, R.id.input_pd, password);
        click(login, R.id.m_choice_iv);
        click(login, R.id.confirm);
        return login;
    }

    @Test
    public void feedbackWithTextReachesTheServerAndAnEmptyOneIsRefused() throws Exception {
        SmsLogin.login(newPhone());
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        click(feedback, R.id.m_submit_tv);
        // The empty-content toast is checked straight after the click, with no await.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.m_content_et, "the voices are great");
        click(feedback, R.id.m_submit_tv);
        TestServer.await(feedback::isFinishing);
        synchronized (server) {
            // The submitted text must appear in the server's stored feedback.
            assertTrue(server.state("feedback").toString().contains("the voices are great"));
        }
    }

    @Test
    public void deletingTheAccountRemovesItAndTheNextLoginIsANewUser() throws Exception {
        String phone = newPhone();
        SmsLogin.login(phone);
        String id = UserInfo.userId;
        UnregisterActivity unregister = Robolectric.buildActivity(UnregisterActivity.class).setup().get();
        click(unregister, R.id.confirm);
        TestServer.await(unregister::isFinishing);
        // The server no longer holds the deleted user.
        assertNull(serverUser(id));
        assertFalse(UserInfo.getInstance().isLoggedIn());
        // The local telephone is reset to an empty string, not null.
        assertEquals("", UserInfo.getInstance().telephone);

        SmsLogin.login(phone);
        // Logging in again with the same phone gives a different user id.
        assertFalse(id.equals(UserInfo.userId));
    }
}
