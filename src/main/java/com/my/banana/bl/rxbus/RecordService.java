/*
 * Captures the microphone as a service driven by RecordEvents from the bus. A start command first
 * ends any running take, then launches a worker thread. The worker writes a placeholder header and
 * appends little-endian samples until the recording flag clears, then writes the real WAV header
 * sized to what it captured. Stop clears the flag and waits for the worker, so the file is
 * complete when stop returns.
 */
package com.my.banana.bl.rxbus;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.IBinder;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.banana.R;
import com.my.banana.common.util.StoragePaths;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone for RecordActivity: RecordEvent 1/2 starts a take into tmp "seg.pcm"
 * (16 kHz mono 16-bit behind a 44-byte WAV header, which the merge skips), 3 ends it. Each block
 * read is posted as a RecordDataEvent on the "record" tag for the level view.
 */
public class RecordService extends Service {
    private static final int SAMPLE_RATE = 16000;
    /**
     * Set on the main thread and read by the worker's loop; volatile so the loop sees the change
     * and exits.
     */
    private volatile boolean recording;
    private Thread worker;

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel("record", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            Notification notification = new Notification.Builder(this, "record")
                    .setSmallIcon(android.R.drawable.ic_btn_speak_now)
                    .setContentTitle(getString(R.string.app_name))
                    .build();
            startForeground(1, notification);
        }
        RxBus.get().register(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("record")})
    public void onRecordEvent(RecordEvent event) {
        if (event.action == 1 || event.action == 2) {
            // Start and resume both go through start, which truncates the segment file, so each
            // command rewrites that segment from scratch.
            start(StoragePaths.getTmpDir() + event.seg + ".pcm");
        } else if (event.action == 3) {
            stop();
        }
    }

    private void start(String path) {
        // Ending the previous take first means its header is written and its AudioRecord released
        // before a new one opens the microphone.
        stop();
        recording = true;
        worker = new Thread(() -> record(path));
        worker.start();
    }

    private void stop() {
        recording = false;
        if (worker != null) {
            try {
                // Blocks the caller, here the main thread, until the worker leaves its loop,
                // writes the header and releases the recorder.
                worker.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            worker = null;
        }
    }

    private void record(String path) {
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // Size in bytes, at least 2048; 2048 bytes hold 1024 16-bit samples, 64 ms at 16 kHz.
        int size = Math.max(minSize, 2048);
        AudioRecord audioRecord = null;
        try (RandomAccessFile out = new RandomAccessFile(path, "rw")) {
            out.setLength(0);
            // Reserves the 44 header bytes; their values are only known once recording ends.
            out.write(new byte[44]);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            audioRecord.startRecording();
            short[] buffer = new short[size / 2];
            byte[] bytes = new byte[size];
            while (recording) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read <= 0) {
                    // A zero or negative (error) read is skipped, and the loop reads again while
                    // the flag is set.
                    continue;
                }
                for (int i = 0; i < read; i++) {
                    // Low byte first, then high byte: the little-endian order WAV data uses.
                    bytes[2 * i] = (byte) buffer[i];
                    bytes[2 * i + 1] = (byte) (buffer[i] >> 8);
                }
                out.write(bytes, 0, read * 2);
                // The buffer is refilled by the next read, so each event gets its own copy of the
                // samples.
                RxBus.get().post("record", new RecordDataEvent(buffer.clone(), read));
            }
            // Data size is the file length minus the header; one second gives 32000 data bytes and
            // a RIFF size of 32036.
            writeWavHeader(out, (int) out.length() - 44);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (audioRecord != null) {
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop();
                }
                audioRecord.release();
            }
        }
    }

    private static void writeWavHeader(RandomAccessFile out, int dataSize) throws IOException {
        out.seek(0);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes(36 + dataSize));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        // Byte rate is 16000 samples × 2 bytes = 32000 per second; block align 2 and 16 bits per
        // sample follow from mono 16-bit.
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(dataSize));
    }

    @Override
    public void onDestroy() {
        // Unregistering first keeps new commands from starting a take while the current one is
        // being ended.
        RxBus.get().unregister(this);
        stop();
        super.onDestroy();
        stopForeground(true);
    }
}
