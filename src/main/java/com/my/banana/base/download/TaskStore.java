package com.my.banana.base.download;

import com.my.banana.MyApplication;
import com.my.banana.base.download.DownloadTask.TaskStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * The download tasks of DownloadManage, kept in one list shared by every store and saved as a whole
 * to a file of the app. A task is the same task when id and taskFrom match.
 */
public class TaskStore {
    public static final ArrayList<DownloadTask> tasks = new ArrayList<>();

    private final File file;

    public TaskStore() {
        this(new File(MyApplication.getInstance().getFilesDir(), "download_tasks"));
    }

    TaskStore(File file) {
        this.file = file;
    }

    /**
     * Replaces the list with the saved one. Nothing downloads right after a load, so a task saved
     * while Downloading comes back Paused.
     */
    @SuppressWarnings("unchecked")
    public void load() {
        synchronized (tasks) {
            tasks.clear();
            if (!file.exists()) {
                return;
            }
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                tasks.addAll((ArrayList<DownloadTask>) in.readObject());
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (DownloadTask task : tasks) {
                if (task.status == TaskStatus.Downloading) {
                    task.status = TaskStatus.Paused;
                }
            }
        }
    }

    public void saveAll() {
        synchronized (tasks) {
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                out.writeObject(new ArrayList<>(tasks));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Puts the task in place of the stored one (or adds it) and saves the list. */
    public void save(DownloadTask task) {
        synchronized (tasks) {
            int index = indexOf(task);
            if (index >= 0) {
                tasks.set(index, task);
            } else {
                tasks.add(task);
            }
            saveAll();
        }
    }

    /** Adds the task unless it is stored already; the list is not saved. */
    public void insert(DownloadTask task) {
        synchronized (tasks) {
            if (indexOf(task) < 0) {
                tasks.add(task);
            }
        }
    }

    public void add(DownloadTask task) {
        insert(task);
    }

    private int indexOf(DownloadTask task) {
        for (int i = 0; i < tasks.size(); i++) {
            DownloadTask item = tasks.get(i);
            if (item == task || item.id != null && item.id.equals(task.id) && item.taskFrom == task.taskFrom) {
                return i;
            }
        }
        return -1;
    }

    /** Every task not finished: waiting, downloading, paused or failed. */
    public ArrayList<DownloadTask> getWaitingTasks() {
        synchronized (tasks) {
            ArrayList<DownloadTask> list = new ArrayList<>();
            for (DownloadTask task : tasks) {
                if (task.status != TaskStatus.Finished) {
                    list.add(task);
                }
            }
            return list;
        }
    }

    public ArrayList<DownloadTask> getDownloadingTasks() {
        synchronized (tasks) {
            return withStatus(TaskStatus.Downloading);
        }
    }

    public ArrayList<DownloadTask> getFinishedTasks() {
        synchronized (tasks) {
            return withStatus(TaskStatus.Finished);
        }
    }

    private ArrayList<DownloadTask> withStatus(TaskStatus status) {
        ArrayList<DownloadTask> list = new ArrayList<>();
        for (DownloadTask task : tasks) {
            if (task.status == status) {
                list.add(task);
            }
        }
        return list;
    }

    public int getWaitingCount() {
        return getWaitingTasks().size();
    }

    public int getDownloadingCount() {
        return getDownloadingTasks().size();
    }

    public int getFinishedCount() {
        return getFinishedTasks().size();
    }

    /** All tasks, whatever their state. */
    public ArrayList<DownloadTask> getTotalCount() {
        synchronized (tasks) {
            return new ArrayList<>(tasks);
        }
    }
}
