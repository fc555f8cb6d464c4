package com.my.banana.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.my.banana.MyApplication;
import android.os.Looper;

import com.my.banana.R;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.StoragePaths;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Clearing the cache in SettingsActivity empties the music, image and config folders and puts the
 * bundled tracks back; the folders must still be there for the files written after it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class ClearCacheTest {

    @Test
    public void clearCacheKeepsBundledTracksAndFoldersUsable() throws Exception {
        FileUtil.writeStringToFile(StoragePaths.getMusicDir() + "downloaded.mp3", "x", false);
        FileUtil.writeStringToFile(StoragePaths.getAnchorsFile(), "[]", false);
        // The screen is reached after the statement was agreed to, which starts the SDKs.
        MyApplication.getInstance().initSdks();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        settings.findViewById(R.id.m_clear_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_tv_rigth).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new File(StoragePaths.getMusicDir(), "downloaded.mp3").exists());
        assertTrue(new File(StoragePaths.getMusicDir(), "diamond.mp3").length() > 0);
        assertTrue(new File(StoragePaths.getMusicDir(), "samplebgm.mp3").length() > 0);
        assertEquals(0, FileUtil.listFilesRecursively(StoragePaths.getConfDir()).size());
    }
}
