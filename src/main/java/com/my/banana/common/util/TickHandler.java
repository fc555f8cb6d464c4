package com.my.banana.common.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Calls its listener on the main thread every 100 ms between start and stop, with the elapsed
 * milliseconds counted from the value start was given.
 */
public class TickHandler {
    private static final long INTERVAL = 100;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TickListener listener;
    private long startUptime;
    private long startMillis;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            listener.onTick(startMillis + SystemClock.uptimeMillis() - startUptime);
            handler.postDelayed(this, INTERVAL);
        }
    };

    public TickHandler(TickListener listener) {
        this.listener = listener;
    }

    public void start(int startMillis) {
        stop();
        this.startMillis = startMillis;
        startUptime = SystemClock.uptimeMillis();
        handler.postDelayed(tick, INTERVAL);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }

    public interface TickListener {
        void onTick(long elapsed);
    }
}
