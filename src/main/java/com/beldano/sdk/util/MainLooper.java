/*
 * A lazily created singleton Handler bound to the main looper; as an Executor, it posts each
 * Runnable to the main thread's queue, so the Runnables run there in posting order.
 */
package com.beldano.sdk.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * 主线程 Handler，也可作为在主线程执行回调的 Executor。
 */
public class MainLooper extends Handler implements Executor {

    private static volatile MainLooper instance;

    private MainLooper() {
        super(Looper.getMainLooper());
    }

    public static MainLooper getInstance() {
        // Double-checked locking; the volatile field keeps other threads from seeing a half-built
        // instance.
        if (instance == null) {
            synchronized (MainLooper.class) {
                if (instance == null) instance = new MainLooper();
            }
        }
        return instance;
    }

    @Override
    public void execute(Runnable command) {
        post(command);
    }
}
