package com.my.banana.ui.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.demon.fmodsound.FmodSound;
import com.dmcbig.mediapicker.entity.Media;
import com.my.banana.R;
import com.my.banana.common.util.AppPreferences;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.dialog.VipDialog;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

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
        AppPreferences.getInstance().setVipStatus("1");
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        // previews in the picker play through MediaPlayer
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** The cut screen's add button opens the picker; a recording chosen there comes back, and 3 s to 5 s of it becomes a 2 s result. */
    @Test
    public void cutKeepsTheDraggedRangeOfThePickedRecording() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Recordings");
        dir.mkdirs();
        media("sine=frequency=440:duration=10", new File(dir, "ten.mp3"));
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

    /** Mono, 22050 Hz and 128 kb/s chosen on the screen reach the converted file. */
    @Test
    public void parameterToolGivesTheChosenChannelsAndRate() throws Exception {
        AudioParamActivity param = open(AudioParamActivity.class);
        choose(media("sine=frequency=440:duration=2,pan=stereo|c0=c0|c1=c0", "stereo.mp3"));
        click(param, R.id.format_gridview, 4);
        ((SeekBar) param.findViewById(R.id.bitrate_seekbar)).setProgress(5);
        ((SeekBar) param.findViewById(R.id.sample_seekbar)).setProgress(9);
        param.findViewById(R.id.export).performClick();
        awaitNamingDialog();
        String info = probe(new File(param.lastTitle));
        assertTrue(info, info.contains("channels=1") && info.contains("sample_rate=22050") && info.contains("bit_rate=128000"));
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

    /** A link the server resolves (1108) is downloaded: the tool's file holds the served bytes. */
    @Test
    public void watermarkToolDownloadsWhatTheServerResolved() throws Exception {
        File clip = video("clip.mp4");
        String url = put(clip, "wm/clip.mp4");
        RemoveWatermarkActivity tool = open(RemoveWatermarkActivity.class);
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
        AudioFaceActivity face = open(AudioFaceActivity.class);
        face.findViewById(R.id.m_choice_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.m_six_tv).performClick();
        Intent pickerIntent = shadowOf(face).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(PictureSelectorActivity.class, pickerIntent).setup().get();
        File png = new File(tmp.getRoot(), "pic.png");
        assertEquals(0, FFmpeg.execute(new String[]{"-f", "lavfi", "-i", "testsrc=size=600x400", "-frames:v", "1", "-y", png.getPath()}));
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTrue(picker.isFinishing());
        shadowOf(face).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), null);
        face.findViewById(R.id.m_save_tv).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        File[] saved = new File(StoragePaths.getImgDir()).listFiles((d, n) -> n.startsWith("face_"));
        assertEquals(6, saved.length);
        assertNotNull(BitmapFactory.decodeFile(saved[5].getPath()));
        assertEquals("保存成功,请到相册查看!", ShadowToast.getTextOfLatestToast());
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
        AppPreferences.getInstance().setVipStatus("-1");
        AppPreferences.getInstance().setSVipStatus("-1");
        AudioFormatActivity format = open(AudioFormatActivity.class);
        choose(media("sine=frequency=440:duration=1", "one.mp3"));
        format.findViewById(R.id.export).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof VipDialog);
        assertEquals(0, new File(StoragePaths.getTmpDir()).listFiles().length);
    }

    /** An input ffmpeg can't read ends in the merge screen's failure toast, without the naming dialog. */
    @Test
    public void failingFfmpegRunIsReported() throws Exception {
        AudioMergeActivity merge = open(AudioMergeActivity.class);
        File bad = tmp.newFile("bad.mp3");
        Files.write(bad.toPath(), "not audio".getBytes());
        choose(bad);
        merge.findViewById(R.id.m_export_tv).performClick();
        TestServer.await(() -> "拼接失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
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
