// Stand-in for the native curl library's callback: one reply, error or progress, always on the main thread.
package com.mingyang.jni.curl;

public interface HttpCallback {
    void success(String result);

    void fail(int nErrorType);

    void progress(float progress);
}
