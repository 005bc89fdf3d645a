/*
 * Static single-thread executor, so queued SDK tasks run one at a time in order; passing true
 * creates it, or a fresh one after shutdown, and false shuts it down while queued tasks finish.
 */
package com.ralrevik.printer.newland;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// The thread pool that the printer SDK's work runs on.
public class SDKExecutors {

    private static ExecutorService threadPool;

    public static synchronized void setThreadPoolRunning(boolean running) {
        if (running && (threadPool == null || threadPool.isShutdown())) {
            threadPool = Executors.newSingleThreadExecutor();
        } else if (!running && threadPool != null) {
            threadPool.shutdown();
        }
    }

    public static synchronized void execute(Runnable task) {
        // Needs setThreadPoolRunning(true) first: before that threadPool is null, and after
        // shutdown the task is rejected with RejectedExecutionException.
        threadPool.execute(task);
    }
}
