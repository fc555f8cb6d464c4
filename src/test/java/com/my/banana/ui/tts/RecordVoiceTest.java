package com.my.banana.ui.tts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.my.banana.R;
import com.my.banana.bl.db.TTSData;
import com.my.banana.bl.db.TtsDataDao;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.bl.rxbus.RecordService;
import com.my.banana.testing.SmsLogin;
import com.my.banana.testing.TestServer;
import com.my.banana.ui.play.MusicPlayerActivity2;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/** Job 20: record in two takes (pause and resume), "merge & save" into a work the player opens. */
@RunWith(RobolectricTestRunner.class)
public class RecordVoiceTest {
    /** Samples the microphone has left to give. */
    private static final AtomicInteger microphone = new AtomicInteger();

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    /** 2 s, a pause, 1 s more: the work holds 3 s of voice and opens in the player. */
    @Test
    public void twoTakesMergeIntoOneWork() throws Exception {
        SmsLogin.login("13800000030");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO");
        // the microphone (16 kHz mono) gives the samples each take is allowed, then stays silent
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                int n = Math.min(size, microphone.get());
                if (n == 0) {
                    Thread.yield();
                }
                microphone.addAndGet(-n);
                return n;
            }
        });
        Robolectric.buildService(RecordService.class).create();
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();

        take(record, 2000);
        take(record, 1000);
        record.findViewById(R.id.yes).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_three_secondBtn).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        name.findViewById(R.id.okBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TTSData work = TtsDataDao.getInstance(record).getTtsList(UserInfo.userId).get(0);
        assertEquals(3, work.type);
        assertEquals(3000, work.duration, 5);
        assertEquals(work.duration, new File(work.rawPcmFileName).length() / 32, 1);
        Intent open = shadowOf(record).getNextStartedActivity();
        assertEquals(MusicPlayerActivity2.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(MusicPlayerActivity2.class, open).setup();
    }

    /** Starts (or resumes) recording, lets the microphone give ms of sound, then pauses. */
    private static void take(RecordActivity record, int ms) throws InterruptedException {
        microphone.set(ms * 16);
        record.findViewById(R.id.record_btn).performClick();
        TestServer.await(() -> microphone.get() == 0); // the service got the bus event and read it all
        record.findViewById(R.id.record_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
