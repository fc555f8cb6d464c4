/*
 * Shares a downloaded music file in two stages: the file goes to OssUploader under a random UUID
 * name, then the returned URL is registered through FileUploader with the task's name, size and
 * md5. The id and URL are written back to the DownloadTask and saveAll is called. Only success
 * paths continue the chain.
 */
package com.my.banana.util.share;

import android.content.Context;

import com.my.banana.MyApplication;
import com.my.banana.base.download.DownloadManage;
import com.my.banana.base.download.DownloadTask;
import com.my.banana.bl.bizinterface.FileUploader;
import com.my.banana.bl.exportshare.ExportListener;
import com.my.banana.bl.exportshare.OssUploader;

import java.util.UUID;

public class MusicExporter {

    private static MusicExporter instance;
    private FileUploader uploader;
    Context context;

    public MusicExporter(Context context) {
        this.context = context;
    }

    /**
     * Synchronized on the class, so concurrent first calls create one instance; the public
     * constructor still allows separate instances, each with its own uploader.
     */
    public synchronized static MusicExporter getInstance() {
        if (instance == null) {
            instance = new MusicExporter(MyApplication.getInstance());
        }
        return instance;
    }

    private void upload(String ossKey, String name, String size, String md5, ShareCallback callback) {
        // Created on the first upload and reused by this instance afterwards.
        if (uploader == null) {
            uploader = new FileUploader(context);
        }
        uploader.uploadFile(name, ossKey, md5, size, new FileUploader.UploadCallback() {
            @Override
            public void onSuccess(String id) {
                callback.onSuccess(id);
            }

            @Override
            public void onFailed(String e) {

            }
        });
    }

    void shareMusic(String filePath, ShareCallback callback) {
        // A new random UUID per call gives each share of the same file a different name.
        UUID id = UUID.randomUUID();

        OssUploader.getInstance().upload(filePath, "usermusic", id.toString(), "mp3", "audio/mpeg",
                new ExportListener() {
                    @Override
                    public void onProgress(float progress) {

                    }

                    @Override
                    public void onComplete(boolean success, String filePath, String ossUrl) {
                        // Only success reaches the callback; on failure the chain stops without
                        // notice.
                        if (success) {
                            callback.onSuccess(ossUrl);
                        }
                    }
                });
    }

    public void shareTask(DownloadTask downloadTask) {
        String name = downloadTask.name;
        shareMusic(downloadTask.localPath, new ShareCallback() {
            @Override
            public void onSuccess(String url) {
                // The URL from the first stage is passed as the ossKey; size and md5 come straight
                // from the task.
                upload(url, name, downloadTask.size, downloadTask.md5, new ShareCallback() {
                    @Override
                    public void onSuccess(String id) {
                        // The task changes only after both stages succeed.
                        downloadTask.id = id;
                        downloadTask.url = url;
                        DownloadManage.getInstance().saveAll();
                    }
                });
            }
        });
    }

    /**
     * Both stages use it, so fileUrl carries a URL in the first stage and an id in the second.
     */
    public interface ShareCallback {
        void onSuccess(String fileUrl);
    }
}
