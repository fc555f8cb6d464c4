package com.my.banana.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's one preference store, as its callers write and read it under different names and contexts. */
@RunWith(RobolectricTestRunner.class)
public class PrefsHelperTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void keysWrittenFromSplashAreReadByApplication() {
        // SplashActivity (once MySP) writes through its own Activity context...
        Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
        PrefsHelper.put(splash, "version", 7);
        PrefsHelper.put(splash, "agree_permission", true);
        PrefsHelper.put(splash, "READ_PHONE_STATE", 1234567890123L);

        // ...and MyApplication / HomeActivity read through the application with typed defaults.
        assertEquals(7, (int) (Integer) PrefsHelper.get(app, "version", 0));
        assertTrue((boolean) PrefsHelper.get(app, "agree_permission", false));
        assertEquals(1234567890123L, (long) PrefsHelper.get(app, "READ_PHONE_STATE", 0L));
    }

    @Test
    public void stoppedPlaybackClearsLoopIndexForWorkFragment() {
        // TTSFragment3 stores the looping work's index; the "stop playback" callers remove it.
        PrefsHelper.put(app, "loop_index", 3);
        assertEquals(3, (int) PrefsHelper.get(app, "loop_index", -1));
        PrefsHelper.remove(app, "loop_index");
        // WorkFragment casts the result to int: a missing key must give back its -1.
        assertEquals(-1, (int) PrefsHelper.get(app, "loop_index", -1));
    }

    @Test
    public void valueOfAnotherTypeGivesTheDefault() {
        PrefsHelper.put(app, "cache", "some text");
        assertEquals(0, (int) PrefsHelper.get(app, "cache", 0));
        assertEquals("some text", PrefsHelper.get(app, "cache", ""));
    }
}
