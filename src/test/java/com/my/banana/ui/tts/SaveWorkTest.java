package com.my.banana.ui.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.arthenica.mobileffmpeg.FFprobe;
import com.my.banana.R;
import com.my.banana.bl.db.TTSData;
import com.my.banana.bl.db.TtsDataDao;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.common.util.AppPreferences;
import com.my.banana.common.util.AppUtils;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.dialog.MusicCutDialog;
import com.my.banana.testing.MediaDurationShadow;
import com.my.banana.testing.SmsLogin;
import com.my.banana.testing.TestServer;
import com.my.banana.ui.bgmusic.SelectMusicActivity;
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

/** Jobs 9, 11 and 12: choose music, mix and save the work, open it in the player. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaDurationShadow.class)
public class SaveWorkTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Before
    public void setUp() throws Exception {
        SmsLogin.login("13800000010");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** An online track at half volume under a 3 s voice: the work is lead-in + voice + tail long, listed, played and renamed. */
    @Test
    public void onlineTrackMixedSavedPlayedAndRenamed() throws Exception {
        ActivityController<TTsSettingsActivity2> settings = openSettings();
        SelectMusicActivity select = chooseMusic(settings);
        ListView list = musicList(select);
        // row 0 is the built-in free track, row 1 the server's first track
        clickRow(list, 1);
        TestServer.await(() -> new File(StoragePaths.getMusicDir() + "晨光.mp3").length() > 0
                && !com.my.banana.base.download.DownloadManage.getInstance().getFinishedTasks().isEmpty());
        Thread.sleep(1100); // the list ignores a second tap within a second
        clickRow(list, 1);
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof MusicCutDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        TestServer.await(select::isFinishing);
        assertEquals("晨光", AppPreferences.getInstance().getBackgroundMusicName());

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
