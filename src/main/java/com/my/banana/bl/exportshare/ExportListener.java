/*
 * Reports export progress, then success with local and uploaded paths.
 */
package com.my.banana.bl.exportshare;

public interface ExportListener {
    void onProgress(float progress);
    void onComplete(boolean success,String filePath,String ossPath);
}
