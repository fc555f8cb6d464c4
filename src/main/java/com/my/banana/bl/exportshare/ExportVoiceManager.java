package com.my.banana.bl.exportshare;

/**
 * Fetches a file the server made (synthesized audio, lyrics, parsed video) into a local folder.
 */
public class ExportVoiceManager extends BaseShareExportVoiceDataManage {
    private static ExportVoiceManager instance;

    public static synchronized ExportVoiceManager getInstance() {
        if (instance == null) {
            instance = new ExportVoiceManager();
        }
        return instance;
    }

    /** Downloads url to dir + fileName; callback gets onSuccess or onError with the reason. */
    public void exportVoice(String url, String dir, String fileName, ResultCallback callback) {
        downloadFile(url, dir, fileName, callback);
    }

    public void export(String url, String dir, String fileName, ResultCallback callback) {
        exportVoice(url, dir, fileName, callback);
    }
}
