/*
 * Checks that RemoteConfig reports the values served by the in-process test server once its
 * store-verify callback has run, and falls back to its plain default for a setting the server does
 * not serve. TestServer.start() sets the server property before RemoteConfig.getInstance() is
 * called.
 */
package com.my.banana.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.my.banana.FeatureSwitch;
import com.my.banana.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @Test
    public void settingsAndGatesAnswerFromTheServersConfig() throws Exception {
        TestServer.start();
        RemoteConfig config = RemoteConfig.getInstance();
        AtomicBoolean verified = new AtomicBoolean();
        // SplashActivity preloads only after this callback
        config.checkStoreVerify(() -> verified.set(true));
        // Turns the main looper until the callback sets the flag, so every read below comes after
        // the store-verify step has finished.
        TestServer.await(verified::get);

        // served by the replacement server's data/config.json
        assertEquals(1, config.getAnchorDetailVersion());
        assertEquals(100, config.getSignMaxCoins());
        assertEquals(1, config.getRealVoiceEnable());   // served as the string "1"
        // Gates come from the same served config as the settings, so coupons read as not blocked
        // here.
        assertFalse(FeatureSwitch.getInstance().isCouponBlocked());
        // not served: the plain default
        assertEquals(1000, config.getMaxTextSize());
    }
}
