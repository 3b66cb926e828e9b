// Stand-in for the world viewer library's worker pool (its maker's, not to be had): one worker
// thread; await shuts it down, which tells the running task to stop, and waits for that task.
package com.talderex.isometricviewer.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class Pool {

    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    /** Runs the task on the worker, starting a new worker after a shutdown. */
    public static synchronized void add(FutureTask<?> task) {
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(task);
    }

    public static synchronized boolean isShutdown() {
        return executor.isShutdown();
    }

    public static void await() {
        ExecutorService current;
        synchronized (Pool.class) {
            current = executor;
            current.shutdown();
        }
        try {
            current.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
