/*
 * Robolectric tests of the works tab and of the dubbing editor's draft, run against one test
 * server started for the class. Before each test, storage permission is granted, the SDKs are
 * started and a user is logged in by SMS. saveWork writes works straight into the database and
 * into a file under the voice data directory. host then puts WorkFragment and TTSFragment3 side by
 * side in a plain FragmentActivity. The other helpers build row views from the grid's adapter to
 * read titles or open a row's "more" menu, and they read private fields by reflection: the
 * editor's mEditText and the player's preparation flag and audio path.
 */
package com.my.banana.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.bl.db.TTSData;
import com.my.banana.bl.db.TtsDataDao;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.common.util.AppPreferences;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.testing.SmsLogin;
import com.my.banana.testing.TestServer;
import com.my.banana.ui.play.MusicPlayerActivity2;
import com.my.banana.ui.usercenter.SettingsActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** Jobs 18 and 19: the works tab (list, rename, delete, re-edit) and the draft kept across a restart. */
@RunWith(RobolectricTestRunner.class)
public class MyWorksTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Before
    public void setUp() throws Exception {
        // Granted on the application's shadow at the start of every test, ahead of the SDK start
        // and the login.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        MyApplication.getInstance().initSdks();
        // Every test starts logged in; the works list is later read back by UserInfo.userId.
        SmsLogin.login("13800000020");
    }

    /** Two saved works listed newest first; rename shows at once, re-edit fills the editor, delete drops row and file. */
    @Test
    public void worksListedRenamedReEditedAndDeleted() throws Exception {
        // Each saveWork call takes a fresh System.nanoTime for its file time, so the two works get
        // distinct file names; the grid lists the newer one at row 0.
        TTSData older = saveWork("早上好。");
        TTSData newer = saveWork("晚上好。");
        // TTSFragment3 is hosted next to the works tab because re-edit fills that fragment's
        // editor.
        ActivityController<FragmentActivity> home = host(new WorkFragment(), new TTSFragment3());
        WorkFragment works = fragment(home.get(), WorkFragment.class);
        assertEquals(newer.title, rowTitle(works, 0));
        assertEquals(older.title, rowTitle(works, 1));

        // Row 1 is the older work, so entry 0 of its menu renames the older work.
        more(works, 1, 0); // rename
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.titleId)).setText("第一个");
        rename.findViewById(R.id.okBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = works.getView().findViewById(R.id.work_list);
        // Read from the grid's child rather than from a freshly built adapter view, to check that
        // the card already on screen was updated without a reload.
        assertEquals("第一个", ((TextView) grid.getChildAt(1).findViewById(R.id.work_name)).getText().toString()); // the card shown
        // a name already taken keeps the title but numbers the work's file name
        more(works, 0, 0);
        rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.titleId)).setText("第一个");
        rename.findViewById(R.id.okBtn).performClick();
        // The DAO list is newest first like the grid: index 0 is the newer work, which was renamed
        // second to the same title, so only its file name carries the _1 suffix.
        List<TTSData> saved = TtsDataDao.getInstance(home.get()).getTtsList(UserInfo.userId);
        assertEquals("第一个_1.mp3", saved.get(0).mp3worksName);
        assertEquals("第一个.mp3", saved.get(1).mp3worksName);

        // Entry 1 on row 0 puts the newer work's text into TTSFragment3's editor.
        more(works, 0, 1); // re-edit
        assertEquals("晚上好。", editor(home.get()).getText().toString());

        // Entry 2 on row 0 deletes the newer work: one row is left, its mix file is gone from disk
        // and the older work's file stays.
        more(works, 0, 2); // delete
        assertEquals(1, works.getView().<GridView>findViewById(R.id.work_list).getAdapter().getCount());
        assertEquals("第一个", rowTitle(works, 0));
        assertFalse(new File(newer.mixPcmFileName).exists());
        assertTrue(new File(older.mixPcmFileName).exists());
    }

    /** Tapping each of two works opens the player on that work, playing that work's own audio. */
    @Test
    public void tappingEachOfTwoWorksPlaysThatWork() throws Exception {
        // Every media source reports a 3000 ms duration and no preparation delay, so the player
        // can finish preparing under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Clears the user logged in by setUp before logging in as a different number.
        UserInfo.getInstance().clear();
        SmsLogin.login("13800000021"); // a user of its own: two works only
        TTSData[] saved = {saveWork("晚上好。"), saveWork("早上好。")}; // listed newest first
        FragmentActivity home = host(new WorkFragment()).get();
        GridView grid = fragment(home, WorkFragment.class).getView().findViewById(R.id.work_list);
        for (int i = 0; i < 2; i++) {
            // The tapped row's started activity is captured as an Intent and then built by hand,
            // rather than launched.
            grid.getAdapter().getView(i, null, grid).findViewById(R.id.item).performClick();
            Intent open = shadowOf(home).getNextStartedActivity();
            MusicPlayerActivity2 player = Robolectric.buildActivity(MusicPlayerActivity2.class, open).setup().get();
            // Rows are newest first, so row 0 is saved[1] and row 1 is saved[0]; 1 - i maps each
            // row back to its own work.
            assertEquals(saved[1 - i].title, ((TextView) player.findViewById(R.id.m_title_tv)).getText().toString());
            player.findViewById(R.id.m_play_btn).performClick();
            // The private mp3Prepared flag is read by reflection until it is true.
            TestServer.await(() -> ReflectionHelpers.<Boolean>getField(player, "mp3Prepared"));
            // saveWork wrote the text's bytes as the mix file, so equal bytes show that audioPath
            // holds that work's own audio and not the other work's.
            assertArrayEquals(Files.readAllBytes(Paths.get(saved[1 - i].mixPcmFileName)),
                    Files.readAllBytes(Paths.get(ReflectionHelpers.<String>getField(player, "audioPath"))));
        }
    }

    /** With auto-save on, text left in the dubbing editor is there again after the app restarts; with it off, it is not. */
    @Test
    public void editorTextComesBackAfterRestartOnlyWithAutoSave() {
        // Auto-save must already be on for the first half of the test to hold.
        assertTrue(AppPreferences.getInstance().isAutoSaveDraftEnable());
        ActivityController<FragmentActivity> home = host(new TTSFragment3());
        editor(home.get()).setText("还没写完的稿子");
        // The draft must outlive this destroy; the next host builds a brand-new TTSFragment3.
        home.pause().stop().destroy();

        ActivityController<FragmentActivity> again = host(new TTSFragment3());
        assertEquals("还没写完的稿子", editor(again.get()).getText().toString());
        // Clicking the settings checkbox turns auto-save from on to off.
        Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.auto_save_cb).performClick(); // switched off
        // This host is destroyed while auto-save is off, so the third host is expected to open
        // with an empty editor.
        again.pause().stop().destroy();
        assertEquals("", editor(host(new TTSFragment3()).get()).getText().toString());
    }

    /**
     * Builds a work record by hand and saves it through TtsDataDao. The title is the first three
     * characters of the text, so "早上好。" gives "早上好", and texts shorter than three characters would
     * throw. The mix file holds just the text's bytes, which lets tests compare files. The raw
     * file name is recorded, but no raw file is written.
     */
    private static TTSData saveWork(String text) throws Exception {
        TTSData data = new TTSData();
        data.text = text;
        data.title = text.substring(0, 3);
        data.voiceName = "al_sijia";
        data.filetime = String.valueOf(System.nanoTime());
        data.rawPcmFileName = StoragePaths.getVoiceDataDir() + data.filetime + "raw.mp3";
        data.mixPcmFileName = StoragePaths.getVoiceDataDir() + "." + data.filetime + "mix.mp3";
        data.type = 1;
        // The directory is created first, because FileOutputStream fails when the parent directory
        // is missing.
        new File(StoragePaths.getVoiceDataDir()).mkdirs();
        try (FileOutputStream out = new FileOutputStream(data.mixPcmFileName)) {
            out.write(text.getBytes());
        }
        TtsDataDao.getInstance(RuntimeEnvironment.getApplication()).save(data);
        return data;
    }

    /** The tabs' fragments side by side in one plain activity. */
    private static ActivityController<FragmentActivity> host(Fragment... tabs) {
        // Each fragment gets its own FrameLayout with a generated id inside one LinearLayout, and
        // commitNow adds it at once, so its view exists before the next fragment is added.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        LinearLayout root = new LinearLayout(controller.get());
        controller.get().setContentView(root);
        for (Fragment tab : tabs) {
            FrameLayout frame = new FrameLayout(controller.get());
            frame.setId(View.generateViewId());
            root.addView(frame);
            controller.get().getSupportFragmentManager().beginTransaction().add(frame.getId(), tab).commitNow();
        }
        // Drains main-thread work posted while the fragments were created.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Returns the first top-level fragment of the given class and fails the test if none is shown.
     */
    private static <T extends Fragment> T fragment(FragmentActivity home, Class<T> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static EditText editor(FragmentActivity home) {
        // Reads TTSFragment3's private mEditText by reflection, so renaming that field breaks
        // these tests.
        return ReflectionHelpers.getField(fragment(home, TTSFragment3.class), "mEditText");
    }

    private static String rowTitle(WorkFragment works, int position) {
        GridView grid = works.getView().findViewById(R.id.work_list);
        // Builds a fresh row view from the adapter, so it reflects the adapter's data rather than
        // the card drawn on screen.
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.work_name)).getText().toString();
    }

    /** Taps the row's "more" and picks an entry: 0 rename, 1 re-edit, 2 delete. */
    private static void more(WorkFragment works, int position, int entry) {
        GridView grid = works.getView().findViewById(R.id.work_list);
        // The menu opened by "more" is the latest AlertDialog; clickOnItem selects by index, and
        // the idle runs whatever the choice posts.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.more_tv).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
