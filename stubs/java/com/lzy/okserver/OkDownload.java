// Stand-in for OkServer 2.x (com.lzy.okserver): only the members this app calls. Tasks live in
// memory for the life of the process; each started task downloads on its own thread.
package com.lzy.okserver;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class OkDownload {

    private static final OkDownload INSTANCE = new OkDownload();

    private final Map<String, DownloadTask> tasks = new LinkedHashMap<>();

    private OkDownload() {
    }

    public static OkDownload getInstance() {
        return INSTANCE;
    }

    /** The task already registered under tag, or a new one for this request. */
    public static DownloadTask request(String tag, GetRequest<File> request) {
        synchronized (INSTANCE.tasks) {
            DownloadTask task = INSTANCE.tasks.get(tag);
            if (task == null) {
                task = new DownloadTask(tag, request);
                INSTANCE.tasks.put(tag, task);
            }
            return task;
        }
    }

    public DownloadTask getTask(String tag) {
        synchronized (tasks) {
            return tasks.get(tag);
        }
    }

    /** Every task held, by tag, in the order they were made. */
    public Map<String, DownloadTask> getTaskMap() {
        synchronized (tasks) {
            return new LinkedHashMap<>(tasks);
        }
    }

    /** Stops the task, deletes its file and forgets it. */
    public void removeTask(String tag) {
        DownloadTask task;
        synchronized (tasks) {
            task = tasks.remove(tag);
        }
        if (task != null) {
            task.remove();
        }
    }
}
