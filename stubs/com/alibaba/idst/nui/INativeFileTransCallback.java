// Stand-in for the Alibaba NUI speech SDK (com.alibaba.idst.nui) file transcription callback.
package com.alibaba.idst.nui;

public interface INativeFileTransCallback {
    void onFileTransEventCallback(Constants.NuiEvent event, int resultCode, int arg2, AsrResult asrResult, String taskId);
}
