/*
 * Lazily builds one shared thread pool and runs submitted tasks on it, dropping null tasks with a
 * warning.
 */
package com.alibaba.sdk.android.feedback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {

    public static ThreadPoolManager instance;
    public ExecutorService executor = null;

    public ThreadPoolManager() {
        // Three core threads run tasks and further tasks wait in an unbounded queue; threads above
        // the core count end after 500 ms idle.
        executor = new ThreadPoolExecutor(3, 5, 500, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    public void execute(Runnable task) {
        if (task == null) {
            Logger.warn("WVThreadPool", "execute task is null.");
            return;
        }
        executor.execute(task);
    }

}
