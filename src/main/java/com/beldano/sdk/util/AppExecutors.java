/*
 * Eager singleton holding two pools, both created when the class loads.
 */
package com.beldano.sdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * SDK 的线程池：网络请求池和定时任务池。
 */
public class AppExecutors {

    private static final AppExecutors INSTANCE = new AppExecutors();

    /**
     * Three threads; any further tasks wait in the pool's queue.
     */
    private final ExecutorService networkIO = Executors.newFixedThreadPool(3);
    /**
     * Also three threads, for delayed and repeating tasks.
     */
    private final ScheduledExecutorService scheduledExecutor = Executors.newScheduledThreadPool(3);

    public static AppExecutors getInstance() {
        return INSTANCE;
    }

    public ExecutorService networkIO() {
        return networkIO;
    }

    public ScheduledExecutorService scheduledExecutor() {
        return scheduledExecutor;
    }
}
