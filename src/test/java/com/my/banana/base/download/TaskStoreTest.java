/*
 * Writes tasks through one TaskStore, then reads the same file through a fresh one and checks the
 * counts by status.
 */
package com.my.banana.base.download;

import static org.junit.Assert.assertEquals;

import com.my.banana.base.download.DownloadTask.TaskStatus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

/** Saved download tasks come back after a restart; one that was downloading comes back paused. */
public class TaskStoreTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The tasks differ only in id, url and status.
     */
    private static DownloadTask task(String id, TaskStatus status) {
        DownloadTask task = new DownloadTask();
        task.id = id;
        task.url = "http://files/" + id + ".mp3";
        task.status = status;
        return task;
    }

    @Test
    public void reloadKeepsTasksAndPausesTheInterruptedOne() throws Exception {
        File file = folder.newFile();
        TaskStore store = new TaskStore(file);
        store.load();
        store.save(task("a", TaskStatus.Finished));
        store.save(task("b", TaskStatus.Downloading));
        // The second save of b with the same id must not add a task; the count of 3 below expects
        // exactly that.
        store.save(task("b", TaskStatus.Downloading));
        store.insert(task("c", TaskStatus.Waiting));
        store.saveAll();

        TaskStore reloaded = new TaskStore(file);
        reloaded.load();
        assertEquals(3, reloaded.getTotalCount().size());
        assertEquals(1, reloaded.getFinishedCount());
        // b, saved while Downloading, is expected back as no longer downloading: counted with c as
        // waiting, and listed first with status Paused.
        assertEquals(0, reloaded.getDownloadingCount());
        assertEquals(2, reloaded.getWaitingCount());
        assertEquals(TaskStatus.Paused, reloaded.getWaitingTasks().get(0).status);
    }
}
