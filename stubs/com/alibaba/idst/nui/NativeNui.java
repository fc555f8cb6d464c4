// Stand-in for the Alibaba NUI speech SDK (com.alibaba.idst.nui): the cloud recogniser is unavailable, so each task ends in EVENT_ASR_ERROR.
package com.alibaba.idst.nui;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class NativeNui {
    private INativeFileTransCallback callback;

    public int initialize(INativeFileTransCallback callback, String parameters, Constants.LogLevel level) {
        this.callback = callback;
        return 0;
    }

    public int setParams(String params) {
        // In this stub, params are ignored and 0 is always returned, whereas the SDK applies them.
        return 0;
    }

    public int startFileTranscriber(String params, byte[] taskId) {
        String id = UUID.randomUUID().toString().replace("-", "");
        byte[] bytes = id.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(bytes, 0, taskId, 0, Math.min(bytes.length, taskId.length));
        INativeFileTransCallback listener = callback;
        if (listener != null) {
            new Thread(() -> listener.onFileTransEventCallback(Constants.NuiEvent.EVENT_ASR_ERROR, 240999, 0, new AsrResult(), id)).start();
        }
        return 0;
    }
}
