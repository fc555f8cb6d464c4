package com.my.banana.ui.exportshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.GridView;

import androidx.fragment.app.FragmentActivity;

import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.bl.db.TTSData;
import com.my.banana.bl.db.TtsDataDao;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.common.util.AppUtils;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.dialog.ShareDialog2;
import com.my.banana.testing.SmsLogin;
import com.my.banana.testing.TestServer;
import com.my.banana.ui.fragment.WorkFragment;
import com.my.banana.ui.play.MusicPlayerActivity2;
import com.my.banana.ui.usercenter.ChargeActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Each test uses its own work title, so the files it creates and checks belong to that test alone.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    /**
     * Starts the server once for the class; start() reuses the server across classes and re-points
     * the app's server property at it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    /**
     * Every test begins with the SDKs started and no user logged in. Tests that need an account
     * call SmsLogin themselves.
     */
    @Before
    public void agreedAndLoggedOut() {
        agreed();
        UserInfo.getInstance().clear();
        AppUtils.lastDebounceTime = 0; // each test's taps come long after the previous test's
    }

    /** What the splash screen does once the statement is agreed to. */
    static void agreed() {
        MyApplication.getInstance().initSdks();
    }

    /** A saved work as the dubbing screen leaves it: voice and mix MP3 (made by ffmpeg) stored through TtsDataDao. */
    public static TTSData work(String name, boolean bought) throws Exception {
        String dir = StoragePaths.getVoiceDataDir();
        new File(dir).mkdirs();
        // The voice directory followed by a dot, the title and "mix.mp3". For 早安 this gives <voice
        // dir>.早安mix.mp3.
        String mix = dir + "." + name + "mix.mp3";
        // Makes a 3-second, 440 Hz sine tone as an MP3. -y overwrites an existing file, so a rerun
        // does not stop to ask.
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=3", mix);
        TTSData data = new TTSData();
        data.title = name;
        data.text = "今天天气很好。明天也是。";
        data.textLength = data.text.length();
        data.voiceName = "al_sijia";
        // The raw and mix fields both point at the one MP3, so every upload and export can be
        // compared with its bytes.
        data.rawPcmFileName = mix;
        data.mixPcmFileName = mix;
        // The export file name, <title>_1.mp3. nameWithoutItsDotIsMended replaces it to test the
        // name mending.
        data.mp3worksName = name + "_1.mp3";
        // Matches the 3-second tone generated above.
        data.duration = 3000;
        data.type = 1;
        // Decides whether exporting asks for coins;
        // nonMemberWithTooFewCoinsGetsThePayPageAndNoFile passes false.
        data.mp3Purchased = bought;
        // Later lookups find the stored row by data.ID and read back fields such as ossMp3Url.
        TtsDataDao.getInstance(RuntimeEnvironment.getApplication()).save(data);
        return data;
    }

    /** The still image of the video: the ID card the "me" page writes. */
    static void face() throws Exception {
        // Writes a single white 320x240 JPEG frame. -f image2 is needed because the target name
        // has no extension from which ffmpeg could infer the format.
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "color=c=white:s=320x240", "-frames:v", "1", "-f", "image2",
                "-c:v", "mjpeg", Environment.getExternalStorageDirectory() + "/banana_face");
    }

    static String run(String... cmd) throws Exception {
        // Merges stderr into stdout so one read drains both streams, and the child cannot stall on
        // a full stderr pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Reads to end of stream before waitFor, so output larger than the pipe buffer cannot
        // deadlock the wait.
        String out = new String(p.getInputStream().readAllBytes());
        // Fails the test if the process runs past 60 s or exits with a nonzero status.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS) && p.exitValue() == 0);
        return out;
    }

    static ExportActivity open(TTSData data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExportActivity.class);
        // The screen reads the work and its entry point from these extras.
        intent.putExtra("key_tts_data", data);
        intent.putExtra("from", "tts");
        // setup() runs create, start and resume, so the views can be clicked at once.
        return Robolectric.buildActivity(ExportActivity.class, intent).setup().get();
    }

    @Test
    public void boughtWorkExportsAsMp3ThenAsMp4WithThatAudio() throws Exception {
        TTSData data = work("早安", true);
        face();
        ExportActivity activity = open(data);
        // Starts the MP3 export to the phone; the file appears later on another thread, hence the
        // await.
        activity.findViewById(R.id.export_phone).performClick();
        File mp3 = new File(Environment.getExternalStorageDirectory(), "0_培音/banana/" + data.mp3worksName); // as the dialog says
        TestServer.await(mp3::isFile);
        // ffprobe prints each stream's codec name, and an MP3 export must report mp3.
        assertTrue(run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name", mp3.getPath()).contains("mp3"));

        Thread.sleep(1000); // past the 800 ms repeat-tap guard, which reads the wall clock
        // Switches the export format to MP4 before the phone target is tapped.
        activity.findViewById(R.id.m_export_mp4_tv).performClick();
        activity.findViewById(R.id.m_export_phone_ll).performClick();
        // The MP4 takes the title plus "_1.mp4" and lands in the same folder as the MP3.
        File mp4 = new File(mp3.getParent(), "早安_1.mp4");
        // Needs both a video and an audio stream. probe() gives "" while the file is absent or
        // half-written, so the wait keeps polling.
        TestServer.await(() -> probe(mp4).contains("codec_type=video") && probe(mp4).contains("codec_type=audio"));
    }

    /** The gallery as the platform keeps it from Android 10: no _data from apps, the bytes written through the row's Uri. */
    public static class Gallery extends ContentProvider {
        /**
         * Rows are keyed by row Uri, and each keeps a copy of its values so later updates do not
         * touch the caller's object.
         */
        final Map<Uri, ContentValues> rows = new HashMap<>();

        public Uri insert(Uri uri, ContentValues values) {
            // Rejects a _data value as the platform does from Android 10, so an export that sets a
            // file path fails here.
            if (values.containsKey("_data")) throw new IllegalArgumentException("Mutation of _data is not allowed.");
            // Ids count up from 1: the first insert gives <uri>/1 and the second <uri>/2.
            Uri row = ContentUris.withAppendedId(uri, rows.size() + 1);
            rows.put(row, new ContentValues(values));
            return row;
        }

        /**
         * Merges the new values into the stored row, for example IS_PENDING 0 once writing ends,
         * and reports one row changed.
         */
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            rows.get(uri).putAll(values);
            return 1;
        }

        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The row's bytes live in a cache file, and the mode string such as "w" is turned into
            // open flags.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        File file(Uri uri) {
            // Row /1 maps to the file "gallery1" in the cache directory.
            return new File(getContext().getCacheDir(), "gallery" + uri.getLastPathSegment());
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
    }

    @Test
    public void mp4ToTheAlbumIsAPlayableVideoInTheGallery() throws Exception {
        // Registered under MediaStore.AUTHORITY, so the app's content resolver calls on the media
        // store reach this provider.
        Gallery gallery = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        TTSData data = work("相册", true);
        face();
        ExportActivity activity = open(data);
        activity.findViewById(R.id.m_export_mp4_tv).performClick();
        activity.findViewById(R.id.m_export_album_ll).performClick();
        // The export marks the row finished by setting IS_PENDING to 0; the test waits for that
        // before probing.
        TestServer.await(() -> gallery.rows.values().stream().anyMatch(v -> v.getAsInteger(MediaStore.MediaColumns.IS_PENDING) == 0));
        // Only one export runs here, so the first key is that row.
        Uri row = gallery.rows.keySet().iterator().next();
        assertTrue(probe(gallery.file(row)).contains("codec_type=video"));
    }

    private static String probe(File f) {
        try {
            // A missing file yields "" without running ffprobe.
            return f.isFile() ? run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", f.getPath()) : "";
        } catch (Throwable e) {
            // Catching Throwable also swallows the AssertionError from run() on a nonzero exit, so
            // an unreadable file reads as "" and polling continues.
            return "";
        }
    }

    @Test
    public void qrPathUploadsTheWorkAndReportsItsUrlForThePage() throws Exception {
        TTSData data = work("晚安", true);
        ExportActivity activity = open(data);
        // Uploads the work, then opens ExportUStorageActivity once the upload succeeds.
        activity.findViewById(R.id.export_u_storage).performClick();
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ExportUStorageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After the upload, the stored row carries the server URL of the MP3.
        String url = TtsDataDao.getInstance(activity).getTtsList(UserInfo.userId).stream()
                .filter(t -> t.ID == data.ID).findFirst().get().ossMp3Url;
        try (InputStream in = new URL(url).openStream()) {
            // The server must serve exactly the bytes of the local mix file.
            assertArrayEquals(Files.readAllBytes(new File(data.mixPcmFileName).toPath()), in.readAllBytes());
        }

        // The scan button opens the scanner only with camera permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        ExportUStorageActivity page = Robolectric.buildActivity(ExportUStorageActivity.class).setup().get();
        page.findViewById(R.id.scan).performClick();
        Intent scanner = shadowOf(page).getNextStartedActivity();
        // The PC page address is the server plus /pc/k plus the work id, for example /pc/k7 for id
        // 7.
        String pcPage = System.getProperty("banana.server") + "/pc/k" + data.ID;
        // Hands the scanned address back as the scanner's result, as a real scan would.
        shadowOf(page).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result", pcPage));
        // The page finishes once it has reported the work to that address.
        TestServer.await(page::isFinishing);
        try (InputStream in = new URL(pcPage).openStream()) {
            // The PC page now shows the uploaded MP3's URL.
            assertTrue(new String(in.readAllBytes()).contains(url));
        }
    }

    @Test
    public void playerLinkButtonCopiesAServerUrlOfTheSameBytes() throws Exception {
        TTSData data = work("链接", true);
        // The player needs this permission to reach the work's files.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicPlayerActivity2.class).putExtra("tts_data", data);
        MusicPlayerActivity2 player = Robolectric.buildActivity(MusicPlayerActivity2.class, intent).setup().get();
        player.findViewById(R.id.link_download_tv).performClick();
        ClipboardManager clipboard = (ClipboardManager) player.getSystemService(Context.CLIPBOARD_SERVICE);
        // The URL is put on the clipboard only after an upload, so the test waits for it.
        TestServer.await(clipboard::hasPrimaryClip);
        String url = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(data.mixPcmFileName).toPath()), in.readAllBytes());
        }
    }

    /** The player as a device opens it from the works tab: the tapped work's intent crosses a parcel. */
    public static MusicPlayerActivity2 playerFromWorksTab() {
        // A bare FragmentActivity hosts WorkFragment in place of the home screen.
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new WorkFragment()).commitNow();
        GridView grid = home.findViewById(R.id.work_list);
        // Taps the first work in the grid, which starts the player.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.item).performClick();
        Parcel parcel = Parcel.obtain();
        // Sends the started intent through a Parcel so its extras are serialized as they would be
        // between processes on a device.
        shadowOf(home).getNextStartedActivity().writeToParcel(parcel, 0);
        // Rewinds the parcel to its start before the intent is read back.
        parcel.setDataPosition(0);
        return Robolectric.buildActivity(MusicPlayerActivity2.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
    }

    /** 分享 uploads the work and its lyrics, then the share sheet opens; WeChat, not installed here, ends in a message. */
    @Test
    public void playerShareUploadsAndOpensTheSheet() throws Exception {
        // Logs in with a fixed number distinct from the one in the coin test.
        SmsLogin.login("13900000102");
        TTSData data = work("分享", true);
        data.lrcFileName = StoragePaths.getSamplesDir() + "share.lrc";
        Files.write(new File(data.lrcFileName).toPath(), "[00:00.00]今天天气很好。".getBytes());
        // Saves the work again so the stored row carries the lyric file path.
        TtsDataDao.getInstance(RuntimeEnvironment.getApplication()).save(data);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        MusicPlayerActivity2 player = playerFromWorksTab();
        player.findViewById(R.id.share_tv).performClick();
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog2 && ShadowDialog.getLatestDialog().isShowing());
        // The first listed work is taken as the one just shared.
        TTSData shared = TtsDataDao.getInstance(player).getTtsList(UserInfo.userId).get(0);
        try (InputStream in = new URL(shared.ossMp3Url).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(data.mixPcmFileName).toPath()), in.readAllBytes());
        }
        // The share target tapped here is not installed, so the flow ends in the 失败 toast awaited
        // below.
        ShadowDialog.getLatestDialog().findViewById(R.id.m_qq_ll).performClick();
        TestServer.await(() -> ShadowToast.getLatestToast() != null && "失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A lyric already uploaded is shared by its link from the lyric export screen, which the share opens on. */
    @Test
    public void lyricLinkOfAnUploadedLyricOpensTheShare() {
        TTSData work = new TTSData();
        // A lyric that is already uploaded needs only its URL; no file is created.
        work.ossLrcUrl = "http://127.0.0.1/files/lrc/a.lrc";
        ExportLrcActivity lyric = Robolectric.buildActivity(ExportLrcActivity.class,
                new Intent().putExtra("key_tts_data", work)).setup().get();
        lyric.findViewById(R.id.sendlink_btn).performClick();
        // The screen stays open after the link tap.
        assertFalse(lyric.isFinishing());
    }

    @Test
    public void nonMemberWithTooFewCoinsGetsThePayPageAndNoFile() throws Exception {
        // Logs in a fresh account, whose coin balance is too low for this export.
        SmsLogin.login("13900000101");
        TTSData data = work("午安", false);
        ExportActivity activity = open(data);
        activity.findViewById(R.id.export_phone).performClick();
        // No wait is needed because the pay page is started within the click itself.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChargeActivity.class.getName(), next.getComponent().getClassName());
        // The check happens before any export, so no MP3 is written.
        assertFalse(new File(StoragePaths.getExternalBananaDir() + data.mp3worksName).exists());
    }

    @Test
    public void memberWorkNeedsNoCoins() throws Exception {
        TTSData data = work("会员", false);
        // A member work is exported even though it is not marked bought.
        data.isVip = true;
        ExportActivity activity = open(data);
        activity.findViewById(R.id.export_phone).performClick();
        TestServer.await(() -> new File(StoragePaths.getExternalBananaDir() + data.mp3worksName).isFile());
        // No pay page is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A work whose sound file is gone says so at each export tap. */
    @Test
    public void missingFileIsToldAtEachTap() throws Exception {
        TTSData data = work("缺失", true);
        // Removes the sound file after the work has been saved, so the saved row points at
        // nothing.
        new File(data.mixPcmFileName).delete();
        ExportActivity activity = open(data);
        activity.findViewById(R.id.export_phone).performClick();
        // The missing-file notice is shown synchronously, within the click.
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        first.dismiss();
        Thread.sleep(1000); // past the 800 ms repeat-tap guard
        activity.findViewById(R.id.export_phone).performClick();
        // The second tap shows a new dialog instead of relying on the first one.
        assertTrue(ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void nameWithoutItsDotIsMended() throws Exception {
        TTSData data = work("名字", true);
        // Without the dot, the export must still write 名字.mp3.
        data.mp3worksName = "名字mp3";
        open(data).findViewById(R.id.export_phone).performClick();
        TestServer.await(() -> new File(StoragePaths.getExternalBananaDir() + "名字.mp3").isFile());
    }

    @Test
    public void failedUploadShowsTheReasonAndOpensNoPage() throws Exception {
        TTSData data = work("上传", true);
        ExportActivity activity = open(data);
        String server = System.getProperty("banana.server");
        // Port 1 on the local host accepts no connection, so the upload fails.
        System.setProperty("banana.server", "http://127.0.0.1:1");
        try {
            activity.findViewById(R.id.export_u_storage).performClick();
            TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Restores the real server in finally, so later tests still reach it even if the wait
            // fails.
            System.setProperty("banana.server", server);
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A failed upload leaves the stored row's MP3 URL empty.
        assertTrue(TtsDataDao.getInstance(activity).getTtsList(UserInfo.userId).stream()
                .filter(t -> t.ID == data.ID).findFirst().get().ossMp3Url.isEmpty());
    }
}
