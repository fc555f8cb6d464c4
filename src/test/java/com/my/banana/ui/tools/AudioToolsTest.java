package com.my.banana.ui.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.demon.fmodsound.FmodSound;
import com.dmcbig.mediapicker.entity.Media;
import com.hwangjr.rxbus.RxBus;
import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.bl.db.TTSData;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.common.util.AppUtils;
import com.my.banana.common.util.AppPreferences;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.dialog.VipDialog;
import com.my.banana.remoteconfig.RemoteConfig;
import com.my.banana.ui.main.HomeActivity;
import com.my.banana.ui.usercenter.ChargeActivity;
import com.my.banana.ui.exportshare.ExportActivity;
import com.my.banana.util.crypto.stream.FileDecryptor;
import com.my.banana.ui.fragment.RecordSelectFragment;
import com.my.banana.testing.SmsLogin;
import com.my.banana.testing.TestServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each tool through its screen on tones and videos made by ffmpeg; results are measured with ffprobe or
 * read from the 16 kHz mono PCM that the tools hand to the naming dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioToolsTest {

    private static final String PCM = "temp.pcm";
    private static int logins;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Before
    public void member() throws Exception {
        SmsLogin.login("1391300" + (1000 + ++logins));
        // A member on the server too, so the app's own reload of the user on the first pick keeps it.
        TestServer.user(UserInfo.userId).addProperty("vipend", System.currentTimeMillis() / 1000 + 86400);
        AppPreferences.getInstance().setVipStatus("1");
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        // previews in the picker play through MediaPlayer
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** The cut screen's add button opens the picker; a recording chosen there comes back with its artist, and 3 s to 5 s of it becomes a 2 s result. */
    @Test
    public void cutKeepsTheDraggedRangeOfThePickedRecording() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Recordings");
        dir.mkdirs();
        File ten = media("sine=frequency=440:duration=10", new File(dir, "ten.mp3"));
        ShadowMediaMetadataRetriever.addMetadata(ten.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, "小明"); // its artist tag
        AudioCutActivity cut = open(AudioCutActivity.class);
        cut.findViewById(R.id.add_media).performClick();

        FragmentActivity picker = (FragmentActivity) Robolectric.buildActivity(AudioSelectActivity.class, shadowOf(cut).getNextStartedActivity()).setup().get();
        Fragment recordings = picker.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof RecordSelectFragment).findFirst().get();
        ListView list = recordings.getView().findViewById(R.id.m_audio_lv);
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.m_root_ll).performClick();
        shadowOf(list).populateItems();
        recordings.getView().findViewById(R.id.m_next_tv).performClick();
        TestServer.await(picker::isFinishing);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("ten", ((TextView) cut.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("主播：小明", ((TextView) cut.findViewById(R.id.tv_artist)).getText().toString());

        cut.onDragChanged(3000, 5000);
        // the picker's start-up fetched this user's real (unpaid) state; a paid order would set it so
        AppPreferences.getInstance().setVipStatus("1");
        cut.findViewById(R.id.export).performClick();
        awaitNamingDialog();
        assertEquals(2.0, seconds(tmpFile(PCM)), 0.1);
    }

    /** A 3 s and a 4 s file merged in order give 7 s. */
    @Test
    public void mergeJoinsTheChosenFiles() throws Exception {
        AudioMergeActivity merge = open(AudioMergeActivity.class);
        choose(media("sine=frequency=440:duration=3", "three.mp3"));
        choose(media("sine=frequency=660:duration=4", "four.mp3"));
        merge.findViewById(R.id.m_export_tv).performClick();
        awaitNamingDialog();
        assertEquals(7.0, seconds(tmpFile(PCM)), 0.15);
    }

    /** Choosing flac in the format grid gives a FLAC file. */
    @Test
    public void formatConversionGivesTheChosenFormat() throws Exception {
        AudioFormatActivity format = open(AudioFormatActivity.class);
        choose(media("sine=frequency=440:duration=2", "two.mp3"));
        click(format, R.id.format_gridview, 3);
        format.findViewById(R.id.export).performClick();
        awaitNamingDialog();
        File[] flac = new File(StoragePaths.getTmpDir()).listFiles((d, n) -> n.endsWith(".flac"));
        assertEquals(1, flac.length);
        assertTrue(probe(flac[0]).contains("format_name=flac"));
    }

    /** A saved work kept as MP3 and one kept scrambled (.mykj) convert to AAC and WAV with their own 2 s of 440 Hz. */
    @Test
    public void savedWorksConvertWithTheirSound() throws Exception {
        AudioFormatActivity format = open(AudioFormatActivity.class);
        File mp3 = media("sine=frequency=440:duration=2", "raw.mp3");
        File mykj = new File(tmp.getRoot(), "mix.mykj");
        FileDecryptor.convert(mp3.getPath(), mykj.getPath());
        for (File work : new File[]{mp3, mykj}) {
            String ext = work == mp3 ? "aac" : "wav";
            chooseWork(work);
            click(format, R.id.format_gridview, work == mp3 ? 1 : 2);
            format.findViewById(R.id.export).performClick();
            awaitNamingDialog();
            ShadowDialog.getLatestDialog().dismiss();
            byte[] pcm = pcm(new File(StoragePaths.getTmpDir()).listFiles((d, n) -> n.endsWith("." + ext))[0]);
            assertEquals(2.0, pcm.length / 32000.0, 0.1);
            assertEquals(440, hz(pcm), 10);
        }
    }

    /** After a preview, the range, lead-in or factor set last is what the export gives; the volume bar opens at the factor its label shows. */
    @Test
    public void exportFollowsTheLastSettingAfterAPreview() throws Exception {
        File quiet = media("sine=frequency=440:duration=4,volume=0.1", "quiet.wav");
        AudioCutActivity cut = open(AudioCutActivity.class);
        choose(quiet);
        cut.onDragChanged(1000, 4000);
        previewThenExport(cut, () -> cut.onDragChanged(1000, 2000));
        assertEquals(1.0, seconds(tmpFile(PCM)), 0.1);

        AudioMixActivity mix = open(AudioMixActivity.class);
        choose(media("sine=frequency=300:duration=3", "bg.wav"));
        ReflectionHelpers.setField(mix, "isEditingBg", false); // what the voice's add button sets
        choose(media("sine=frequency=900:duration=2", "voice.wav"));
        SeekBar leadIn = mix.findViewById(R.id.bg_delay_seekbar);
        leadIn.setProgress(2);
        previewThenExport(mix, () -> leadIn.setProgress(0));
        assertEquals(0 + 2 + 5, seconds(tmpFile(PCM)), 0.2); // no lead-in, the voice, the 5 s tail

        AudioVolumeActivity volume = open(AudioVolumeActivity.class);
        assertEquals("3.0倍", ((TextView) volume.findViewById(R.id.volume_tv)).getText().toString());
        choose(quiet);
        previewThenExport(volume, () -> ((SeekBar) volume.findViewById(R.id.seekbar)).setProgress(5));
        assertEquals(0.1 + 0.045 * 5, rms(Files.readAllBytes(tmpFile(PCM).toPath())) / rms(pcm(quiet)), 0.05);
    }

    /** Background and voice mixed: lead-in 5 s + voice 2 s + tail 5 s, and louder where both sound. */
    @Test
    public void mixGivesOneFileWithBoth() throws Exception {
        AudioMixActivity mix = open(AudioMixActivity.class);
        mix.findViewById(R.id.add_bg_audio).performClick();
        choose(media("sine=frequency=300:duration=3", "bg.wav"));
        mix.findViewById(R.id.add_ft_audio).performClick();
        choose(media("sine=frequency=900:duration=2", "voice.wav"));
        mix.findViewById(R.id.export).performClick();
        awaitNamingDialog();
        byte[] pcm = Files.readAllBytes(tmpFile(PCM).toPath());
        assertEquals(12.0, pcm.length / 32000.0, 0.2);
        assertTrue(rms(slice(pcm, 5.5, 6.5)) > 1.2 * rms(slice(pcm, 1, 4)));
    }

    /** Two scrambled works keep their own sound in the mix; a raw-sample background mixed once doesn't make the next mix delete the user's own file. */
    @Test
    public void mixKeepsEachSlotsOwnSource() throws Exception {
        AudioMixActivity mix = open(AudioMixActivity.class);
        for (int hz : new int[]{300, 900}) {
            File mykj = new File(tmp.getRoot(), hz + ".mykj");
            FileDecryptor.convert(media("sine=frequency=" + hz + ":duration=3", hz + ".mp3").getPath(), mykj.getPath());
            mix.findViewById(hz == 300 ? R.id.add_bg_audio : R.id.add_ft_audio).performClick();
            chooseWork(mykj);
        }
        mix.findViewById(R.id.export).performClick();
        awaitNamingDialog();
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(300, hz(slice(Files.readAllBytes(tmpFile(PCM).toPath()), 1, 3)), 10);

        File bg = media("sine=frequency=300:duration=3", "bg.wav");
        pcm(bg);
        mix.findViewById(R.id.bg_change_audio).performClick();
        choose(new File(tmp.getRoot(), "bg.wav.pcm"));
        mix.findViewById(R.id.export).performClick();
        awaitNamingDialog();
        ShadowDialog.getLatestDialog().dismiss();
        mix.findViewById(R.id.bg_change_audio).performClick();
        choose(bg);
        mix.findViewById(R.id.export).performClick();
        awaitNamingDialog();
        assertTrue(bg.isFile());
    }

    /** The volume bar at 21 (2.1x) raises the level by about 6 dB. */
    @Test
    public void volumeRaisesTheLevel() throws Exception {
        AudioVolumeActivity volume = open(AudioVolumeActivity.class);
        File quiet = media("sine=frequency=440:duration=2,volume=0.1", "quiet.mp3");
        choose(quiet);
        ((SeekBar) volume.findViewById(R.id.seekbar)).setProgress(21);
        volume.findViewById(R.id.export).performClick();
        awaitNamingDialog();
        double gain = rms(Files.readAllBytes(tmpFile(PCM).toPath())) / rms(pcm(quiet));
        assertEquals(2.1, gain, 0.2);
    }

    /** Mono, 22050 Hz and 128 kb/s chosen on the screen reach the file saved to the phone; each bar ends at its list's last value. */
    @Test
    public void parameterToolGivesTheChosenChannelsAndRate() throws Exception {
        AudioParamActivity param = open(AudioParamActivity.class);
        ((SeekBar) param.findViewById(R.id.bitrate_seekbar)).setProgress(100);
        ((SeekBar) param.findViewById(R.id.sample_seekbar)).setProgress(100);
        assertEquals("96000HZ", ((TextView) param.findViewById(R.id.bitrate_tv)).getText().toString());
        assertEquals("320K", ((TextView) param.findViewById(R.id.volume_tv)).getText().toString());
        choose(media("sine=frequency=440:duration=2,pan=stereo|c0=c0|c1=c0", "stereo.mp3"));
        click(param, R.id.format_gridview, 4);
        ((SeekBar) param.findViewById(R.id.bitrate_seekbar)).setProgress(5);
        ((SeekBar) param.findViewById(R.id.sample_seekbar)).setProgress(9);
        param.findViewById(R.id.export).performClick();
        awaitNamingDialog();
        String info = probe(saved(param));
        assertTrue(info, info.contains("channels=1") && info.contains("sample_rate=22050") && info.contains("bit_rate=128000"));
    }

    /** A search repeated lists each match once; another search lists only its own, and drops the earlier choice. */
    @Test
    public void repeatedSearchListsEachMatchOnce() throws Exception {
        MediaFiles.dir = tmp.newFolder("music");
        for (String name : new String[]{"钢琴曲.mp3", "钢琴二.mp3", "小提琴.mp3"}) {
            media("sine=frequency=440:duration=1", new File(MediaFiles.dir, name));
        }
        Robolectric.buildContentProvider(MediaFiles.class).create("media");
        AudioSelectActivity picker = open(AudioSelectActivity.class);
        for (String[] search : new String[][]{{"钢琴", "2"}, {"钢琴", "2"}, {"提琴", "1"}}) {
            ((EditText) picker.findViewById(R.id.m_input_et)).setText(search[0]);
            tap(picker.findViewById(R.id.m_search_ll));
            assertEquals(Integer.parseInt(search[1]), ((ListView) picker.findViewById(R.id.m_search_lv)).getAdapter().getCount());
        }
        // a piece chosen in one search is not handed on by the next, which lists fewer
        ((EditText) picker.findViewById(R.id.m_input_et)).setText("钢琴");
        tap(picker.findViewById(R.id.m_search_ll));
        ListView list = picker.findViewById(R.id.m_search_lv);
        View row = list.getAdapter().getView(1, null, list);
        tap(row.findViewById(R.id.m_head_iv));
        list.getAdapter().getView(1, row, list); // the row drawn as chosen
        ((EditText) picker.findViewById(R.id.m_input_et)).setText("提琴");
        tap(picker.findViewById(R.id.m_search_ll));
        picker.onClick(picker.findViewById(R.id.m_next_tv)); // the title bar's 下一步; a page in the pager has one too
        assertFalse(picker.isFinishing());
    }

    /** The third effect (pitch up) turns a 440 Hz tone into a higher one. */
    @Test
    public void toneEffectChangesThePitch() throws Exception {
        AudioToneActivity tone = open(AudioToneActivity.class);
        choose(media("sine=frequency=440:duration=2", "a440.mp3"));
        click(tone, R.id.format_gridview, 2);
        tone.findViewById(R.id.export).performClick();
        awaitNamingDialog();
        double hz = hz(Files.readAllBytes(tmpFile(PCM).toPath()));
        assertEquals(440 * 1.35, hz, 15);
    }

    /** 山谷 (the tenth effect) echoes a second of tone into the silence after it; its preview plays. */
    @Test
    public void echoEffectFillsTheSilenceAfterASoundAndPreviews() throws Exception {
        AudioToneActivity tone = open(AudioToneActivity.class);
        choose(media("sine=frequency=440:duration=1,apad=whole_dur=2", "beep.mp3"));
        click(tone, R.id.format_gridview, 9);
        tone.findViewById(R.id.play).performClick();
        TestServer.await(FmodSound.INSTANCE::isPlaying);
        tone.findViewById(R.id.export).performClick();
        awaitNamingDialog();
        assertTrue(rms(slice(Files.readAllBytes(tmpFile(PCM).toPath()), 1.2, 1.5)) > 1000);
    }

    /** 1 s to 3 s of a video's 440 Hz sound track comes out as 2 s of that sound. */
    @Test
    public void extractionGivesTheVideosAudio() throws Exception {
        AudioExtractActivity extract = open(AudioExtractActivity.class);
        pickVideo(extract, video("clip.mp4"));
        extract.onCutRangeChanged(1000, 3000);
        extract.findViewById(R.id.export).performClick();
        awaitNamingDialog();
        byte[] pcm = Files.readAllBytes(tmpFile(PCM).toPath());
        assertEquals(2.0, pcm.length / 32000.0, 0.15);
        assertEquals(440, hz(pcm), 10);
    }

    /** The rewritten video plays (ffprobe reads its streams) and has another MD5. */
    @Test
    public void md5ModificationGivesAnotherPlayableVideo() throws Exception {
        ModifyMD5Activity md5 = open(ModifyMD5Activity.class);
        File clip = video("clip.mp4");
        pickVideo(md5, clip);
        md5.findViewById(R.id.confirm).performClick();
        awaitNamingDialog();
        File out = tmpFile("md5_modification.mp4");
        assertTrue(probe(out).contains("codec_type=video"));
        assertNotEquals(md5(clip), md5(out));
        assertTrue(((TextView) md5.findViewById(R.id.tv_new_md5)).getText().toString().toLowerCase().contains(md5(out)));
    }

    /** The MD5 tool's tutorial opens a page whose explanation shows in the window. */
    @Test
    public void md5TutorialExplainsInTheWindow() {
        ModifyMD5Activity md5 = open(ModifyMD5Activity.class);
        shadowOf(md5).getNextStartedActivity(); // the video picker it opens first
        md5.findViewById(R.id.llc_tutorial).performClick();
        MD5Activity tutorial = Robolectric.buildActivity(MD5Activity.class, shadowOf(md5).getNextStartedActivity()).setup().get();
        TextView text = (TextView) ((ViewGroup) tutorial.findViewById(R.id.head).getParent()).getChildAt(1);
        assertTrue(text.getText().toString().contains("修改MD5"));
        Rect shown = new Rect();
        assertTrue(text.getGlobalVisibleRect(shown) && shown.height() == text.getHeight() && text.getHeight() > 0);
    }

    /** With the server's config as the splash screen fetches it, the Tools tab offers 去除水印, which opens the tool. */
    @Test
    public void toolsTabOffersTheWatermarkTool() throws Exception {
        boolean[] config = {false};
        RemoteConfig.getInstance().checkStoreVerify(() -> config[0] = true);
        TestServer.await(() -> config[0]);
        MyApplication.getInstance().initSdks();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap(home.findViewById(R.id.m_tool_ll));
        RecyclerView videoTools = home.findViewById(R.id.video_rv);
        View last = videoTools.getChildAt(videoTools.getChildCount() - 1);
        assertEquals("去除水印", ((TextView) last.findViewById(R.id.menu_name)).getText().toString());
        last.performClick();
        assertEquals(RemoveWatermarkActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** A VIP's removals are counted: past the daily number (3) the next link is refused with the upgrade page. */
    @Test
    public void watermarkRemovalsStopAtTheVipsDailyNumber() throws Exception {
        File clip = video("clip.mp4");
        RemoveWatermarkActivity tool = open(RemoveWatermarkActivity.class);
        for (int i = 0; i < 4; i++) {
            ((ClipboardManager) tool.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", put(clip, "wm/" + i + ".mp4")));
            tool.findViewById(R.id.tv_copy_url).performClick();
            tap(tool.findViewById(R.id.play_layout));
            if (i < 3) {
                awaitNamingDialog();
                ShadowDialog.getLatestDialog().dismiss();
            }
        }
        assertEquals("当前次数已用尽,请开通超级会员", ShadowToast.getTextOfLatestToast());
        assertEquals(ChargeActivity.class.getName(), shadowOf(tool).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, AppPreferences.getInstance().getWaterMarkSVip());
    }

    /** The export sheet a tool opens shows whole in its window, 取消 above the sheet's bottom edge. */
    @Test
    public void exportSheetShowsWhole() throws Exception {
        AudioVolumeActivity volume = open(AudioVolumeActivity.class);
        choose(media("sine=frequency=440:duration=1", "one.mp3"));
        volume.findViewById(R.id.export).performClick();
        awaitNamingDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        ExportActivity export = Robolectric.buildActivity(ExportActivity.class, shadowOf(volume).getNextStartedActivity()).setup().get();
        View sheet = ((ViewGroup) export.findViewById(android.R.id.content)).getChildAt(0);
        View cancel = export.findViewById(R.id.exitBtn);
        Rect shown = new Rect();
        assertTrue(sheet.getGlobalVisibleRect(shown) && shown.height() == sheet.getHeight());
        assertTrue(cancel.getHeight() > 0 && cancel.getBottom() < sheet.getHeight()); // the sheet's edge below it
    }

    /** A link the server resolves (1108) is downloaded: the tool's file holds the served bytes. */
    @Test
    public void watermarkToolDownloadsWhatTheServerResolved() throws Exception {
        File clip = video("clip.mp4");
        String url = put(clip, "wm/clip.mp4");
        RemoveWatermarkActivity tool = open(RemoveWatermarkActivity.class);
        tool.findViewById(R.id.play_layout).performClick(); // no link, nothing on the clipboard
        assertEquals("请先设置视频地址", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ((ClipboardManager) tool.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", url));
        tool.findViewById(R.id.tv_copy_url).performClick();
        tool.findViewById(R.id.play_layout).performClick();
        awaitNamingDialog();
        File[] got = new File(StoragePaths.getTmpDir()).listFiles((d, n) -> n.startsWith("mark_") && n.endsWith(".mp4"));
        assertEquals(1, got.length);
        assertEquals(md5(clip), md5(got[0]));
    }

    /** The 3x2 grid of a picked picture is saved as six images. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gridCoverSavesTheChosenGrid() throws Exception {
        File[] saved = savedPieces(grid("testsrc=size=600x400"));
        assertEquals(6, saved.length);
        assertNotNull(BitmapFactory.decodeFile(saved[5].getPath()));
        assertEquals("保存成功,请到相册查看!", ShadowToast.getTextOfLatestToast());
    }

    /** A corner title applied, then the numbers' colour changed and the numbers removed: the pieces keep the title and carry no number. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gridCoverSavesTitlesAndRemovedNumbersAsShown() throws Exception {
        AudioFaceActivity face = grid("color=c=0x204080:size=600x400");
        ((EditText) face.findViewById(R.id.m_left_et)).setText("AB");
        tap(face.findViewById(R.id.m_left_use_tv));
        tap(face.findViewById(R.id.m_color_tv));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)); // a colour for the numbers
        tap(face.findViewById(R.id.m_remove_tv));
        File[] pieces = savedPieces(face);
        Arrays.sort(pieces);
        assertTrue(marked(pieces[0], 0, 0, 100, 60) > 20);
        for (File piece : pieces) {
            assertEquals(0, marked(piece, 70, 70, 130, 130));
        }
    }

    /** Export without a chosen file gets the tool's own message and runs nothing. */
    @Test
    public void noInputGetsTheToolsMessage() {
        AudioVolumeActivity volume = open(AudioVolumeActivity.class);
        volume.findViewById(R.id.export).performClick();
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.tvToast);
        assertEquals("请选择音频文件！", text.getText().toString());
        assertFalse(tmpFile(PCM).exists());
    }

    /** A signed-in non-member choosing export is stopped at the VIP dialog, and no file is made. */
    @Test
    public void nonMemberIsStoppedAtExport() throws Exception {
        TestServer.user(UserInfo.userId).addProperty("vipend", 0);
        AppPreferences.getInstance().setVipStatus("-1");
        AppPreferences.getInstance().setSVipStatus("-1");
        AudioFormatActivity format = open(AudioFormatActivity.class);
        choose(media("sine=frequency=440:duration=1", "one.mp3"));
        format.findViewById(R.id.export).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof VipDialog);
        assertEquals(0, new File(StoragePaths.getTmpDir()).listFiles().length);
    }

    /** An input ffmpeg can't read ends in the merge and mix screens' failure toasts, without the naming dialog. */
    @Test
    public void failingFfmpegRunIsReported() throws Exception {
        AudioMergeActivity merge = open(AudioMergeActivity.class);
        File bad = tmp.newFile("bad.mp3");
        Files.write(bad.toPath(), "not audio".getBytes());
        choose(bad);
        merge.findViewById(R.id.m_export_tv).performClick();
        TestServer.await(() -> "拼接失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        AudioMixActivity mix = open(AudioMixActivity.class);
        mix.findViewById(R.id.add_bg_audio).performClick();
        choose(bad);
        mix.findViewById(R.id.add_ft_audio).performClick();
        choose(bad);
        mix.findViewById(R.id.export).performClick();
        TestServer.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.tvToast);
        assertEquals("处理失败", text.getText().toString());
    }

    // ---- shared set-up

    private static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent()).setup().get();
    }

    /** What the audio picker posts when a file is chosen. */
    private static void choose(File file) throws Exception {
        com.my.banana.bl.bizinterface.model.Mp3Info info = new com.my.banana.bl.bizinterface.model.Mp3Info();
        info.setUrl(file.getPath());
        info.setTitle(file.getName());
        info.setFileName(file.getName());
        info.setDuration(file.length() > 100 ? Math.round(seconds(file) * 1000) : 0);
        com.my.banana.bl.rxbus.RefreshEvent event = new com.my.banana.bl.rxbus.RefreshEvent("update_audio");
        event.setInfo(info);
        com.hwangjr.rxbus.RxBus.get().post("refresh", event);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** What the works tab posts when a saved work whose audio is the stored file is chosen. */
    private static void chooseWork(File stored) {
        TTSData work = new TTSData();
        work.title = "作品";
        work.mixPcmFileName = stored.getPath();
        RefreshEvent event = new RefreshEvent("update_audio_work");
        event.setTtsData(work);
        RxBus.get().post("refresh", event);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Plays the result (a preview), then makes the change, exports and closes the naming dialog. */
    private static void previewThenExport(AudioBaseActivity tool, Runnable change) throws Exception {
        tool.findViewById(R.id.play).performClick();
        TestServer.await(() -> tool.isReady);
        change.run();
        tool.findViewById(R.id.export).performClick();
        awaitNamingDialog();
        ShadowDialog.getLatestDialog().dismiss();
    }

    /** Names the result in the dialog and saves it to the phone on the export screen; returns the saved file. */
    private static File saved(Activity tool) throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        Intent intent = shadowOf(tool).getNextStartedActivity();
        MyApplication.getInstance().initSdks(); // as after the splash screen: the export screen finds itself on top
        ExportActivity export = Robolectric.buildActivity(ExportActivity.class, intent).setup().get();
        AppUtils.lastDebounceTime = 0;
        export.findViewById(R.id.export_phone).performClick();
        File file = new File(Environment.getExternalStorageDirectory(), "PeiyinTools/香蕉配音/" // as the dialog says
                + ((TTSData) intent.getSerializableExtra("key_tts_data")).mp3worksName);
        TestServer.await(file::isFile);
        return file;
    }

    /** The grid cover screen with the 3x2 grid chosen and a 600x400 picture of lavfi picked. */
    private AudioFaceActivity grid(String lavfi) throws Exception {
        AudioFaceActivity face = open(AudioFaceActivity.class);
        face.findViewById(R.id.m_choice_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.m_six_tv).performClick();
        Intent pickerIntent = shadowOf(face).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(PictureSelectorActivity.class, pickerIntent).setup().get();
        File png = new File(tmp.getRoot(), "pic.png");
        assertEquals(0, FFmpeg.execute(new String[]{"-f", "lavfi", "-i", lavfi, "-frames:v", "1", "-y", png.getPath()}));
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTrue(picker.isFinishing());
        shadowOf(face).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), null);
        return face;
    }

    private static File[] savedPieces(AudioFaceActivity face) {
        face.findViewById(R.id.m_save_tv).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return new File(StoragePaths.getImgDir()).listFiles((d, n) -> n.startsWith("face_"));
    }

    /** Pixels in the region of a saved piece that stand clearly apart from the plain blue picture. */
    private static int marked(File piece, int left, int top, int right, int bottom) {
        Bitmap bitmap = BitmapFactory.decodeFile(piece.getPath());
        int count = 0;
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                int p = bitmap.getPixel(x, y);
                if (Math.abs(((p >> 16) & 0xff) - 0x20) + Math.abs(((p >> 8) & 0xff) - 0x40) + Math.abs((p & 0xff) - 0x80) > 90) {
                    count++;
                }
            }
        }
        return count;
    }

    /** MediaStore's files table as the search queries it: the files of one folder whose names hold the searched word. */
    public static class MediaFiles extends ContentProvider {
        static File dir;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (File file : args == null ? new File[0] : dir.listFiles()) {
                if (file.getName().contains(args[0].replace("%", ""))) {
                    cursor.addRow(new Object[]{file.getPath(), file.length()});
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A tap, then the main looper run that lets the screens' click debouncer take the next one. */
    private static void tap(View view) {
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** What the media picker hands back for one chosen video. */
    private static void pickVideo(Activity activity, File video) {
        Intent picker = shadowOf(activity).getNextStartedActivity();
        ArrayList<Media> chosen = new ArrayList<>(Arrays.asList(new Media(video.getPath(), video.getName(), 0, 3, video.length(), 1, video.getParent())));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("select_result", chosen));
    }

    private static void click(Activity activity, int gridId, int position) {
        AdapterView<?> grid = activity.findViewById(gridId);
        grid.performItemClick(null, position, position);
    }

    /** Runs until the tool hands its result to the naming dialog. */
    private static void awaitNamingDialog() throws Exception {
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.titleId) != null);
    }

    private static File tmpFile(String name) {
        return new File(StoragePaths.getTmpDir() + name);
    }

    private File media(String lavfi, String name) {
        return media(lavfi, new File(tmp.getRoot(), name));
    }

    private static File media(String lavfi, File file) {
        assertEquals(0, FFmpeg.execute(new String[]{"-f", "lavfi", "-i", lavfi, "-y", file.getPath()}));
        return file;
    }

    private File video(String name) {
        File file = new File(tmp.getRoot(), name);
        assertEquals(0, FFmpeg.execute(new String[]{"-f", "lavfi", "-i", "testsrc=size=160x120:duration=4", "-f", "lavfi",
                "-i", "sine=frequency=440:duration=4", "-pix_fmt", "yuv420p", "-shortest", "-y", file.getPath()}));
        return file;
    }

    /** Puts a file in the server's file store and returns its URL there. */
    private static String put(File file, String path) throws Exception {
        String url = System.getProperty("banana.server") + "/files/" + path;
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(Files.readAllBytes(file.toPath()));
        }
        assertEquals(200, c.getResponseCode());
        return url;
    }

    private static String probe(File file) throws Exception {
        return run("ffprobe", "-v", "error", "-show_entries", "format=format_name,duration:stream=codec_type,channels,sample_rate,bit_rate",
                "-of", "default=nw=1", file.getPath());
    }

    /** Seconds of a media file, or of raw 16 kHz mono PCM. */
    private static double seconds(File file) throws Exception {
        if (file.getName().endsWith(".pcm")) {
            return file.length() / 32000.0;
        }
        Matcher m = Pattern.compile("duration=([\\d.]+)").matcher(probe(file));
        assertTrue(m.find());
        return Double.parseDouble(m.group(1));
    }

    /** The file decoded as the tools' PCM (16 kHz mono s16le). */
    private byte[] pcm(File file) throws Exception {
        File out = new File(tmp.getRoot(), file.getName() + ".pcm");
        assertEquals(0, FFmpeg.execute(new String[]{"-i", file.getPath(), "-f", "s16le", "-ac", "1", "-ar", "16000", "-y", out.getPath()}));
        return Files.readAllBytes(out.toPath());
    }

    private static byte[] slice(byte[] pcm, double from, double to) {
        return Arrays.copyOfRange(pcm, (int) (from * 16000) * 2, (int) (to * 16000) * 2);
    }

    private static double rms(byte[] pcm) {
        double sum = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            double v = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            sum += v * v;
        }
        return Math.sqrt(sum / (pcm.length / 2));
    }

    /** Frequency of a tone from its rising zero crossings. */
    private static double hz(byte[] pcm) {
        int crossings = 0;
        short last = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            short v = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            if (last < 0 && v >= 0) {
                crossings++;
            }
            last = v;
        }
        return crossings / (pcm.length / 32000.0);
    }

    private static String md5(File file) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = p.getInputStream()) {
            in.transferTo(out);
        }
        p.waitFor();
        return out.toString("UTF-8");
    }
}
