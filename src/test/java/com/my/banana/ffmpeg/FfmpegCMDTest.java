/*
 * Runs FfmpegCMD jobs on WAV files the test generates and inspects the outputs with FFprobe.
 * writeSineWav makes the input, and Result collects the LoginListener callback while await drives
 * the main looper until it arrives. The concat test passes no listener and reads the output
 * straight after the call returns, and measured durations are compared within 0.15 s.
 */
package com.my.banana.ffmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.MediaInformation;
import com.my.banana.login.callback.LoginListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/** The app's FFmpeg jobs run the host's ffmpeg on audio the test writes. */
@RunWith(RobolectricTestRunner.class)
public class FfmpegCMDTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A cut from 500 to 2000 ms of a 3 s WAV gives a 1.5 s MP3, reported on the main thread. */
    @Test
    public void cutKeepsTheChosenRangeAsMp3() throws Exception {
        File wav = writeSineWav(tmp.newFile("in.wav"), 3.0);
        File mp3 = new File(tmp.getRoot(), "cut.mp3");
        Result result = new Result();

        // The range is in milliseconds: 2000 − 500 = 1500 ms, the 1.5 s expected below.
        FfmpegCMD.cut(wav.getPath(), mp3.getPath(), 500, 2000, result);

        result.await();
        // Success is reported with an empty string, so the content must be exactly empty, not
        // merely present.
        assertEquals("", result.success);
        MediaInformation info = FFprobe.getMediaInformation(mp3.getPath());
        assertNotNull(info);
        assertEquals("mp3", info.getFormat());
        // MP3 frames add a few tens of milliseconds of padding.
        assertEquals(1.5, Double.parseDouble(info.getDuration()), 0.15);
    }

    /** Without a listener the synthesiser's concat blocks and joins the frames end to end. */
    @Test
    public void concatFilesJoinsFramesBeforeReturning() throws Exception {
        File first = writeSineWav(tmp.newFile("a.wav"), 1.0);
        File second = writeSineWav(tmp.newFile("b.wav"), 2.0);
        File out = new File(tmp.getRoot(), "all.mp3");

        // 1 s plus 2 s of input gives the 3 s checked next.
        FfmpegCMD.concatFiles(new ArrayList<>(Arrays.asList(first.getPath(), second.getPath())), out.getPath(), null);

        MediaInformation info = FFprobe.getMediaInformation(out.getPath());
        assertNotNull(info);
        assertEquals(3.0, Double.parseDouble(info.getDuration()), 0.15);
    }

    /** A source that ffmpeg can't read ends in onFailed, and no file is left behind. */
    @Test
    public void unreadableSourceReportsFailure() throws Exception {
        // newFile creates an empty file, which ffmpeg cannot decode.
        File bad = tmp.newFile("bad.mp3");
        File out = new File(tmp.getRoot(), "out.mp3");
        Result result = new Result();

        FfmpegCMD.cut(bad.getPath(), out.getPath(), 0, 1000, result);

        result.await();
        assertNull(result.success);
        assertEquals("操作失败!", result.failure);
        // FFprobe gives null for a path holding no readable media, which is how the missing output
        // is checked.
        assertNull(FFprobe.getMediaInformation(out.getPath()));
    }

    /**
     * Writes a 16 kHz mono 16-bit PCM WAV holding a 440 Hz sine at amplitude 8000;
     * DataOutputStream writes big-endian, so every header field and sample is byte-reversed into
     * WAV's little-endian order.
     */
    private static File writeSineWav(File file, double seconds) throws IOException {
        int rate = 16000;
        int samples = (int) (rate * seconds);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            // RIFF chunk size is 36 plus the data bytes: for 3.0 s, 48000 samples give 96000 data
            // bytes and 96036 here.
            out.writeInt(Integer.reverseBytes(36 + samples * 2));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(rate));
            // Byte rate is the rate times 2 bytes per mono 16-bit frame, 32000; the block align
            // after it is 2.
            out.writeInt(Integer.reverseBytes(rate * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(samples * 2));
            for (int i = 0; i < samples; i++) {
                out.writeShort(Short.reverseBytes((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate))));
            }
        }
        return file;
    }

    /**
     * Collects whichever LoginListener callback FfmpegCMD makes; both fields stay null until then,
     * and await polls for that.
     */
    private static class Result implements LoginListener {
        String success;
        String failure;

        @Override
        public void onSuccess(String content) {
            success = content;
        }

        @Override
        public void onFailed(String error) {
            failure = error;
        }

        /** Runs the main looper until the task has called back. */
        void await() throws InterruptedException {
            long deadline = System.currentTimeMillis() + 30000;
            while (success == null && failure == null) {
                // Fails the test once 30 s pass without either callback.
                assertTrue("no callback within 30 s", System.currentTimeMillis() < deadline);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
    }
}
