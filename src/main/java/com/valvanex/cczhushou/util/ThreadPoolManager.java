/*
 * Wraps one process-wide cached thread pool. addTask runs each task on an idle thread or on a new
 * one, with no cap on the number of threads.
 */
package com.valvanex.cczhushou.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {
    private static final ThreadPoolManager instance = new ThreadPoolManager();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ThreadPoolManager getInstance() {
        return instance;
    }

    public void addTask(Runnable task) {
        executor.execute(task);
    }
}
