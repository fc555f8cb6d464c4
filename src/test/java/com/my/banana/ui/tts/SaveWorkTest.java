package com.my.banana.ui.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.arthenica.mobileffmpeg.FFprobe;
import com.google.gson.JsonObject;
import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.base.download.DownloadManage;
import com.my.banana.base.download.DownloadTask;
import com.my.banana.bl.db.CoinAccount;
import com.my.banana.bl.db.TTSData;
import com.my.banana.bl.db.TtsDataDao;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.character.cache.CoinPayManager;
import com.my.banana.common.util.AppPreferences;
import com.my.banana.common.util.AppUtils;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.dialog.MusicCutDialog;
import com.my.banana.testing.MediaDurationShadow;
import com.my.banana.testing.SmsLogin;
import com.my.banana.testing.TestServer;
import com.my.banana.ui.bgmusic.SelectMusicActivity;
import com.my.banana.ui.exportshare.PayCenterActivity;
import com.my.banana.ui.fragment.LocalMusicFragment;
import com.my.banana.ui.fragment.MusicSelectFragment;
import com.my.banana.ui.play.MusicPlayerActivity2;
import com.my.widget.VolumeView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import server.Server;

/** Jobs 9, 11 and 12: choose music, mix and save the work, open it in the player. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaDurationShadow.class)
public class SaveWorkTest {

    private static Server server;
    private static int logins;

    @BeforeClass
    public static void server() throws Exception {
        server = TestServer.start();
    }

    @Before
    public void setUp() throws Exception {
        MyApplication.getInstance().initSdks(); // past the statement, as the splash screen leaves it
        SmsLogin.login(String.valueOf(13800000010L + logins++)); // a user each: a phone gets five codes a day
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ReflectionHelpers.setStaticField(DownloadManage.class, "instance", null); // no downloads yet, as the test's files
    }

    /** An online track at half volume under a 3 s voice: the work is lead-in + voice + tail long, listed, played and renamed. */
    @Test
    public void onlineTrackMixedSavedPlayedAndRenamed() throws Exception {
        ActivityController<TTsSettingsActivity2> settings = openSettings();
        SelectMusicActivity select = chooseMusic(settings);
        pick(select, 1, "晨光");
        TextView size = musicList(select).getAdapter().getView(1, null, musicList(select)).findViewById(R.id.music_time);
        assertTrue(size.getText().toString().endsWith(String.format(" %.2fMB", new File(StoragePaths.getMusicDir() + "晨光.mp3").length() / 1048576.0)));
        // the local tab's 已下载 list shows the downloaded track with its length (20 s)
        ((ViewPager) select.findViewById(R.id.viewpager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        View local = select.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof LocalMusicFragment).findFirst().get().getView();
        local.findViewById(R.id.m_right_tv).performClick();
        ListView downloaded = local.findViewById(R.id.m_music_lv);
        assertEquals("00:20", ((TextView) downloaded.getAdapter().getView(0, null, downloaded).findViewById(R.id.m_duration_tv)).getText().toString());

        settings.pause().resume(); // back on the settings screen
        drag(settings.get().findViewById(R.id.m_music_view), 5); // 50 %
        assertEquals(0.5f, AppPreferences.getInstance().getBackgroundMusicVolume(), 0.01);

        TTSData work = save(settings);
        assertEquals("晨光", work.bgMusicName);
        // 2 s lead-in + 3 s voice + 2 s tail
        assertEquals(7.0, seconds(work.mixPcmFileName), 0.4);
        // the music (440 Hz) plays at half of 0.63 in the lead-in and drops to 28 % of that under the voice
        double ducked = level(work.mixPcmFileName, 0.5) - level(work.mixPcmFileName, 3);
        assertEquals(20 * Math.log10(1 / 0.28), ducked, 2.5);

        Intent open = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(MusicPlayerActivity2.class.getName(), open.getComponent().getClassName());
        MusicPlayerActivity2 player = Robolectric.buildActivity(MusicPlayerActivity2.class, open).setup().get();
        player.findViewById(R.id.m_play_btn).performClick();
        TestServer.await(() -> ReflectionHelpers.<Boolean>getField(player, "mp3Prepared"));
        List<String> lyrics = ReflectionHelpers.getField(player.findViewById(R.id.m_lrc_view), "texts");
        assertFalse(lyrics.isEmpty());

        player.findViewById(R.id.m_title_tv).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.titleId)).setText("新名字");
        rename.findViewById(R.id.okBtn).performClick();
        assertEquals("新名字", ((TextView) player.findViewById(R.id.m_title_tv)).getText().toString());
        assertEquals("新名字", find(work.ID).title);
    }

    /** With the text looping, the music plays to its end: cut to 12 s, the work is 12 s; the same track chosen whole after that cut, 20 s. */
    @Test
    public void cutTrackHeardCutAndATrackChosenWholeAfterACutHeardWhole() throws Exception {
        assertEquals(12.0, seconds(save(looping(9000, 21000)).mixPcmFileName), 1.0); // the mix is cut at whole seconds
        TTSData work = save(looping(0, 0));
        assertEquals("晨光", work.bgMusicName);
        assertEquals(20.0, seconds(work.mixPcmFileName), 1.0);
    }

    /** Looping with play-to-end turned off: the count row shows, and two loops put the voice in twice. */
    @Test
    public void loopCountIsHeardOncePlayToEndIsOff() throws Exception {
        ActivityController<TTsSettingsActivity2> settings = looping(0, 0);
        assertEquals(View.GONE, settings.get().findViewById(R.id.m_loop_num_rl).getVisibility());
        settings.get().findViewById(R.id.bgm_play_end_btn).performClick();
        assertEquals(View.VISIBLE, settings.get().findViewById(R.id.m_loop_num_rl).getVisibility());
        settings.get().findViewById(R.id.text_loop_time_plus).performClick();
        TTSData work = save(settings);
        assertEquals(2 + 3 + 5 + 3 + 2, seconds(work.mixPcmFileName), 0.5); // lead-in, voice, interval, voice, tail
    }

    /** The settings screen with 晨光 chosen, cut from start to end (ms) when end is set, and the text looping. */
    private ActivityController<TTsSettingsActivity2> looping(int start, int end) throws Exception {
        ActivityController<TTsSettingsActivity2> settings = openSettings();
        pick(chooseMusic(settings), 1, "晨光", start, end);
        settings.pause().resume();
        settings.get().findViewById(R.id.m_loop_cb).performClick();
        return settings;
    }

    /** "No music" saves the voice alone. */
    @Test
    public void noMusicSavesTheVoiceAlone() throws Exception {
        ActivityController<TTsSettingsActivity2> settings = openSettings();
        SelectMusicActivity select = chooseMusic(settings);
        ((View) musicList(select).getParent()).findViewById(R.id.m_no_music_tv).performClick();
        TestServer.await(select::isFinishing);
        settings.pause().resume();

        TTSData work = save(settings);

        assertEquals(3.0, seconds(work.mixPcmFileName), 0.3);
    }

    /** The picker's list comes back whole when the system recreates the screen, as after a rotation. */
    @Test
    public void musicListSurvivesTheScreenBeingRecreated() throws Exception {
        ActivityController<SelectMusicActivity> select = Robolectric.buildActivity(SelectMusicActivity.class, new Intent()).setup();
        TestServer.await(() -> musicList(select.get()) != null && musicList(select.get()).getAdapter().getCount() > 1);
        int count = musicList(select.get()).getAdapter().getCount();
        select.recreate();
        assertEquals(count, musicList(select.get()).getAdapter().getCount());
    }

    /**
     * The priced track: a user short of coins is sent to buy, "no music" then saves without music;
     * with coins the unlock takes its price, the track turns free and the work is saved with it.
     */
    @Test
    public void lockedTrackUnlockedWithCoinsAndNoMusicInstead() throws Exception {
        ActivityController<TTsSettingsActivity2> settings = openSettings();
        pick(chooseMusic(settings), 2, "微风");
        settings.pause().resume();
        unlockDialog(settings).findViewById(R.id.dialog_three_firstBtn).performClick();
        assertEquals(PayCenterActivity.class.getName(), shadowOf(settings.get()).getNextStartedActivity().getComponent().getClassName());
        unlockDialog(settings).findViewById(R.id.dialog_three_secondBtn).performClick();
        SelectMusicActivity select = Robolectric.buildActivity(SelectMusicActivity.class, shadowOf(settings.get()).getNextStartedActivity()).setup().get();
        TestServer.await(() -> musicList(select) != null);
        ((View) musicList(select).getParent()).findViewById(R.id.m_no_music_tv).performClick();
        TestServer.await(select::isFinishing);
        settings.pause().resume();
        TTSData work = save(settings);
        assertEquals("", work.bgMusicName);
        assertEquals(3.0, seconds(work.mixPcmFileName), 0.3);

        JsonObject me = TestServer.user(UserInfo.userId);
        me.addProperty("coins", 50); // as the server does after a paid coin order
        // past the payment-info loader's 600 ms throttle, as a user's next step is: an earlier load may be that recent
        com.my.banana.common.util.AppUtils.lastCheckTime = 0;
        CoinPayManager.getInstance(RuntimeEnvironment.getApplication()).refresh();
        TestServer.await(() -> CoinAccount.getInstance(RuntimeEnvironment.getApplication()).getCoinBalance() == 50);
        ActivityController<TTsSettingsActivity2> again = openSettings();
        pick(chooseMusic(again), 2, "微风");
        again.pause().resume();
        unlockDialog(again).findViewById(R.id.dialog_three_firstBtn).performClick();
        DownloadTask track = DownloadManage.getInstance().getFinishedTasks().stream().filter(t -> t.name.equals("微风")).findFirst().get();
        TestServer.await(() -> track.score == 0 && me.get("coins").getAsInt() == 40
                && CoinAccount.getInstance(RuntimeEnvironment.getApplication()).getCoinBalance() == 40);
        assertEquals("微风", save(again).bgMusicName);
    }

    /** A non-member who picks loop play and declines VIP keeps playing once. */
    @Test
    public void nonMemberDecliningVipLeavesLoopOff() throws Exception {
        TTSData data = new TTSData();
        data.text = "今天天气很好。";
        data.textLength = data.text.length();
        data.voiceName = "al_sijia";
        data.rawPcmFileName = "work.mp3";
        MusicPlayerActivity2 player = Robolectric.buildActivity(MusicPlayerActivity2.class, new Intent().putExtra("tts_data", data)).setup().get();
        player.findViewById(R.id.loop_play_tv).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.m_loop_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.negative).performClick();
        assertEquals(0, (int) ReflectionHelpers.getField(player, "loopMode"));
    }

    /** Taps save on the locked track and returns the unlock dialog it brings up. */
    private static Dialog unlockDialog(ActivityController<TTsSettingsActivity2> settings) throws Exception {
        Thread.sleep(900); // saving ignores a tap within 800 ms of the last one anywhere in the app
        settings.get().findViewById(R.id.play_btn).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void pick(SelectMusicActivity select, int row, String name) throws Exception {
        pick(select, row, name, 0, 0);
    }

    /**
     * Picks a row of the first list (0 the built-in free track, then the server's), downloading it first when needed,
     * and in the cut dialog keeps it whole, or cuts it from start to end (ms) when end is set.
     */
    private static void pick(SelectMusicActivity select, int row, String name, int start, int end) throws Exception {
        ListView list = musicList(select);
        File file = new File(StoragePaths.getMusicDir() + name + ".mp3");
        if (file.length() == 0) {
            clickRow(list, row);
            TestServer.await(() -> file.length() > 0 && DownloadManage.getInstance().getFinishedTasks().stream().anyMatch(t -> t.name.equals(name)));
        }
        Thread.sleep(1100); // the list ignores a tap within a second of the last guarded one
        clickRow(list, row);
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof MusicCutDialog && ShadowDialog.getLatestDialog().isShowing());
        if (end > 0) {
            ((MusicCutDialog) ShadowDialog.getLatestDialog()).onCutRangeChanged(start, end); // the wave view's handles let go
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        TestServer.await(select::isFinishing);
        assertEquals(name, AppPreferences.getInstance().getBackgroundMusicName());
    }

    /** Opens the music screen from the settings screen and waits for the server's tracks. */
    private static SelectMusicActivity chooseMusic(ActivityController<TTsSettingsActivity2> settings) throws Exception {
        settings.get().findViewById(R.id.ttssettings_musicchoose_layout).performClick();
        Intent pick = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(SelectMusicActivity.class.getName(), pick.getComponent().getClassName());
        SelectMusicActivity select = Robolectric.buildActivity(SelectMusicActivity.class, pick).setup().get();
        TestServer.await(() -> musicList(select) != null && musicList(select).getAdapter().getCount() > 1);
        return select;
    }

    private ActivityController<TTsSettingsActivity2> openSettings() throws Exception {
        File voice = File.createTempFile("voice", ".mp3");
        Process p = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=1500:duration=3",
                voice.getPath()).inheritIO().start();
        assertEquals(0, p.waitFor());
        TTSData data = new TTSData();
        data.text = "今天天气很好。我们出去走走。";
        data.textLength = data.text.length();
        data.voiceName = "al_sijia";
        data.rawPcmFileName = voice.getPath();
        data.isVip = true;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TTsSettingsActivity2.class);
        intent.putExtra("key_tts_data", data);
        return Robolectric.buildActivity(TTsSettingsActivity2.class, intent).setup();
    }

    /** Presses save and waits for the stored work that the screen hands to the player. */
    private static TTSData save(ActivityController<TTsSettingsActivity2> settings) throws Exception {
        int before = TtsDataDao.getInstance(settings.get()).getTtsList(UserInfo.userId).size();
        Thread.sleep(900); // saving ignores a tap within 800 ms of the last one anywhere in the app
        settings.get().findViewById(R.id.play_btn).performClick();
        TestServer.await(() -> settings.get().isFinishing());
        List<TTSData> works = TtsDataDao.getInstance(settings.get()).getTtsList(UserInfo.userId);
        assertEquals(before + 1, works.size());
        TTSData work = works.get(0);
        assertTrue(new File(work.mixPcmFileName).exists());
        return work;
    }

    private static TTSData find(int id) {
        for (TTSData data : TtsDataDao.getInstance(RuntimeEnvironment.getApplication()).getTtsList(UserInfo.userId)) {
            if (data.ID == id) {
                return data;
            }
        }
        return null;
    }

    private static ListView musicList(SelectMusicActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MusicSelectFragment && f.getView() != null) {
                return f.getView().findViewById(R.id.anchors_list);
            }
        }
        return null;
    }

    private static void clickRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    /** Lifts a finger on the volume bar at the given tenths (10 = 100 %). */
    private static void drag(VolumeView bar, int tenths) {
        bar.layout(0, 0, 1000, 60);
        float pad = 12 * bar.getResources().getDisplayMetrics().density;
        float x = pad + (1000 - 2 * pad) * tenths / 200f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 30, 0));
    }

    /** Loops fill music to its end: (music - lead-in - tail + interval) / (voice + interval), at least once. */
    @Test
    public void loopsThatFitTheMusic() throws Exception {
        // 20 s music, 3 s voice, 2 s lead-in, 5 s interval, 2 s tail: 3+5+3 +2+2 = 15 fits, a third loop would not
        assertEquals(2, AppUtils.computeTrimCount(3000, 20000, 2, 5, 2));
        assertEquals(1, AppUtils.computeTrimCount(30000, 20000, 2, 5, 2));
    }

    /** Mean level in dB of the 440 Hz band over one second from start. */
    private static double level(String path, double start) throws Exception {
        Process p = new ProcessBuilder("ffmpeg", "-hide_banner", "-ss", "" + start, "-t", "1", "-i", path,
                "-af", "bandpass=f=440:width_type=h:w=40,bandpass=f=440:width_type=h:w=40,volumedetect", "-f", "null", "-").redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("mean_volume: (-?[\\d.]+) dB").matcher(out);
        assertTrue(out, m.find());
        return Double.parseDouble(m.group(1));
    }

    private static double seconds(String path) {
        assertNotNull(FFprobe.getMediaInformation(path));
        return Double.parseDouble(FFprobe.getMediaInformation(path).getDuration());
    }
}
