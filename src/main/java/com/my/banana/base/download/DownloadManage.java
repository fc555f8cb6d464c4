/*
 * Coordinates downloads for the app through one shared instance. Tasks live in a TaskStore:
 * addTask appends them as Waiting, and sendUpdateMessage posts to a handler that starts the first
 * Waiting task only when the store reports no download in progress. startDownload builds one
 * FileDownloader per task id and routes its callbacks back by URL through tasksByUrl, updating the
 * task and notifying the single DownloadListener. A finished download is saved and posts another
 * update message, which chains the next waiting task. Lookups scan waiting tasks before finished
 * ones.
 */
package com.my.banana.base.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.my.banana.MyApplication;
import com.my.banana.base.download.DownloadTask.TaskStatus;
import com.my.banana.bl.bizinterface.model.BgMusicItem;
import com.my.banana.bl.db.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DownloadManage {

    private static DownloadManage instance = null;
    private DownloadListener listener;
    private TaskStore taskStore;
    private Context context;
    // 已经存在的downloader，内存中保存着
    private Map<String, FileDownloader> downloaders = new HashMap<String, FileDownloader>();
    // 当前下载的任务
    private Map<String, DownloadTask> tasksByUrl = new HashMap<String, DownloadTask>();

    /**
     * The store is loaded once here; later changes to the saved data are only seen after
     * reloadStore.
     */
    private DownloadManage(Context appContext) {
        this.context = appContext;
        taskStore = new TaskStore();
        taskStore.load();
    }

    /**
     * Synchronized so that racing first calls build a single instance. It is built on the
     * application context, and its handler binds to the Looper of whichever thread makes this
     * first call.
     */
    public synchronized static DownloadManage getInstance() {
        if (instance == null) {
            instance = new DownloadManage(MyApplication.getInstance());
        }

        return instance;
    }

    /**
     * Matches by URL, copying the item's name onto the found task. A finished mp3 task only counts
     * if its file still exists, and a missing file yields null as if no task existed.
     */
    public DownloadTask getTaskForItem(BgMusicItem item) {
        for (int i = 0; i < getWaitingCount(); i++) {
            DownloadTask task = getWaitingTasks().get(i);
            if (task.url.equals((item.url))) {
                task.name = item.name;
                return task;
            }
        }
        for (int i = 0; i < getFinishedCount(); i++) {
            DownloadTask task = getFinishedTasks().get(i);
            if (task.url.equals(item.url)) {
                task.name = item.name;

                // The checked path gets the suffix startDownload adds: "/x/song" checks
                // "/x/song.mp3", while "/x/song.mp3" is checked as is.
                if (task.extension.equals("mp3")) {
                    File dest = null;
                    if (task.localPath.endsWith("mp3")) {
                        dest = new File(task.localPath);
                    } else {
                        dest = new File(task.localPath + ".mp3");
                    }

                    if (!dest.exists()) {
                        return null;
                    }

                    task.status = TaskStatus.Finished;
                }
                return task;
            }
        }

        return null;
    }

    /**
     * Tasks whose md5 is null never match.
     */
    public DownloadTask findTaskByMd5(String md5) {
        for (int i = 0; i < getWaitingCount(); i++) {
            DownloadTask task = getWaitingTasks().get(i);
            String md5obj = task.md5;
            if (md5obj != null && md5obj.equals(md5)) {
                return task;
            }
        }
        for (int i = 0; i < getFinishedCount(); i++) {
            DownloadTask task = getFinishedTasks().get(i);
            String md5obj = task.md5;
            if (md5obj != null && md5.equals(md5obj)) {
                return task;
            }
        }

        return null;
    }

    public void saveTask(DownloadTask task) {
        taskStore.save(task);
    }

    public int getFinishedCount() {
        return taskStore.getFinishedCount();
    }

    public ArrayList<DownloadTask> getDownloadingTasks() {
        return taskStore.getDownloadingTasks();
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Returns Failure and calls onError when the store already reports a download in progress, so
     * only one runs at a time.
     */
    public DownloadMgrStatus startDownload(DownloadTask task) {
        DownloadMgrStatus ret = DownloadMgrStatus.Failure;
        if (getDownloadingCount() < 1) {
            task.status = TaskStatus.Downloading;
            if (listener != null) {
                listener.onProgress(task, 0);
            }
            FileDownloader downloader = downloaders.get(task.id);

            // An existing downloader for this id is resumed as is, so localPath is not given the
            // mp3 suffix a second time.
            if (downloader != null) {
                downloader.start();
                return DownloadMgrStatus.DownloadSuccess;
            }
            // For a URL ending in "mp3", localPath "/x/song" becomes "/x/song.mp3" before the
            // downloader gets it.
            if (task.url.endsWith("mp3")) {
                task.localPath = task.localPath + ".mp3";
            }

            downloader = new FileDownloader(task.url, task.localPath, context, new FileDownloader.Finder() {

                @Override
                public void onProgress(String url, float process) {
                    // Every callback finds its task by URL, so a task not registered in tasksByUrl
                    // is ignored.
                    DownloadTask task = tasksByUrl.get(url);
                    if (task == null) {
                        return;
                    }
                    task.downloadedLength = process;
                    if (listener != null) {
                        listener.onProgress(task, process);
                    }

                }

                @Override
                public void onFinished(String url) {
                    DownloadTask task = tasksByUrl.get(url);
                    if (task == null) {
                        return;
                    }
                    // Marks mp3 downloads so getTaskForItem later checks the file on disk.
                    if(url.endsWith("mp3")){
                        task.extension = "mp3";
                    }
                    task.status = TaskStatus.Finished;
                    enqueueTask(task);

                    /**
                     * 用户音乐列表中已有的bgmusic分数清零
                     */
                    for(int i = 0; i < UserInfo.getInstance().musicIds.size(); i++) {
                        if(UserInfo.getInstance().musicIds.get(i).equals(task.id)){
                            task.score = 0;
                        }
                    }

                    // The task is saved and its downloader dropped before sendUpdateMessage, so
                    // the handler can start the next Waiting task.
                    saveTask(task);
                    removeDownloader(task.id);
                    taskStore.saveAll();
                    sendUpdateMessage();
                    if (listener != null) {
                        listener.onTaskChanged(task);
                    }
                }

                @Override
                public void onFailed(String url) {
                    DownloadTask task = tasksByUrl.get(url);
                    if (task == null) {
                        return;
                    }
                    // The downloader stays in the map, so if the handler picks this Waiting task
                    // again, startDownload resumes it rather than building a new one.
                    task.status = TaskStatus.Waiting;
                    sendUpdateMessage();
                    if (listener != null) {
                        listener.onProgress(task, 0);
                        listener.onTaskQueued(task);
                    }
                }

                @Override
                public void onFileInfo(String url, int length, String extension) {
                    DownloadTask task = tasksByUrl.get(url);
                    if (task == null) {
                        return;
                    }
                    // Replaces the default totalLength of 100 with the reported length and
                    // overwrites the extension with the one the downloader found.
                    task.totalLength = length;
                    task.url = url;
                    task.extension = extension;
                    if (listener != null) {
                        listener.onProgress(task, 0);
                        listener.onFileInfo(task, length, url, extension);
                    }

                }

                @Override
                public void onPaused(String url) {
                    DownloadTask task = tasksByUrl.get(url);
                    if (task == null) {
                        return;
                    }
                    task.status = TaskStatus.Paused;
                    sendUpdateMessage();
                    if (listener != null) {
                        listener.onProgress(task, 0);
                        listener.onTaskPaused(task);
                    }
                }
            });

            // Registered before start() so callbacks raised from it find the task.
            tasksByUrl.put(task.url, task);
            downloaders.put(task.id, downloader);
            downloader.start();

            return DownloadMgrStatus.DownloadSuccess;
        } else {
            if (listener != null) {
                listener.onError();
            }
            return ret;
        }
    }

    /**
     * Used by onFinished to put the completed task back into the store.
     */
    public void enqueueTask(DownloadTask task) {
        taskStore.insert(task);
    }

    /**
     * A duplicate is an existing task with the same id and taskFrom, in the waiting list first and
     * then the finished list. A new task is stored as Waiting and the handler starts it when the
     * slot is free.
     */
    public DownloadMgrStatus addTask(DownloadTask task) {
        DownloadMgrStatus ret = DownloadMgrStatus.Failure;

        for (int i = 0; i < getWaitingCount(); i++) {
            DownloadTask item = getWaitingTasks().get(i);
            if (item.id.equals(task.id) && item.taskFrom == task.taskFrom) {
                ret = DownloadMgrStatus.TaskAlreadyExist;
                return ret;
            }
        }
        for (int i = 0; i < getFinishedCount(); i++) {
            DownloadTask item = getFinishedTasks().get(i);
            if (item.id.equals(task.id) && item.taskFrom == task.taskFrom) {
                ret = DownloadMgrStatus.TaskAlreadyDownloaded;
                return ret;
            }
        }
        task.status = TaskStatus.Waiting;
        // Appends to the store's static list directly and then saves it all, so the new task
        // persists at once.
        synchronized (TaskStore.tasks) {
            TaskStore.tasks.add(task);
        }
        taskStore.saveAll();
        sendUpdateMessage();
        ret = DownloadMgrStatus.DownloadSuccess;
        return ret;
    }

    /**
     * The key is the task id, as in startDownload.
     */
    public void removeDownloader(String id) {
        if (this.downloaders == null) {
            return;
        }
        downloaders.remove(id);
    }

    public ArrayList<DownloadTask> getWaitingTasks() {
        return taskStore.getWaitingTasks();
    }

    /**
     * Pauses every other task on the waiting list, including any running one, so startDownload's
     * one-download check can pass. A task already in the finished list is not downloaded again.
     * ret stays DownloadSuccess whatever startDownload returns.
     */
    public DownloadMgrStatus resumeTask(DownloadTask task) {
        DownloadMgrStatus ret = DownloadMgrStatus.DownloadSuccess;

        ArrayList<DownloadTask> list = getWaitingTasks();
        for (int i = 0; i < getWaitingCount(); i++) {
            DownloadTask item = list.get(i);
            if (item.id.equals(task.id) && item.taskFrom == task.taskFrom) {
                continue;
            } else {
                pauseTask(item);
                if (listener != null) {
                    listener.onTaskChanged(item);
                }
            }
        }

        ArrayList<DownloadTask> finishedList = getFinishedTasks();
        for (int i = 0; i < getFinishedCount(); i++) {
            DownloadTask item = finishedList.get(i);
            if (item.id.equals(task.id) && item.taskFrom == task.taskFrom) {
                // The status is set on the passed task, while the listener gets the stored copy.
                task.status = TaskStatus.Finished;
                if (listener != null) {
                    listener.onTaskChanged(item);
                }
                ret = DownloadMgrStatus.TaskAlreadyDownloaded;
                return ret;
            }
        }

        startDownload(task);
        taskStore.add(task);
        return ret;
    }

    public ArrayList<DownloadTask> getFinishedTasks() {
        return taskStore.getFinishedTasks();
    }

    /**
     * Only the store is replaced; the maps of downloaders and of tasks by URL are kept.
     */
    public void reloadStore() {
        taskStore = new TaskStore();
        taskStore.load();

    }

    /**
     * The status changes even when no downloader exists; with one, its onPaused callback later
     * sends onTaskPaused.
     */
    public DownloadMgrStatus pauseTask(DownloadTask task) {
        task.status = TaskStatus.Paused;

        if (listener != null) {
            listener.onProgress(task, 0);
        }

        FileDownloader downloader = downloaders.get(task.id);
        if (downloader != null) {
            downloader.pause();
        }
        return DownloadMgrStatus.DownloadSuccess;
    }

    /**
     * A downloading task is paused; any other unfinished one is resumed.
     */
    public DownloadMgrStatus toggleTask(DownloadTask task) {
        return task.status == TaskStatus.Downloading ? pauseTask(task) : resumeTask(task);
    }

    public ArrayList<DownloadTask> getTotalCount() {
        return taskStore.getTotalCount();
    }

    public void saveAll() {
        taskStore.saveAll();
    }

    public int getWaitingCount() {
        return taskStore.getWaitingCount();
    }

    /**
     * The message carries no data; it only wakes the handler to check the one download slot.
     */
    public void sendUpdateMessage() {
        handler.sendEmptyMessage(0);
    }

    public int getDownloadingCount() {
        return taskStore.getDownloadingCount();
    }

    /**
     * Starts at most one task per message, and only the first with status Waiting, in list order.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (getDownloadingCount() >= 1) {
                return;
            }
            ArrayList<DownloadTask> wtasks = getWaitingTasks();

            for (int i = 0; i < wtasks.size(); i++) {
                DownloadTask task = wtasks.get(i);
                if (task.status == TaskStatus.Waiting) {
                    startDownload(task);
                    return;
                }
            }

        }
    };

    /**
     * Progress calls with 0 also serve as a refresh signal after status changes, not only as a
     * byte count.
     */
    public interface DownloadListener {
        void onTaskQueued(DownloadTask task);

        void onTaskChanged(DownloadTask task);

        void onProgress(DownloadTask task, float process);

        void onTaskPaused(DownloadTask task);

        void onError();

        void onFileInfo(DownloadTask task, int length, String url, String extension);
    }

    /**
     * DownloadSuccess is also what pauseTask and resumeTask return when the request was accepted.
     */
    public enum DownloadMgrStatus {
        /**
         * 下载中
         */
        DownloadSuccess,

        /**
         * 任务已添加
         */
        TaskAlreadyExist,

        /**
         * 任务已下载
         */
        TaskAlreadyDownloaded,

        /**
         * 任务不存在
         */
        TaskNotExists,

        /**
         * 错误
         */
        Failure
    }
}
