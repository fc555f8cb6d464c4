/*
 * Logs a phone number in through the app's own request classes. The SMS code sender runs first,
 * and its success callback starts the login request. The method returns only after UserInfo
 * reports a logged-in user. Both steps run against the in-process server, so TestServer.start()
 * must already have run.
 */
package com.my.banana.testing;

import com.my.banana.bl.bizinterface.LoginRequest;
import com.my.banana.bl.bizinterface.SmsCodeSender;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.login.callback.LoginListener;

import org.robolectric.RuntimeEnvironment;

/** Logs a phone number in on the in-process server through the app's own SMS login calls. */
public final class SmsLogin {
    private SmsLogin() {
    }

    public static void login(String phone) throws InterruptedException {
        // Blanks UserInfo.sid before the code is requested.
        UserInfo.sid = "";
        new SmsCodeSender(RuntimeEnvironment.getApplication()).sendSmsCode(new LoginListener() {
            @Override
            public void onSuccess(String code) {
                // Runs only after the code has been sent. Its callbacks are empty because the wait
                // below polls the login state instead.
                new LoginRequest(RuntimeEnvironment.getApplication()).execute(new LoginRequest.LoginRequestCallback() {
                    @Override
                    public void onSuccess(String resultInfo) {
                    }

                    @Override
                    public void onFailed(String error) {
                    }
                }, "SMS", phone, phone + "banana", phone, "", "", phone, "", "", "", phone);
            }
        }, phone);
        // Turns the main looper for up to 60 s until the login has taken effect, and fails the
        // test on timeout.
        TestServer.await(() -> UserInfo.getInstance().isLoggedIn());
    }
}
