// Stand-in for the Alibaba NUI speech SDK (com.alibaba.idst.nui) constants.
package com.alibaba.idst.nui;

public class Constants {
    public enum NuiEvent {
        EVENT_FILE_TRANS_CONNECTED, EVENT_FILE_TRANS_UPLOADED, EVENT_FILE_TRANS_RESULT, EVENT_ASR_ERROR
    }

    public enum LogLevel {
        LOG_LEVEL_VERBOSE, LOG_LEVEL_DEBUG, LOG_LEVEL_INFO, LOG_LEVEL_WARNING, LOG_LEVEL_ERROR, LOG_LEVEL_NONE
    }
}
