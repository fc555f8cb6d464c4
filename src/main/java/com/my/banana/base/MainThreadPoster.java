/*
 * Posts Runnables to the main thread through one Handler that every implementer shares, since
 * interface fields are static. Each post uses the implementer as its token, so cancelAll removes
 * only that implementer's pending callbacks. Delays are counted in uptimeMillis, and negative
 * delays become zero.
 */
package com.my.banana.base;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public interface MainThreadPoster {

  Handler handler = new Handler(Looper.getMainLooper());

  default boolean postAt(Runnable runnable, long uptimeMillis) {
    return handler.postAtTime(runnable, this, uptimeMillis);
  }

  default boolean post(Runnable runnable) {
    return postDelayed(runnable, 0);
  }

  default boolean postDelayed(Runnable runnable, long delayMillis) {
    if (delayMillis < 0) delayMillis = 0;
    return postAt(runnable, SystemClock.uptimeMillis() + delayMillis);
  }

  default void cancelAll() {
    handler.removeCallbacksAndMessages(this);
  }
}
