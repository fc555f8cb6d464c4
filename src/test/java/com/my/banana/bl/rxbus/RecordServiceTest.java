/*
 * Runs RecordService under Robolectric with a shadow AudioRecord that feeds a constant sample,
 * drives it with RxBus "record" events, and checks the segment file it writes. Events are handled
 * through the main looper, so each post is followed by idling it. Samples reach the file
 * asynchronously, so the test polls the file size before posting the second event.
 */
package com.my.banana.bl.rxbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hwangjr.rxbus.RxBus;
import com.my.banana.MyApplication;
import com.my.banana.common.util.StoragePaths;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * RecordActivity drives RecordService with RecordEvents and later merges the segment files,
 * skipping a 44-byte WAV header in each: a take must be that header followed by the samples.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class RecordServiceTest {
    private ServiceController<RecordService> service;

    @After
    public void tearDown() {
        // Removes the fake sample source so later tests get the default shadow behaviour; the
        // service is destroyed only if the test built it.
        ShadowAudioRecord.clearSource();
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void takeIsWavHeaderFollowedBySamples() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                // Every requested short becomes 1234 and the full size is reported as read, so any
                // sample in the file must equal 1234.
                Arrays.fill(audioData, offsetInShorts, offsetInShorts + sizeInShorts, (short) 1234);
                return sizeInShorts;
            }
        });
        service = Robolectric.buildService(RecordService.class).create();

        RxBus.get().post("record", new RecordEvent(1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        File segment = new File(StoragePaths.getTmpDir() + "0.pcm");
        // Waits up to 100 × 50 ms = 5 s for the file to grow past the 44-byte header, that is,
        // until at least one sample is written.
        for (int i = 0; i < 100 && segment.length() <= 44; i++) {
            Thread.sleep(50);
        }
        RxBus.get().post("record", new RecordEvent(3, 0));
        shadowOf(Looper.getMainLooper()).idle();

        byte[] take = Files.readAllBytes(segment.toPath());
        assertTrue(take.length > 44);
        ByteBuffer wav = ByteBuffer.wrap(take).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(take, 0, 4, "US-ASCII"));
        assertEquals("data", new String(take, 36, 4, "US-ASCII"));
        // Offsets follow the standard little-endian WAV header: sample rate at byte 24, data size
        // at 40, first sample at 44; a 3244-byte take must declare 3200 data bytes.
        assertEquals(16000, wav.getInt(24));
        assertEquals(take.length - 44, wav.getInt(40));
        assertEquals(1234, wav.getShort(44));
    }
}
