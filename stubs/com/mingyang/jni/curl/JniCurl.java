// Stand-in for the native curl library's clock: the server time, sent with each request.
package com.mingyang.jni.curl;

public class JniCurl {
    private static volatile long offsetMillis;

    /** Server time in epoch seconds (method 1114). */
    public static void setTime(long serverSeconds) {
        offsetMillis = serverSeconds * 1000 - System.currentTimeMillis();
    }

    static long now() {
        return (System.currentTimeMillis() + offsetMillis) / 1000;
    }
}
